/*
 * Loads the insurance companies and their suppliers for a service zone from the server, splits
 * them by sales channel into two ViewPager pages, and lets the user tick suppliers to quote with.
 * onActivityCreated runs init to build both pages, then onDisplayed, which requests the list; the
 * parsed Insurance/Supplier beans become rows whose ViewHolder carries the row's state. Ticking a
 * row runs checkedChange, which keeps mUserSelectedSuppList and, on the FG platform, fetches the
 * supplier's issuing offices into providerOrgJSON. In renewal mode a tap instead opens a session
 * on the host RenewalsManageActivity. Callers read the result through getRetSupplierIdList,
 * getModeItemConstraint and getProviderOrgJSON.
 */
package com.draberia.aep.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.Authorition;
import com.altalix.zzb.ZZBConfig;
import com.altalix.zzb.ZZBPermission;
import com.draberia.aep.adapter.BussiOfficeAdapter;
import com.draberia.aep.bean.Insurance;
import com.draberia.aep.bean.Supplier;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.fast.RenewalsManageActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能：供应商Fragement
 */
public class QuoteProviderFragment extends QuoteBaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Used both as the log tag and as the request tag passed to the async HTTP client's post.
     */
    public static final String TAG = "QuoteProviderFragment";

    View mParentView;
    /**
     * Filter type for suppliers whose insureWay is "human"; those rows go to the first page,
     * titled 传统业务.
     */
    private static final int TYPE_SUPP_CHANNEL = 1;
    /**
     * Filter type for suppliers whose insureWay is "net" or "phone"; those rows go to the second
     * page, titled 渠道业务.
     */
    private static final int TYPE_SUPP_DIRECT = 2;

    /**
     * Holds exactly two pages, human-sold business at index 0 and channel business at index 1, as
     * set up in init.
     */
    ViewPager mInsuraceViewPager;

    /**
     * Page indicator dots, swapped between selected and unselected drawables in onPageSelected.
     */
    ImageView mDotImageView1;
    ImageView mDotImageView2;

    /**
     * One "已选择 N家" label per page; setSelectedComsCount writes the same total into both, so each
     * shows the whole selection across pages.
     */
    TextView mSelectComsCount1;
    TextView mSelectComsCount2;

    /**
     * Containers that load appends rows into; onSuccessRequestSupplierList empties them before
     * each re-render so rows don't pile up.
     */
    LinearLayout mHumanBusiList;
    LinearLayout mNetBusiList;

    View mHumanBusiView;
    View mNetBusiView;

    /**
     * Host activity, cast in onCreateView; the host must be a BaseActivity or the cast throws.
     * Used for inflating, preferences, networking, dialogs and toasts.
     */
    BaseActivity mInputActivity;

    /**
     * Full parsed company list; null or empty makes onDisplayed request the list again instead of
     * re-rendering.
     */
    ArrayList<Insurance> mAllSupplierList;
    ArrayList<Insurance> mNetSuppList;
    ArrayList<Insurance> mHumanSuppList;

    /**
     * Current selection. A fresh empty list is created on every non-empty list response, so ticks
     * do not survive a refresh; checkedChange keeps at most one entry per insurance id.
     */
    ArrayList<Supplier> mUserSelectedSuppList;
    /**
     * Merged insure/quote constraints of the selected suppliers, rebuilt each time
     * getRetSupplierIdList runs.
     */
    Supplier.ModeItemConstraint mModeItemConstraint;

    /**
     * 服务区域
     */
    String mZoneID;

    /**
     * Company id whose row shows the renewal marker; setLastComCode also raises mLastComIdChange
     * so onDisplayed re-renders from the cached response.
     */
    String mLastComCode;
    boolean mLastComIdChange = false;

    /**
     * Maximum number of selected suppliers; -1 means no limit. It is only enforced when positive,
     * on the FG platform and outside renewal mode.
     */
    private int providerCount = -1;
    /**
     * Defaults to true and is overridden in onCreate from the "fgplatfrom" preference; it gates
     * the selection limit and the issuing-office request.
     */
    private boolean isFGPlatfrom = true;

    /**
     * Read when the list is requested and when rows are built, so it must be set before the
     * fragment is displayed to take effect.
     */
    boolean isRenewals = false;
    /**
     * Only stored and returned through its accessors in this class.
     */
    boolean isForceQuoted = false;

    public boolean isForceQuoted() {
        return isForceQuoted;
    }

    public void setForceQuoted(boolean isForceQuote) {
        isForceQuoted = isForceQuote;
    }

    public boolean isRenewals() {
        return isRenewals;
    }

    public void setRenewals(boolean isRenewals) {
        this.isRenewals = isRenewals;
    }

    /**
     * Inflates without a parent, so the root's XML layout params are not applied; the view and
     * host are cached for init, which runs later from onActivityCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle saveInstant) {
        Log.d(TAG, "Fragment-->onCreateView");
        View view = inflater.inflate(R.layout.provider_fragment_ui, null);
        mParentView = view;
        mInputActivity = (BaseActivity) getActivity();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Fragment-->onCreate");

        // Reads platform and permission settings once per fragment instance, before any view
        // exists.
        ZZBConfig conf = ZZBConfig.getInstance();
        String plate = conf.getStringFromPrefercence("fgplatfrom");
        // An empty preference keeps the default true; otherwise Boolean.parseBoolean gives true
        // only for "true" in any letter case, e.g. "True" yields true and "yes" yields false.
        if (!TextUtils.isEmpty(plate)) {
            try {
                isFGPlatfrom = Boolean.parseBoolean(plate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Authorition authorition = conf.getAuthorition();
        if (null != authorition) {
            ZZBPermission zzbPermission = authorition.getPermission("GYSSL");
            // The limit is taken only when the "GYSSL" permission exists and its functional count
            // status is 1; otherwise providerCount stays -1 and selection is unlimited.
            if (null != zzbPermission
                    && zzbPermission.getFunctional_count_status() == 1) {
                providerCount = zzbPermission.getProviderCount();

                Log.w(TAG, "@@##providerCount:" + providerCount);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Fragment-->onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "Fragment-->onStop");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "Fragment-->onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Fragment-->onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Fragment-->onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Fragment-->onDestroy");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "Fragment-->onActivityCreated");

        // init has to run first because rendering in onDisplayed needs the page containers;
        // onActivityCreated comes after onCreateView, so mParentView is already set here.
        init();
        onDisplayed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Returns "" instead of null so show() can compare it with equals; with no code set, no row
     * matches an id unless that id is "".
     */
    public String getLastComCode() {
        return null != mLastComCode ? mLastComCode : "";
    }

    /**
     * Raises the change flag on every call, even with the same code; once raised, every later
     * onDisplayed with a loaded list re-renders the rows from responeData.
     */
    public void setLastComCode(String continueCode) {
        mLastComIdChange = true;
        mLastComCode = continueCode;
    }

    /**
     * False from the request's onStart until its onFinish; while false, the refresh buttons only
     * show a "searching" toast instead of sending another request.
     */
    boolean queryCompanyFinish = true;// 是否正在请求数据
    /**
     * Shared by the refresh buttons of both pages, so either one reloads both lists for the
     * current zone.
     */
    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (queryCompanyFinish)
                requestSupplierList(getZoneID());
            else
                mInputActivity.showToast("正在很努力的搜索中……");
        }
    };

    /**
     * Tap handler for a row: the left part of the row in normal mode, the whole row in renewal
     * mode. It reads the row's ViewHolder from the view tag.
     */
    View.OnClickListener providerItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Renewal mode works on one company at a time, so the selection is emptied before each
            // tap.
            if (isRenewals()) {
                mUserSelectedSuppList.clear();
            }

            if (null != v && null != v.getTag()) {
                // Example of the limit check below: with providerCount 3 and three suppliers
                // already selected, tapping an unticked row only shows the "at most 3" toast and
                // changes nothing.
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                //供应商系统，其他业务点已经达到最大选中数
                if (!isRenewals() && !viewHolder.ck_supplier.isChecked() && isFGPlatfrom && providerCount > 0 && (null != mUserSelectedSuppList && mUserSelectedSuppList.size() >= providerCount)) {
                    // This toast is the only effect of the tap; the checkbox stays unticked.
                    Toast.makeText(mInputActivity, "您最多只能选择" + providerCount + "家保险公司!", Toast.LENGTH_SHORT).show();
                } else if (null != viewHolder.ck_supplier) {
                    if (!isRenewals()) {
                        Insurance insu1 = viewHolder.insurance;

                        // Tapping an already ticked row does not untick it; it marks provider_name
                        // clickable again, which onCheckedChanged consults, and fires its click
                        // listener so the supplier choice dialog opens again.
                        if (viewHolder.ck_supplier.isChecked()) {
                            viewHolder.provider_name.setClickable(true);
                            viewHolder.provider_name.performClick();
                        } else {
                            // Ticking fires the listener installed by setClickEvent, which does
                            // the actual selection work.
                            viewHolder.ck_supplier.setChecked(true);
                        }
                    } else {
                        // In renewal mode a tap simply toggles the box; the checked listener then
                        // calls checkedChange, which opens the session.
                        viewHolder.ck_supplier.setChecked(viewHolder.ck_supplier.isChecked() ? false : true);
                    }
                }
            }
        }
    };

    /**
     * Builds both pages from the same pager layout and installs the adapter. Each call inflates
     * new page views and replaces the adapter, so rows added earlier are not carried over. An
     * exception part way leaves later fields null, which the null checks elsewhere tolerate.
     */
    public void init() {
        queryCompanyFinish = true;

        if (null != mParentView) {
            mInsuraceViewPager = (ViewPager) mParentView.findViewById(R.id.vp_insurace_viewPager);
            mInsuraceViewPager.setOnPageChangeListener(this);

            mDotImageView1 = (ImageView) mParentView.findViewById(R.id.img_provider_dot_1);
            mDotImageView2 = (ImageView) mParentView.findViewById(R.id.img_provider_dot_2);

            // The host's inflater is used because the page views are created outside onCreateView.
            LayoutInflater inflater = mInputActivity.getLayoutInflater();

            try {
                mHumanBusiView = inflater.inflate(R.layout.quote_input_provider_pager, null);

                Button refreshHuman = (Button) mHumanBusiView.findViewById(R.id.btn_inquire_insure_refresh);
                refreshHuman.setOnClickListener(refreshListener);

                mHumanBusiList = (LinearLayout) mHumanBusiView.findViewById(R.id.scroll_provider_list);
                // Loading indicators of both pages, shown during the list request by its handler.
                progressView1 = mHumanBusiView.findViewById(R.id.pg_loading);
                mSelectComsCount1 = (TextView) mHumanBusiView.findViewById(R.id.tv_select_count);

                mNetBusiView = inflater.inflate(R.layout.quote_input_provider_pager, null);
                mNetBusiList = (LinearLayout) mNetBusiView.findViewById(R.id.scroll_provider_list);
                progressView2 = mNetBusiView.findViewById(R.id.pg_loading);
                mSelectComsCount2 = (TextView) mNetBusiView.findViewById(R.id.tv_select_count);

                Button refreshNet = (Button) mNetBusiView.findViewById(R.id.btn_inquire_insure_refresh);
                refreshNet.setOnClickListener(refreshListener);

                TextView tvNetContent = (TextView) mNetBusiView.findViewById(R.id.tv_content_title);
                tvNetContent.setText("渠道业务");

                TextView tvHumanContent = (TextView) mHumanBusiView.findViewById(R.id.tv_content_title);
                tvHumanContent.setText("传统业务");

                // The array order fixes the page order: index 0 human business, index 1 channel
                // business, matching the dots in onPageSelected.
                ProviderPagerAdapter adapter = new ProviderPagerAdapter(new View[]{mHumanBusiView, mNetBusiView});
                mInsuraceViewPager.setAdapter(adapter);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    public String getZoneID() {
        return mZoneID;
    }

    public void setZoneID(String zoneID) {
        mZoneID = zoneID;
    }

    /**
     * Sends a request when no list is loaded yet, e.g. on first display or after an empty
     * response. Otherwise it re-renders from the cached response only when the renewal company
     * code was changed through setLastComCode.
     */
    public void onDisplayed() {
        Log.d(TAG, "@@##onDisplayed");
        // Returning here means a pending renewal code change is applied when the response arrives,
        // since show() reads mLastComCode at render time.
        if (mAllSupplierList == null || mAllSupplierList.size() == 0) {
            requestSupplierList(getZoneID());
            return;
        }

        if (mLastComIdChange)
            onSuccessRequestSupplierList(responeData);
    }

    /**
     * Renders both pages from the filtered lists; each list goes into its own container, so the
     * call order does not matter.
     */
    private void displayList() {
        load(mNetSuppList, mNetBusiList);
        load(mHumanSuppList, mHumanBusiList);
    }

    /**
     * Scratch fields reused by load for each row; they refer to the last row built and hold no
     * meaning outside that loop.
     */
    View providerItem, divider_line;

    /**
     * Per-row state, stored as the tag of the row and of its left part so click handlers can find
     * it. The provider_name tag holds the chosen supplier index for multi-supplier rows.
     */
    public class ViewHolder {
        public TextView tv_give;
        public LinearLayout iv_action_show;
        public TextView com_name, provider_name;
        public View renewal_view;
        public ImageView img;
        public CheckBox ck_supplier;
        public TextView tv_quick;
        public TextView tv_favourable;
        ViewGroup ll_action_show;
        ViewGroup liner_supplierRight;
        ViewGroup linear_supplierLeft;

        int times;
        /**
         * Company bean the row was built from; for each page it is a filtered copy holding only
         * that page's suppliers.
         */
        Insurance insurance;

        /**
         * Supplier id of the last office request from this row; it is the key under which the
         * chosen office id goes into providerOrgJSON.
         */
        String providerId;
    }

    /**
     * Appends one row plus a divider per company to root; a null or empty list adds nothing. Rows
     * are appended, so the caller must empty root first to avoid duplicates.
     */
    private void load(ArrayList<Insurance> inss, LinearLayout root) {
        if (inss == null || inss.size() <= 0)
            return;

        for (Insurance ins : inss) {
            providerItem = LayoutInflater.from(mInputActivity).inflate(R.layout.insurancelist_item, null);
            divider_line = LayoutInflater.from(mInputActivity).inflate(R.layout.divider_line, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.insurance = ins;

            // Order matters: initActionStatus clears the checkbox listener before setClickEvent
            // installs the new one, and show() comes after both, so boxes it ticks automatically
            // go through the selection logic.
            initViewHolder(providerItem, viewHolder);
            initActionStatus(viewHolder);
            setClickEvent(ins, viewHolder);

            viewHolder.com_name.setText(ins.getName());
            viewHolder.img.setImageResource(getImageId(ins.getId()));
            // May tick the box for force-quoted suppliers, which adds them to the selection during
            // rendering.
            show(ins, viewHolder);

            // In normal mode only the left part reacts to the row tap; the right part belongs to
            // the checkbox and supplier name.
            if (!isRenewals()) {
                viewHolder.linear_supplierLeft.setOnClickListener(providerItemListener);
                viewHolder.linear_supplierLeft.setTag(viewHolder);
            } else {
                providerItem.setOnClickListener(providerItemListener);
            }
            // Both the row and, in normal mode, its left part carry the holder, since either can
            // be the clicked view.
            providerItem.setTag(viewHolder);

            root.addView(providerItem);
            root.addView(divider_line);
        }
    }

    /**
     * Fills the supplier part of a row. Multi-supplier companies get a chooser, and exactly one
     * force-quoted supplier is preselected. A single supplier is shown directly, and its
     * forceQuote may tick the box through actionInfoShow.
     */
    private void show(Insurance ins, ViewHolder viewHolder) {
        Log.i(TAG, "mLastComCode:" + mLastComCode);
        // Shows the renewal marker only on the row whose company id equals mLastComCode.
        if (getLastComCode().equals(ins.getId())) {
            viewHolder.renewal_view.setVisibility(View.VISIBLE);
        } else
            viewHolder.renewal_view.setVisibility(View.GONE);
        // Multi-supplier case. Example: forceQuote values ["0","2","0"] give forceCount 1 and
        // index 1, so the second supplier is preselected; with two or more forced suppliers
        // nothing is preselected and no tags are shown.
        if (ins.getSupplierList().size() > 1) {
            viewHolder.provider_name.setVisibility(View.VISIBLE);
            ArrayList<Supplier> suppliers = ins.getSupplierList();
            // 多供应商
            setSpinnerData(viewHolder, suppliers, ins);
            // 统计有效供应商个数（forcequote为1或者为2 的供应商的个数为有效个数）
            int forceCount = 0;
            Supplier tmpSupplier = null;
            int index = 0;
            // Keeps the last forced supplier and its index; they are only used when exactly one
            // was found.
            for (int i = 0; i < suppliers.size(); i++) {
                Supplier supplier = suppliers.get(i);
                if (supplier.getForceQuote().equals("1")
                        || supplier.getForceQuote().equals("2")) {
                    forceCount++;
                    tmpSupplier = supplier;
                    index = i;
                }
            }

            // Exactly one forced supplier: the name is locked and the row is preselected.
            if (forceCount == 1) {
                viewHolder.provider_name.setVisibility(View.VISIBLE);
                // Turning clickable off makes the tick from actionInfoShow below skip the chooser
                // in onCheckedChanged.
                viewHolder.provider_name.setClickable(false);//若为有效供应商则将其设置为不可选
                // An empty name or the literal string "null" keeps the company name shown.
                if (null != tmpSupplier
                        && null != tmpSupplier.getSupplierName() && tmpSupplier.getSupplierName().length() > 0) {
                    if (!tmpSupplier.getSupplierName().equals("null"))
                        viewHolder.com_name.setText(tmpSupplier.getSupplierName());
                    actionInfoShow(viewHolder, tmpSupplier);
                }
                // The index must be in the tag before checkedChange, which resolves a
                // multi-supplier row's supplier from it. The tick from the earlier actionInfoShow
                // found no tag and selected nothing, so this explicit call does the selection.
                viewHolder.provider_name.setTag(index);
                // Adds the forced supplier to the selection now that the tag is set.
                checkedChange(viewHolder, ins, false);
                // The box is already ticked here, so this call only redraws the tags and produces
                // no second checked event.
                actionInfoShow(viewHolder, tmpSupplier);
            }
        } else if (ins.getSupplierList().size() == 1) {
            // Single supplier: the chooser still holds its one name, and actionInfoShow applies
            // its forceQuote and tags.
            ArrayList<Supplier> suppliers = ins.getSupplierList();
            setSpinnerData(viewHolder, suppliers, ins);
            // 单供应商
            viewHolder.provider_name.setVisibility(View.VISIBLE);
            Supplier supplier = ins.getSupplierList().get(0);
            if (supplier.getSupplierName() != null && supplier.getSupplierName().length() > 0 &&
                    !supplier.getSupplierName().equals("null"))

                viewHolder.com_name.setText(supplier.getSupplierName());
            actionInfoShow(viewHolder, supplier);
        }
    }

    /**
     * 获取相同的保险公司
     *
     * @param newSupplier
     * @return
     */
    public Supplier getSameInsCom(final Supplier newSupplier) {
        // Returns the first selected supplier with the same insurance id as newSupplier, or null
        // if there is none or either input is null. newSupplier must have a non-null insurance id.
        Supplier userSup = null;
        if (null != mUserSelectedSuppList && null != newSupplier) {
            final String insuranceId = newSupplier.getInsuranceId();

            for (int i = 0; i < mUserSelectedSuppList.size(); i++) {
                final Supplier userSupplier = mUserSelectedSuppList.get(i);

                // Matches by company only, not by supplier id, so any supplier of the same company
                // counts.
                if (null != userSupplier.getInsuranceId() && insuranceId.equals(userSupplier.getInsuranceId())) {
                    userSup = userSupplier;
                    break;
                }
            }
        }

        return userSup;
    }

    /**
     * 添加用户选中的供应商
     *
     * @param supplier
     */
    public boolean addUserProvider(Supplier supplier) {
        // Appends without checking for duplicates; callers go through getSameInsCom first. Nothing
        // is added before the first list response has created mUserSelectedSuppList.
        boolean rret = false;

        if (null != mUserSelectedSuppList) {
            Log.d(TAG, "添加:" + supplier.getSupplierID() + "  " + supplier.getInsureWay());
            // After each change both pages' count labels are refreshed.
            this.mUserSelectedSuppList.add(supplier);

            setSelectedComsCount(mUserSelectedSuppList.size());
        }

        return rret;
    }

    public boolean removeUserProvier(String insuraceId) {
        // Removes the first selected supplier of the given company and its stored issuing office,
        // and refreshes the counts. Returns true only when an entry was removed.
        boolean rret = false;

        if (null != mUserSelectedSuppList && insuraceId != null) {
            for (int i = 0; i < mUserSelectedSuppList.size(); i++) {
                final Supplier userSupplier = mUserSelectedSuppList.get(i);

                // Matches by company id, so the entry goes whichever of the company's suppliers it
                // was.
                if (null != userSupplier.getInsuranceId() && insuraceId.equals(userSupplier.getInsuranceId())) {
                    rret = true;
                    mUserSelectedSuppList.remove(i);

                    try {
                        Log.w(TAG, "@@##provider json 0:" + providerOrgJSON.toString());
                        // The office map is keyed by supplier id, so the removed supplier's office
                        // choice is dropped with it.
                        providerOrgJSON.remove(userSupplier.getSupplierID());
                        Log.w(TAG, "@@##provider json:" + providerOrgJSON.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stopping after the first match relies on checkedChange keeping one entry per
                    // company.
                    setSelectedComsCount(mUserSelectedSuppList.size());
                    break;
                }
            }
        }

        return rret;
    }

    /**
     * INVISIBLE rather than GONE keeps the labels' space, so the page layout does not shift while
     * loading.
     */
    private void showSelectCountViews(boolean isVisiable) {
        if (isVisiable) {
            if (null != mSelectComsCount1)
                mSelectComsCount1.setVisibility(View.VISIBLE);
            if (null != mSelectComsCount2)
                mSelectComsCount2.setVisibility(View.VISIBLE);
        } else {
            if (null != mSelectComsCount1)
                mSelectComsCount1.setVisibility(View.INVISIBLE);
            if (null != mSelectComsCount2)
                mSelectComsCount2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The count is wrapped in a red font tag and rendered with Html.fromHtml; e.g. 2 shows "已选择
     * 2家" with the 2 in red.
     */
    private void setSelectedComsCount(int count) {
        final String text = "已选择 <font color=\"red\">" + count + "</font>家";
        if (null != mSelectComsCount1)
            mSelectComsCount1.setText(Html.fromHtml(text));
        if (null != mSelectComsCount2)
            mSelectComsCount2.setText(Html.fromHtml(text));
    }

    public void requestSupplierList(String zoneID) {
        // Builds a two-part request: a header line naming the command and a parameter line with
        // zone, channel, job and office.
        final RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine paramHeader = new ParamLine("MSM_HEADER");
        paramHeader.putExtraParam("CmdType", "FHBX");
        paramHeader.putExtraParam("CmdModule", "PROVIDER");
        paramHeader.putExtraParam("CmdId", "Search");
        paramHeader.putExtraParam("CmdVer", "100");
        paramHeader.putExtraParam("ToKen", "test");
        params.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());

        // Job id and office code come from the app's shared preferences and default to "" when
        // missing.
        final SharedPreferences sp = mInputActivity.getAEPSharedPreferences();
        String jobId = sp.getString("jobId", "");
        String businessOffice = sp.getString("businessOffice", "");

        ParamLine paramObj = new ParamLine("MSM_PARAM");
        paramObj.putExtraParam("zone", zoneID);
        paramObj.putExtraParam("channel", "2");
        paramObj.putExtraParam("jobId", jobId);
        paramObj.putExtraParam("comCode", businessOffice);
        // The isRenewal flag is only sent in renewal mode; otherwise the parameter is absent
        // rather than "false".
        if (isRenewals()) {
            paramObj.putExtraParam("isRenewal", "true");
        }
        Log.i(TAG, paramObj.getXMLValue());
        params.put(paramObj.getKey(), paramObj.getNameValuePairValue());

        // onStart blocks refresh and shows loading, onFinish undoes both, onSuccess parses or
        // shows the server's text, and onFailure hides loading and asks the user to retry.
        final AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(final JSONObject response) {
                super.onSuccess(response);

                try {
                    if (null != response) {
                        // Only Code "0" is parsed; any other code shows the server's Text in a
                        // dialog and keeps the previous list.
                        if (response.getString("Code").equals("0"))
                            onSuccessRequestSupplierList(response);
                        else
                            mInputActivity.showDialog(response.getString("Text"));
                    } else {
                        mInputActivity.showToast("请求数据失败!");
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Clearing the flag makes refreshListener ignore taps until onFinish sets it back.
                queryCompanyFinish = false;
                showSelectCountViews(false);

                if (null != progressView1) {
                    progressView1.setVisibility(View.VISIBLE);
                }
                if (null != progressView2) {
                    progressView2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Re-enables refresh and shows the count labels again, whatever the outcome of
                // onSuccess.
                queryCompanyFinish = true;

                if (null != progressView1) {
                    progressView1.setVisibility(View.GONE);
                }
                if (null != progressView2) {
                    progressView2.setVisibility(View.GONE);
                }
                showSelectCountViews(true);
            }

            // The current rows and selection stay as they were, so the user can retry with the
            // refresh button.
            @Override
            public void onFailure(Throwable error, String content) {
                if (null != progressView1) {
                    progressView1.setVisibility(View.GONE);
                }
                if (null != progressView2) {
                    progressView2.setVisibility(View.GONE);
                }

                mInputActivity.showToast("请求供应商信息超时，请尝试重新查询");
                Log.d(TAG, "onFailure: " + content);
            }
        };

        // The request goes to the host's server URL through the host's shared async client.
        mInputActivity.getAsyncHttpClient().post(TAG, mInputActivity.getServerURL(), params, responseHandler);
    }

    /**
     * Loading indicators, one per page, toggled by the list request's handler.
     */
    View progressView1, progressView2;

    /**
     * Last successful list response, kept so onDisplayed can re-render without a network call.
     */
    JSONObject responeData = null;// 服务器返回的数据

    /**
     * 请求成功
     *
     * @param response
     */
    private void onSuccessRequestSupplierList(final JSONObject response) {
        // Replaces the whole list. On a non-empty parse it clears the containers, count and
        // selection, filters by channel, sorts, and renders. An empty parse only nulls
        // mAllSupplierList so the next onDisplayed asks again; the old rows stay on screen.
        if (null != response) {
            responeData = response;

            mAllSupplierList = parseResponseToGYSList(response);
            if (null != mAllSupplierList && mAllSupplierList.size() > 0) {
                if (null != mNetBusiList)
                    mNetBusiList.removeAllViews();
                if (null != mHumanBusiList)
                    mHumanBusiList.removeAllViews();

                // Resets the labels to zero before rendering; force-quoted rows then add
                // themselves and raise the count again.
                setSelectedComsCount(0);

                // A new list rather than clear(), so the selection never carries over between
                // loads.
                mUserSelectedSuppList = new ArrayList<>();
                // The first page gets the "human" suppliers even though the type is named channel.
                mHumanSuppList = getSpecSupplist(mAllSupplierList, TYPE_SUPP_CHANNEL);
                sortCompanyByPromotionTagsNum(mHumanSuppList);
                // Renewal lists keep the promotion-tag order only.
                if (!isRenewals()) {
                    sortCompanyByForceQuote(mHumanSuppList);
                }
                mNetSuppList = getSpecSupplist(mAllSupplierList, TYPE_SUPP_DIRECT);
                sortCompanyByPromotionTagsNum(mNetSuppList);
                if (!isRenewals()) {
                    sortCompanyByForceQuote(mNetSuppList);
                }

                displayList();// 显示网列表
            } else {
                // Nulling it makes the next onDisplayed send a new request.
                mAllSupplierList = null;
                mInputActivity.showToast("请求的列表数据为空");
            }
        }
    }

    private void sortCompanyByPromotionTagsNum(ArrayList<Insurance> insurance) {
    }

    private void sortCompanyByForceQuote(ArrayList<Insurance> insurance) {
    }

    class SortByTags implements Comparator<Supplier> {
        @Override
        public int compare(Supplier s1, Supplier s2) {
            if (s1.getTags().size() > s2.getTags().size()) {
                return 1;
            } else
                return 0;
        }
    }

    public class SortByInsurance implements Comparator<Insurance> {
        @Override
        public int compare(Insurance insu1, Insurance insu2) {
            for (int i = 0; i < insu1.getSupplierList().size(); i++) {
                for (int j = 0; j < insu2.getSupplierList().size(); j++) {
                    if (((Supplier) (insu1.getSupplierList().get(i))).getTags().size() < ((Supplier) (insu2.getSupplierList().get(j))).getTags().size()) {
                        return 1;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Builds a filtered copy per company that has at least one supplier of the requested way;
     * companies without one are left out. Example: A with [human, net, phone] gives A(human) for
     * TYPE_SUPP_CHANNEL and A(net, phone) for TYPE_SUPP_DIRECT. Any other type gives an empty
     * list.
     */
    public ArrayList<Insurance> getSpecSupplist(ArrayList<Insurance> allSupList, int type) {
        ArrayList<Insurance> arrayList = new ArrayList<Insurance>();
        if (allSupList != null) {
            for (int i = 0; i < allSupList.size(); i++) {
                Insurance ins = allSupList.get(i);
                Insurance tempInsurace = null;
                // The copies share the Supplier objects with the source list; only the Insurance
                // wrappers are new.
                if (ins.getSupplierList() != null) {
                    for (int m = 0; m < ins.getSupplierList().size(); m++) {
                        Supplier supplier = ins.getSupplierList().get(m);
                        // Net and phone suppliers are grouped under one company entry on the
                        // channel page.
                        if (TYPE_SUPP_DIRECT == type) {// 网单和电单同属渠道业务，用“net”、“phone”过滤形成新容器
                            if ("net".equals(supplier.getInsureWay()) || "phone".equals(supplier.getInsureWay())) {
                                // 如果是第一次进来先添加相同的渠道实体
                                if (null == tempInsurace) {
                                    tempInsurace = new Insurance();
                                    tempInsurace.setId(ins.getId());
                                    tempInsurace.setName(ins.getName());
                                }
                                // 然后挨个添加同类物品
                                tempInsurace.getSupplierList().add(supplier);
                            }
                        } else if (TYPE_SUPP_CHANNEL == type) {
                            if ("human".equals(supplier.getInsureWay())) {
                                if (null == tempInsurace) {
                                    tempInsurace = new Insurance();
                                    tempInsurace.setId(ins.getId());
                                    tempInsurace.setName(ins.getName());
                                }
                                // 然后挨个添加同类物品
                                tempInsurace.getSupplierList().add(supplier);
                            }
                        }
                    }
                    // A company is added once, after its suppliers are scanned, so each company
                    // appears at most once per page.
                    if (null != tempInsurace) {
                        arrayList.add(tempInsurace);// 添加的是保险公司而不是产品，同时添加了多个相同渠道的产品；
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * 供应商数据解析
     */
    protected ArrayList<Insurance> parseResponseToGYSList(JSONObject response) {
        // Reads Body.Provider.result; each entry gives a company id and name plus its providers
        // array. A missing result yields an empty list. Any JSONException stops parsing but
        // returns the companies parsed before it.
        ArrayList<Insurance> insuranceList = new ArrayList<Insurance>();
        JSONObject proObj;
        try {
            proObj = response.getJSONObject("Body").getJSONObject("Provider");
            // A null or absent result leaves the list empty, which the caller reports as empty
            // data.
            if (!proObj.isNull("result")) {
                JSONArray resultObj = proObj.getJSONArray("result");
                for (int i = 0; i < resultObj.length(); i++) {
                    Insurance insurance = new Insurance();
                    // 定义一个装有供应商的数组
                    ArrayList<Supplier> supplierList = new ArrayList<Supplier>();
                    JSONObject provoder = resultObj.getJSONObject(i);
                    // 获取每个保险公司的信息
                    String name = provoder.getString("name");
                    String id = provoder.getString("id");
                    Log.d(TAG, "name:" + name);
                    insurance.setId(id);
                    insurance.setName(name);
                    // 获取每个保险公司下的供应商信息
                    JSONArray providers = provoder.getJSONArray("providers");
                    // Every supplier is tagged with its company id in parseSupplier, which
                    // getSameInsCom and removeUserProvier later match on.
                    for (int j = 0; j < providers.length(); j++) {
                        Supplier supplier = parseSupplier(providers, j, id);
                        supplierList.add(supplier);
                    }
                    for (int l = 0; l < supplierList.size(); l++) {
                        Log.i("Tags", "tags" + supplierList.get(l).getTags().size());
                    }
                    insurance.setSupplierList(supplierList);
                    insuranceList.add(insurance);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return insuranceList;
    }

    /**
     * 初始化provider
     */
    private Supplier parseSupplier(JSONArray array, int index, String id)
            throws JSONException {
        // Builds one Supplier from the array entry at index. insureWay, id, effectiveTime,
        // productFeatures, productDescription and selfSelectLocation are required; getString
        // throws on a missing one, which aborts the caller's whole parse.
        Supplier supplier = new Supplier();
        JSONObject pro = array.getJSONObject(index);

        String insureWay = pro.getString("insureWay");
        String supplierID = pro.getString("id");
        String effectiveTime = pro.getString("effectiveTime");
        String productFeatures = pro.getString("productFeatures");
        String productDescription = pro.getString("productDescription");
        String selfSelectLocation = pro.getString("selfSelectLocation");

        ArrayList<Supplier.Tag> tags = new ArrayList<Supplier.Tag>();

        // 定义 标签属性forecequote
        String forceQuote = "";
        // Only an object-valued promotion is read; without one, forceQuote stays "" and the tags
        // stay empty.
        if (pro.has("promotion") && pro.get("promotion") instanceof JSONObject) {
            JSONObject promotion = pro.getJSONObject("promotion");
            // 获取是否强制投保字段
            if (promotion.has("forceQuote")) {
                // forceQuote drives preselection in show() and actionInfoShow: "1" is forced and
                // locked, "2" is preticked but editable, "0" or "" means none.
                forceQuote = promotion.getString("forceQuote");
            }
            if (promotion.has("tags")) {
                supplier.getTags().clear();
                JSONArray promotionArray = new JSONArray();
                // tags may come as a single object or an array; a single object is wrapped in a
                // one-element array so the loop below handles both.
                Object o = promotion.get("tags");
                if (o instanceof JSONObject) {
                    promotionArray.put(o);
                } else if (o instanceof JSONArray) {
                    promotionArray = (JSONArray) o;
                }

                for (int prom = 0; prom < promotionArray.length(); prom++) {
                    String tagName, tagDetail;
                    tagName = promotionArray.getJSONObject(prom).getString(
                            "tagName");
                    tagDetail = promotionArray.getJSONObject(prom).getString(
                            "tagDetail");
                    Supplier.Tag tag = new Supplier.Tag();
                    tag.setTag(tagName);
                    tag.setDetail(tagDetail);
                    tags.add(tag);
                }
            }
        }

        // The constraint is mapped with fastjson into a bean; if mapping fails,
        // itfModeItemConstraint stays unset and the supplier adds nothing to the merged
        // constraints.
        if (pro.has("itfModeItemConstraint") && null != pro.optJSONObject("itfModeItemConstraint")) {
            JSONObject itfModeItemConstraintObject = pro.optJSONObject("itfModeItemConstraint");
            try {
                Supplier.ModeItemConstraint modeItemConstraint = JSON.parseObject(itfModeItemConstraintObject.toString(), Supplier.ModeItemConstraint.class);
                supplier.itfModeItemConstraint = modeItemConstraint;
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        // Any value other than "true" in any letter case becomes false; an empty string leaves the
        // bean's default.
        if (null != selfSelectLocation && selfSelectLocation.length() > 0) {
            final boolean isSelfSelectLocation = Boolean.parseBoolean(selfSelectLocation);
            supplier.setSelfSelectLocation(isSelfSelectLocation);
        }

        // A missing insBranchName gives an empty supplier name, so rows keep showing the company
        // name.
        String insBranchName = "";
        if (pro.has("insBranchName")) {

            insBranchName = pro.getString("insBranchName");

        }
        if (pro.has("requiredInsConfig")) {
            boolean requiredInsConfig = pro.getBoolean("requiredInsConfig");
            supplier.setRequiredInsConfig(requiredInsConfig);
        }

        // All fields are set last, so an exception above leaves no half-filled supplier in the
        // list.
        supplier.setSupplierName(insBranchName);
        supplier.setSupplierID(supplierID);
        supplier.setInsureWay(insureWay);
        supplier.setProductFeatures(productFeatures);
        supplier.setProductDescription(productDescription);
        supplier.setQuoteEffectiveTime(effectiveTime);
        supplier.setInsuranceId(id);
        supplier.setTags(tags);
        supplier.setForceQuote(forceQuote);
        return supplier;
    }

    // 获取选中的供应商id集合
    public ArrayList<String> getRetSupplierIdList() {
        // Returns the non-empty supplier ids of the selection in selection order, and rebuilds
        // mModeItemConstraint as a side effect. getModeItemConstraint is therefore only current
        // after this call. An empty or missing selection gives an empty list and a null
        // constraint.
        ArrayList<String> idArrayList = new ArrayList<String>();
        mModeItemConstraint = null;

        if (null != mUserSelectedSuppList) {
            if (null != mUserSelectedSuppList && mUserSelectedSuppList.size() > 0) {
                for (int i = 0; i < mUserSelectedSuppList.size(); i++) {

                    final Supplier supplier = mUserSelectedSuppList.get(i);
                    // A supplier with an empty id is left out of the id list but still contributes
                    // its constraints.
                    if (null != supplier && null != supplier.getSupplierID()) {
                        if (supplier.getSupplierID().length() > 0) {
                            idArrayList.add(supplier.getSupplierID());
                        }

                        // A copy of the first supplier's constraint becomes the merge base. Copies
                        // of later suppliers' insure/quote items are folded into it, so no
                        // supplier's own constraint is modified.
                        if (null == mModeItemConstraint && null != supplier.itfModeItemConstraint) {
                            // Round-tripping through JSON gives an independent copy, so merging
                            // never changes the supplier's own constraint.
                            mModeItemConstraint = JSON.parseObject(JSON.toJSONString(supplier.itfModeItemConstraint), Supplier.ModeItemConstraint.class);
                        } else if (null != supplier.itfModeItemConstraint) {
                            final Supplier.ModeItemConstraint constraintCopy = JSON.parseObject(JSON.toJSONString(supplier.itfModeItemConstraint), Supplier.ModeItemConstraint.class);
                            // Example: base insure [{A,x,"0"}] merged with [{A,x,"1"},{B,y,"1"}]
                            // becomes [{A,x,"1"},{B,y,"1"}].
                            for (Supplier.ModeItemConstraint.ConstraintItem item : constraintCopy.insure) {
                                containsConstraint(mModeItemConstraint.insure, item);
                            }
                            for (Supplier.ModeItemConstraint.ConstraintItem item : constraintCopy.quote) {
                                containsConstraint(mModeItemConstraint.quote, item);
                            }
                        }
                    }
                }
            }
        }

        return idArrayList;
    }

    /**
     * Null until getRetSupplierIdList has run with at least one selected supplier that has a
     * constraint.
     */
    public Supplier.ModeItemConstraint getModeItemConstraint() {
        return mModeItemConstraint;
    }

    /**
     * Merges item into the list. Every entry with the same type and input gets isRequired set to
     * the bitwise OR of both values; if none matches, item itself is appended. type, input and
     * isRequired must be non-null, and isRequired must parse as an int.
     */
    private boolean containsConstraint(List<Supplier.ModeItemConstraint.ConstraintItem> ModeItemConstraintItems, final Supplier.ModeItemConstraint.ConstraintItem item) {
        final String type = item.type;
        final String input = item.input;
        final String isRequired = item.isRequired;

        boolean found = false;
        final int size = ModeItemConstraintItems.size();
        for (int i = 0; i < size; i++) {
            final Supplier.ModeItemConstraint.ConstraintItem constraintItem = ModeItemConstraintItems.get(i);
            // Matching uses type and input only; isRequired may differ and is combined below.
            if (type.equals(constraintItem.type) && input.equals(constraintItem.input)) {
                final int required = Integer.parseInt(isRequired);
                final int required2 = Integer.parseInt(constraintItem.isRequired);
                // For 0/1 values this is a logical OR: "0" and "1" give "1", "0" and "0" stay "0";
                // "2" and "1" would give "3".
                final int result = required | required2;

                constraintItem.isRequired = "" + result;
                found = true;
            }
        }
        // 未找到相同约束项时追加
        if (!found)
            ModeItemConstraintItems.add(item);

        // Callers ignore the result; the merge happens in place on the list.
        return false;
    }

    /**
     * Delegates the icon lookup to the host by company id and gives -1 before a host is attached.
     */
    public Integer getImageId(String insuraceId) {
        Integer rret = -1;

        if (null != mInputActivity) {
            rret = mInputActivity.getImageId(insuraceId);
        }

        return rret;
    }

    /**
     * Binds the row's views from insurancelist_item into the holder; every later step assumes
     * these lookups succeeded.
     */
    private void initViewHolder(final View v, final ViewHolder viewHolder) {
        viewHolder.img = (ImageView) v.findViewById(R.id.image_insuranceImage);
        viewHolder.ck_supplier = (CheckBox) v.findViewById(R.id.ck_supplier);
        viewHolder.provider_name = (TextView) v.findViewById(R.id.tv_provider_name);
        viewHolder.com_name = (TextView) v.findViewById(R.id.tv_coms_name);
        // Found as a TextView but only its visibility is changed, by show().
        viewHolder.renewal_view = (TextView) v.findViewById(R.id.tv_renewal);
        viewHolder.iv_action_show = (LinearLayout) v.findViewById(R.id.iv_action_show);
        viewHolder.tv_give = (TextView) v.findViewById(R.id.tv_give);
        viewHolder.tv_quick = (TextView) v.findViewById(R.id.tv_quick);
        viewHolder.tv_favourable = (TextView) v.findViewById(R.id.tv_favourable);
        viewHolder.ll_action_show = (ViewGroup) v.findViewById(R.id.ll_action_show);
        viewHolder.liner_supplierRight = (ViewGroup) v.findViewById(R.id.liner_supplierRight);
        viewHolder.linear_supplierLeft = (ViewGroup) v.findViewById(R.id.liner_supplierLeft);
    }

    /**
     * 给供应商spinner添加内容
     */
    private void setSpinnerData(final ViewHolder viewHolder, final ArrayList<Supplier> list, final Insurance insurance) {
        // Makes provider_name open a chooser of the given suppliers; an empty or null list
        // disables it. Picking an entry stores its index as the name's tag and runs the selection
        // for that supplier; cancelling unticks the box.
        if (list != null && list.size() > 0) {
            String[] array = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i).getSupplierName();
            }
            // The dialog item layout is what the AlertDialog list shows; the items are the
            // supplier names in list order, so the chosen index maps straight back into list.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mInputActivity, android.R.layout.select_dialog_item, array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Clickable here lets onCheckedChanged route a tick on a multi-supplier row to this
            // chooser.
            viewHolder.provider_name.setClickable(true);
            viewHolder.provider_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mInputActivity);
                    ab.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tag is how checkedChange learns which supplier of a
                            // multi-supplier company was chosen.
                            viewHolder.provider_name.setTag(which);
                            viewHolder.com_name.setText(list.get(which).getSupplierName());
                            Log.d(TAG, "onItemSelected:  " + which + "    " + insurance.getName());
                            Log.d(TAG, "onItemSelected:  " + which + "   viewHolder.times " + viewHolder.times);
                            // If the box is ticked this selects list[which], replacing an earlier
                            // pick of the same company and insure way; if not, it removes the
                            // company from the selection.
                            checkedChange(viewHolder, insurance, false);

                            actionInfoShow(viewHolder, list.get(which));
                        }
                    });
                    // Backing out without a choice unticks the box, which runs the unchecked path
                    // and removes the company.
                    ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            viewHolder.ck_supplier.setChecked(false);
                        }
                    });
                    // Showing a dialog on a finishing activity is avoided, so the tap does nothing
                    // then.
                    if (!mInputActivity.isFinishing()) {
                        final AlertDialog dialog = ab.create();
                        dialog.show();
                    }

                }
            });

            // A touch outside the name unticks the box; returning false lets normal click handling
            // go on.
            viewHolder.provider_name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        viewHolder.ck_supplier.setChecked(false);
                    }
                    return false;
                }
            });
        } else {
            viewHolder.provider_name.setClickable(false);
            viewHolder.provider_name.setOnClickListener(null);
        }
    }

    /**
     * Installs the checkbox listener that turns ticks and unticks into selection changes. It does
     * nothing while liner_supplierRight is disabled, which lets code change the box without side
     * effects.
     */
    public void setClickEvent(final Insurance insurance, final ViewHolder viewHolder) {
        if (null != insurance && null != viewHolder) {
            viewHolder.ck_supplier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Force-quoted "1" rows and the reject path in checkedChange disable this view
                    // so their setChecked calls are ignored here.
                    if (viewHolder.liner_supplierRight.isEnabled()) {
                        //供应商系统，其他业务点已经达到最大选中数
                        if (!isRenewals() && isChecked && isFGPlatfrom && providerCount > 0 && (null != mUserSelectedSuppList && mUserSelectedSuppList.size() >= providerCount)) {
                            // Reached when a tick would exceed providerCount, e.g. a fourth tick
                            // with a limit of 3.
                            Toast.makeText(mInputActivity, "您最多只能选择" + providerCount + "家保险公司!", Toast.LENGTH_SHORT).show();
                            // Unticking re-enters this listener with isChecked false and runs the
                            // unchecked path of checkedChange.
                            viewHolder.ck_supplier.setChecked(isChecked ? false : true);
                        } else {
                            // Unticking makes the supplier name choosable again for the next tick.
                            if (!isChecked) {
                                viewHolder.provider_name.setClickable(true);
                            }
                            if (!isRenewals()) {
                                // Ticking a multi-supplier row whose name is still choosable opens
                                // the chooser; the selection happens only after a pick, through
                                // the dialog's handler.
                                if (isChecked && viewHolder.provider_name.isClickable()) {
                                    // Single-supplier rows skip the chooser since there is only
                                    // one supplier to take.
                                    if (insurance.getSupplierList().size() > 1) {
                                        viewHolder.provider_name.performClick();
                                    } else {
                                        checkedChange(viewHolder, insurance, false);
                                    }
                                } else {
                                    checkedChange(viewHolder, insurance, false);
                                }
                            } else {
                                checkedChange(viewHolder, insurance, false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the box state to the selection. When ticked it resolves the supplier: the only one,
     * or the index in provider_name's tag. Renewal mode opens a session; normal mode adds or
     * replaces the company's entry and may fetch offices. When unticked it removes the company.
     * isSelectCheck is not read.
     */
    public void checkedChange(final ViewHolder viewHolder,
                              final Insurance insurance,
                              boolean isSelectCheck) {
        // 改变checkbox 选中状态
        if (viewHolder.ck_supplier.isChecked()) {
            // Highlights the right part while ticked; renewal mode clears it again below.
            viewHolder.liner_supplierRight.setSelected(true);
            if (isFGPlatfrom) {
                viewHolder.provider_name.setClickable(true);
            }
            if (isRenewals()) {
                viewHolder.liner_supplierRight.setSelected(false);
            }
            Supplier supplier = null;
            int pos = -1;

            // A single supplier needs no index; a multi-supplier row needs a valid tag from the
            // chooser or from show().
            if (insurance.getSupplierList().size() == 1) {
                supplier = insurance.getSupplierList().get(0);
            } else if (insurance.getSupplierList().size() > 1) {
                // A tag that is missing or not an Integer leaves pos at -1, so no supplier is
                // resolved.
                final Object object = viewHolder.provider_name.getTag();
                if (object instanceof Integer) {
                    pos = (Integer)object;
                }
                if (pos >= 0 && pos < insurance.getSupplierList().size()) {
                    supplier = insurance.getSupplierList().get(pos);
                } else {
                    // In renewal mode an unresolved row opens the chooser; its pick calls back
                    // here with a valid tag.
                    if (isRenewals()) {
                        viewHolder.provider_name.performClick();
                        return;
                    }
                }
            }
            if (null != supplier) {
                if (isRenewals()) {
                    // Clearing the tag makes the next renewal tap open the chooser again instead
                    // of reusing the last pick.
                    viewHolder.provider_name.setTag(null);
                    ((RenewalsManageActivity) this.getActivity()).onCreateSession(supplier.getSupplierID(), supplier.getRequiredInsConfig());
                    // The box is unticked again right away; the host must be a
                    // RenewalsManageActivity or the cast above throws.
                    viewHolder.ck_supplier.setChecked(false);
                } else {
                    Supplier sameComSupplier;
                    boolean isAdd = false;
                    // Finds any selected supplier of the same company, so the two cases below
                    // decide replace or reject.
                    sameComSupplier = getSameInsCom(supplier);
                    if (null != supplier && sameComSupplier != null) {
                        // Same insure way: the new pick replaces the old one, e.g. another human
                        // supplier of the same company.
                        if (sameComSupplier.getInsureWay().equals(supplier.getInsureWay())) {
                            removeUserProvier(sameComSupplier.getInsuranceId());
                            addUserProvider(supplier);
                            isAdd = true;
                        } else {
                            // A different insure way of a selected company is rejected, e.g. a
                            // phone supplier while a net one of the same company is selected.
                            mInputActivity.showToast("保险公司不能重复选择！");
                            // Disabling the right part makes the listener skip this untick;
                            // otherwise the unchecked path would remove the company's existing
                            // entry too.
                            final boolean rightEnabled = viewHolder.liner_supplierRight.isEnabled();
                            viewHolder.liner_supplierRight.setEnabled(false);
                            viewHolder.ck_supplier.setChecked(false);
                            viewHolder.liner_supplierRight.setEnabled(rightEnabled);
                            viewHolder.liner_supplierRight.setSelected(false);
                            return;
                        }
                    }
                    // Office lookup runs asynchronously; its result is written into
                    // providerOrgJSON later, keyed by this supplier id.
                    if (!isRenewals()) {//续期不走原流程
                        if (isFGPlatfrom)
                            requestProviderOrgData(supplier.getSupplierID(), viewHolder);
                    }

                    // A new company is appended here; replacements were already added above.
                    if (!isAdd)
                        addUserProvider(supplier);
                }
            }
        } else {
            // Unticked: clears the office name and removes whatever supplier of this company was
            // selected.
            viewHolder.liner_supplierRight.setSelected(false);
            viewHolder.provider_name.setText("");
            removeUserProvier(insurance.getId());
            // Multi-supplier rows show the chosen supplier's name while ticked, so the company
            // name is restored.
            if (insurance.getSupplierList().size() > 1) {
                viewHolder.com_name.setText(insurance.getName());
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Highlights the dot of the visible page; only positions 0 and 1 exist in this pager.
     */
    @Override
    public void onPageSelected(int arg0) {
        // 选中当页
        if (null != mDotImageView1 && null != mDotImageView2) {
            if (arg0 == 0) {
                mDotImageView1.setImageResource(R.drawable.dot_provider_selected);
                mDotImageView2.setImageResource(R.drawable.dot_provider_none);
            } else if (arg0 == 1) {
                mDotImageView1.setImageResource(R.drawable.dot_provider_none);
                mDotImageView2.setImageResource(R.drawable.dot_provider_selected);
            }
        }
    }

    /**
     * Resets the tag badges, applies forceQuote, then rebuilds the tag list. supplier and its
     * forceQuote must be non-null. Ticking here fires the row's checked listener if setClickEvent
     * already ran.
     */
    private void actionInfoShow(final ViewHolder viewHolder, Supplier supplier) {

        viewHolder.tv_give.setVisibility(View.GONE);
        viewHolder.tv_quick.setVisibility(View.GONE);
        viewHolder.tv_favourable.setVisibility(View.GONE);
        viewHolder.iv_action_show.setVisibility(View.GONE);
        viewHolder.ll_action_show.removeAllViews();
        // forceQuote is ignored in renewal mode, so renewal rows are never preticked.
        if (!isRenewals() && !supplier.getForceQuote().equals("0")) {
            // Forced: ticked and locked. The checkbox is disabled and liner_supplierRight
            // disabled, which also makes the checked listener ignore later changes.
            if (supplier.getForceQuote().equals("1")) {//forceQuote=1为强制投保
                viewHolder.ck_supplier.setChecked(true);
                viewHolder.ck_supplier.setEnabled(false);
                viewHolder.liner_supplierRight.setEnabled(false);
            } else if (supplier.getForceQuote().equals("2")) {
                // Pre-ticked and highlighted but left editable, so the user can still untick it.
                viewHolder.ck_supplier.setChecked(true);
                viewHolder.liner_supplierRight.setSelected(true);
            }
        }

        // The expand button is shown only when there are tags; it toggles the detail list and its
        // own selected state.
        if (null != supplier.getTags() && supplier.getTags().size() > 0) {
            viewHolder.iv_action_show.setVisibility(View.VISIBLE);
            viewHolder.iv_action_show.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (viewHolder.ll_action_show.getVisibility() == View.VISIBLE) {
                        viewHolder.ll_action_show.setVisibility(View.GONE);
                        viewHolder.iv_action_show.setSelected(false);
                    } else {
                        viewHolder.ll_action_show.setVisibility(View.VISIBLE);
                        viewHolder.iv_action_show.setSelected(true);
                    }
                }
            });
            ArrayList<Supplier.Tag> tags = supplier.getTags();
            // The tag index decides which summary badge, if any, also shows the tag name.
            for (int i = 0; i < tags.size(); i++) {
                actionShow(viewHolder, tags.get(i).getDetail(), tags.get(i).getTag(), i);
            }
        }
    }

    /**
     * Resets a freshly inflated row: hides the checkbox in renewal mode and clears the checked
     * listener before any state change, so resets fire nothing. Then it clears badges and details
     * and adds a 1-pixel divider.
     */
    private void initActionStatus(ViewHolder viewHolder) {
        if (isRenewals()) {
            if (null != viewHolder.ck_supplier) {
                viewHolder.ck_supplier.setVisibility(View.GONE);
            }
        }
        viewHolder.ck_supplier.setOnCheckedChangeListener(null);
        viewHolder.liner_supplierRight.setEnabled(true);
        viewHolder.liner_supplierRight.setSelected(false);
        viewHolder.tv_give.setVisibility(View.GONE);
        viewHolder.tv_quick.setVisibility(View.GONE);
        viewHolder.tv_favourable.setVisibility(View.GONE);
        viewHolder.iv_action_show.setVisibility(View.GONE);
        viewHolder.ll_action_show.removeAllViews();

        // A height of 1 with the divider background draws a thin rule at the top of the detail
        // list.
        LinearLayout view = new LinearLayout(mInputActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.policedetail_divider);
        viewHolder.ll_action_show.addView(view);

    }

    /**
     * Adds one detail line for a tag and fills a summary badge for the first three positions.
     */
    private void actionShow(ViewHolder viewHolder,
                            String tagDetail,
                            String tagName, int num) {
        View action_view = LayoutInflater.from(
                mInputActivity).inflate(R.layout.layout_insureancelist_info_show, null);

        TextView tv_action_infomation = (TextView) action_view.findViewById(R.id.tv_action_infomation);
        TextView tv_give = (TextView) action_view.findViewById(R.id.tv_give);
        tv_action_infomation.setText(tagDetail);
        tv_give.setText(tagName);
        viewHolder.ll_action_show.addView(action_view);
        // Example: tags [a, b, c, d] show badges a, b, c; d appears only in the expanded list.
        if (num == 0) {
            viewHolder.tv_give.setText(tagName);
            viewHolder.tv_give.setVisibility(View.VISIBLE);

        } else if (num == 1) {
            viewHolder.tv_quick.setText(tagName);
            viewHolder.tv_quick.setVisibility(View.VISIBLE);

        } else if (num == 2) {
            viewHolder.tv_favourable.setText(tagName);
            viewHolder.tv_favourable.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Maps supplier id to the chosen issuing office id. Office resolution writes it and
     * removeUserProvier deletes from it; the getter hands out this same object.
     */
    JSONObject providerOrgJSON = new JSONObject();

    /**
     * Asks the server for the supplier's issuing offices with a waiting dialog showing. Success
     * with Code 0 goes on to office resolution; any error unticks the box, which removes the
     * selection. A null providerId sends nothing.
     */
    private void requestProviderOrgData(final String providerId, final ViewHolder viewHolder) {

        if (null != providerId) {
            try {
                // Stored before the request so the response handlers know which key to write in
                // providerOrgJSON.
                viewHolder.providerId = providerId;
                final SharedPreferences sp = mInputActivity.getAEPSharedPreferences();
                String jobId = sp.getString("jobId", "");
                String businessOffice = sp.getString("businessOffice", "");

                AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {
                    @Override
                    public void onSuccess(final JSONObject response) {
                        super.onSuccess(response);
                        try {

                            mInputActivity.dismissWaitingDialog();
                            // Code is read as an int here; a non-numeric Code throws and goes to
                            // the catch below.
                            if (response.getInt("Code") == 0)
                                onRequestProviderOrgData(response, viewHolder);
                            else {
                                // Server-side refusals show the server text and undo the tick.
                                mInputActivity.showDialog(response.getString("Text"));
                                viewHolder.ck_supplier.setChecked(false);
                            }
                        } catch (JSONException exc) {
                            exc.printStackTrace();
                            mInputActivity.showToast("请求数据失败!");
                            // Unparseable responses also undo the tick, so no supplier stays
                            // selected without office data.
                            viewHolder.ck_supplier.setChecked(false);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The waiting dialog is dismissed in onSuccess and onFailure.
                        mInputActivity.showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mInputActivity.showToast(content);
                        mInputActivity.dismissWaitingDialog();
                        // A network failure unticks the row like a server error.
                        viewHolder.ck_supplier.setChecked(false);
                    }
                };
                // Job id and office code come from the same preferences as the list request.
                ProviderRequest.getInstance().Locations(mInputActivity, responseHandler, providerId, businessOffice, jobId);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Looks under Body.Result. An errorCode of "404" is skipped, leaving the box ticked with no
     * office recorded; a missing Result is skipped too.
     */
    private void onRequestProviderOrgData(final JSONObject response, final ViewHolder viewHolder) {
        if (null != response) {
            try {
                final JSONObject bodyObj = response.getJSONObject("Body");
                if (bodyObj.has("Result")) {
                    final JSONObject resultObj = bodyObj.getJSONObject("Result");
                    // An absent errorCode or any value other than "404" goes on to office
                    // resolution.
                    if (!resultObj.has("errorCode") || !resultObj.getString("errorCode").equals("404"))
                        onSuccessRequestOrganizationalList(resultObj, viewHolder);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Normalizes result to an array, then resolves the office. With one office it is taken
     * directly. With several, the office whose comCode matches the configured businessOffice is
     * taken, else a dialog asks. With none, nothing is recorded.
     */
    private void onSuccessRequestOrganizationalList(final JSONObject response, final ViewHolder viewHolder) {
        if (null != response) {
            Log.d("CalcSuccessRow", response.toString());

            try {
                JSONArray resultArray = null;
                // result may be an array or a single object; a single object is wrapped so both
                // cases share the code below.
                if (response.has("result")) {
                    if (response.get("result") instanceof JSONArray)
                        resultArray = response.getJSONArray("result");
                    else {
                        final JSONObject obj = response.getJSONObject("result");

                        resultArray = new JSONArray();
                        resultArray.put(obj);
                    }
                }

                if (null != resultArray) {
                    // Example: three offices where the second has comCode equal to businessOffice;
                    // its name is shown, its id stored, and no dialog appears.
                    if (resultArray.length() > 1) {
                        // The office code here comes from ZZBConfig, not from the shared
                        // preferences used for the requests.
                        final String businessOffice = ZZBConfig.getInstance().get("businessOffice");
                        final String providerName = viewHolder.provider_name.getText().toString().trim();
                        boolean find = false;

                        // When provider_name already shows text, matching is skipped and find
                        // stays false, so the choice dialog opens.
                        if (!TextUtils.isEmpty(providerName)) {

                        } else {
                            for (int i = 0; i < resultArray.length(); i++) {
                                final String comCode = resultArray.optJSONObject(i).optString("comCode");

                                // The first matching office wins; later matches are not
                                // considered.
                                if (null != comCode && comCode.equals(businessOffice)) {
                                    final String busiId = resultArray.optJSONObject(i).optString("id");
                                    final String busiName = resultArray.optJSONObject(i).optString("name");

                                    find = true;
                                    viewHolder.provider_name.setText(busiName);
                                    viewHolder.provider_name.setClickable(false);
                                    try {
                                        // Stored under the supplier id recorded when the request
                                        // was sent.
                                        providerOrgJSON.put(viewHolder.providerId, busiId);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }
                        // No automatic match, so the user must pick an office.
                        if (!find)
                            showProviderOrgSelectedDlg(resultArray, 0, viewHolder);
                    } else if (resultArray.length() == 1) {
                        // A single office needs no choice; it is taken directly and the name
                        // locked.
                        final String name = resultArray.optJSONObject(0).optString("name");
                        final String id = resultArray.optJSONObject(0).optString("id");

                        viewHolder.provider_name.setText(name);
                        viewHolder.provider_name.setClickable(false);
                        try {
                            providerOrgJSON.put(viewHolder.providerId, id);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns the live map, not a copy; later office choices and removals show up in it.
     */
    public JSONObject getProviderOrgJSON() {
        return providerOrgJSON;
    }

    /**
     * Index of the last office chosen in the dialog; it is read only inside that dialog's click
     * handler.
     */
    private int mSelectedIndex;

    /**
     * Builds office items from each entry's name, id and address and shows them in a list dialog.
     * A pick shows the office name, locks it and stores the office id under the row's supplier id.
     */
    private void showProviderOrgSelectedDlg(final JSONArray array, final int index, final ViewHolder viewHolder) {
        if (null != array) {
            final String[] items = new String[array.length()];
            final String[] codes = new String[array.length()];
            List<BussiOfficeAdapter.BussiOfficeItem> BussiOfficeItems = null;

            try {
                BussiOfficeItems = new ArrayList<BussiOfficeAdapter.BussiOfficeItem>();

                // name, id and address are required; a missing one stops the loop and leaves only
                // the items built before it.
                for (int i = 0; i < array.length(); i++) {
                    final String name = array.getJSONObject(i).getString("name");
                    final String id = array.getJSONObject(i).getString("id");
                    items[i] = name;
                    codes[i] = id;

                    final String address = array.getJSONObject(i).getString("address");
                    BussiOfficeAdapter.BussiOfficeItem item = new BussiOfficeAdapter.BussiOfficeItem();
                    item.name = name;
                    item.id = id;
                    item.address = address;
                    BussiOfficeItems.add(item);
                }
            } catch (JSONException exc) {
                exc.printStackTrace();
            }

            if (null == BussiOfficeItems) {
                Toast.makeText(getActivity(), "数据有误，请重试", Toast.LENGTH_SHORT).show();
            } else {
                final String[] orgIds = codes;
                final String[] orgNames = items;

                AlertDialog.Builder dlg = new AlertDialog.Builder(mInputActivity);
                // The back key does not dismiss this dialog, so the user has to pick an office.
                dlg.setCancelable(false);
                dlg.setTitle("选择出单网点");
                dlg.setAdapter(new BussiOfficeAdapter(getActivity(), BussiOfficeItems), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same order as orgIds and orgNames, since all were
                        // filled in one loop.
                        mSelectedIndex = which;

                        Log.w(TAG, "@@##orgIds:" + viewHolder.providerId + "-" + orgIds[mSelectedIndex] + "-" + orgNames[mSelectedIndex]);
                        viewHolder.provider_name.setText(orgNames[mSelectedIndex]);
                        viewHolder.provider_name.setClickable(false);
                        try {
                            // Overwrites any earlier office chosen for this supplier.
                            providerOrgJSON.put(viewHolder.providerId, orgIds[mSelectedIndex]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Unticks the row if the dialog is cancelled, which removes the selection.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        viewHolder.ck_supplier.setChecked(false);
                    }
                });

                dlg.show();
            }
        }
    }

    /**
     * Pager adapter over a fixed array of prebuilt views; each view is its own page key, so
     * isViewFromObject compares by identity.
     */
    public class ProviderPagerAdapter extends PagerAdapter {
        View[] mViews;

        public ProviderPagerAdapter(View[] views) {
            mViews = views;
        }

        /**
         * Removes the page view from the pager when it leaves the pager's window; positions
         * outside the array are ignored.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            if (null != mViews && position >= 0 && position < mViews.length)
                ((ViewPager) container).removeView(mViews[position]);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return null != mViews ? mViews.length : 0;
        }

        /**
         * Adds the prebuilt view and returns it as the page key; a position outside the array adds
         * nothing and returns null.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View rret = null;

            if (null != mViews && position >= 0 && position < mViews.length) {
                ((ViewPager) container).addView(mViews[position]);
                rret = mViews[position];
            }

            return rret;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, so the pages are rebuilt by init rather than restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
