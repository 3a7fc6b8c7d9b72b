/*
 * Fills the detail panel of one quote enquiry. Given an enquiry id and a root view, it builds a
 * price list, a promotions page and two supplier text pages inside a ViewFlipper, and shows a
 * status row for the enquiry. The enquiry JSON is read from and written back to the application
 * object under the enquiry id, and it feeds the car-info line, the price rows and two delayed
 * requests for supplier texts and promotions. init must run first, because every view lookup goes
 * through the root view it stores. A refresh request advances the shown state on start, rolls it
 * back one step on failure, and on success rebuilds the whole panel from the returned enquiry.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.StringUtils;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.QuoteBaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.enquiry.AbsEnquiryRow;
import com.draberia.aep.zhanye.enquiry.EnquiryRowFactory;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPApplication;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteDetailInfoTool {
    public static final String TAG = "QuoteDetailInfoTool";

    /**
     * Key for the application-level object lookup in initViews; when it is null no cached enquiry
     * is loaded, so the two delayed requests send nothing.
     */
    private String mEnquirId;
    /**
     * Last enquiry JSON seen, taken from the application object in initViews or replaced in
     * UpdateEnquiryView; requestSupplierInfo and requestPromotionInfo read their ids from it, and
     * both do nothing while it is null.
     */
    private JSONObject mEnquiryJSONObj;

    /**
     * Set by init; every findViewById in this class goes through it, so init is a precondition for
     * any method that touches views.
     */
    private View mRootView;

    QuoteBaseActivity mQuoteBaseActivity;
    /**
     * Status model behind the state row; onStartUpdateEnquiry shifts its states forward and
     * recoverLastState shifts them back, giving a one-step undo.
     */
    private VehicleEnquiry mVehicleEnquiry;

    /**
     * Each of these values is passed straight to ViewFlipper.setDisplayedChild, so they follow the
     * order of the flipper's children: price list 0, promotions 1, specification 2, announcement
     * 3.
     */
    public static final int VF_PRICE_LIST_PAGE = 0;
    public static final int VF_PROMOTION_PAGE = 1;
    public static final int VF_SPECIFICATION_PAGE = 2;
    public static final int VF_ANNOUNCEMENT_PAGE = 3;

    private boolean mIsInit;
    boolean isDetailMuddy;

    /**
     * Only stores the activity and the enquiry id; no view is touched until init supplies the root
     * view.
     */
    public QuoteDetailInfoTool(QuoteBaseActivity context, String enquirId) {
        mQuoteBaseActivity = context;
        mEnquirId = enquirId;
    }

    /**
     * The root view is stored and the buttons are wired before the requests are scheduled, because
     * both response handlers look up views through mRootView.
     */
    public void init(View view) {
        mIsInit = true;
        mRootView = view;
        initViews();

        // The requests run 150 ms later through the activity's hander field. They read
        // mEnquiryJSONObj, which initViews has already tried to fill from the application object,
        // so without a cached enquiry they send nothing.
        mQuoteBaseActivity.hander.postDelayed(new Runnable() {
            public void run() {
                requestSupplierInfo();
                requestPromotionInfo();
            }
        }, 150);
    }

    /**
     * 用于第一次初始化该View的打开
     */
    public void initResultListItemDetail(View view) {
        // init loads the cached enquiry into mEnquiryJSONObj, and only when that worked is the
        // panel filled right away from the cache; otherwise nothing is drawn here.
        init(view);
        if (mEnquiryJSONObj != null) {
            UpdateEnquiryView(mEnquiryJSONObj, mEnquirId);
        }
    }

    private void initViews() {
        // A null id skips the cache lookup entirely, but the buttons are still wired below.
        if (mEnquirId != null) {
            AEPApplication aepApplication = ((AEPApplication) mQuoteBaseActivity.getApplication());
            Object obj = aepApplication.getObject(mEnquirId);
            // The instanceof check keeps an object of any other type stored under the same key
            // from being cast; such an object counts as a miss.
            if (obj != null && obj instanceof JSONObject) {
                mEnquiryJSONObj = (JSONObject) obj;
            }
            if (mEnquiryJSONObj == null) {
                // On a cache miss the activity's own updateEnquiryInfo is called with the
                // "Initing" state, not this class's method of the same name.
                mQuoteBaseActivity.updateEnquiryInfo(mEnquirId, "Initing");
            }
        }
        initButtons();
    }

    // 切换页面
    private void initButtons() {
        // The four tab buttons are captured as finals so that each click handler can select its
        // own button and clear the other three.
        final Button btn_price_list = (Button) mRootView.findViewById(R.id.btn_price_list);
        final Button btn_promotion = (Button) mRootView.findViewById(R.id.btn_promotion);
        final Button btn_specification = (Button) mRootView.findViewById(R.id.btn_specification);
        final Button btn_announcement = (Button) mRootView.findViewById(R.id.btn_announcement);

        // The price list is the default tab, but if the inflated view already has another tab
        // selected, the price list button is deselected again and that selection wins.
        btn_price_list.setSelected(true);
        if (btn_promotion.isSelected() || btn_specification.isSelected() || btn_announcement.isSelected()) {
            btn_price_list.setSelected(false);
        }
        // 保险列表
        btn_price_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(VF_PRICE_LIST_PAGE);
                btn_price_list.setSelected(true);
                btn_promotion.setSelected(false);
                btn_specification.setSelected(false);
                btn_announcement.setSelected(false);
            }
        });

        // 保险优惠
        final ViewGroup promotion = (ViewGroup) mRootView.findViewById(R.id.ll_insurance_list_action_show);
        btn_promotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(VF_PROMOTION_PAGE);
                if (promotion != null) {
                    promotion.setEnabled(true);
                    // Rows are rebuilt from promotions on every click, and clearing first keeps
                    // repeated clicks from stacking duplicates. The rows shown are whatever the
                    // promotion response had stored when the click happened, possibly none.
                    promotion.removeAllViews();
                    for (int j = 0; j < promotions.size(); j++) {
                        String tag = promotions.get(j).getTag();
                        String detail = promotions.get(j).getDetail();
                        // promotions keeps the server's tagDetail in tag and tagName in detail, so
                        // this call puts tagDetail into tv_action_infomation and tagName into
                        // tv_give. For example, tagName "A" and tagDetail "B" show "B" first and
                        // "A" second.
                        actionShow(promotion, tag, detail);
                    }

                    View pb_promotion = mRootView.findViewById(R.id.pb_promotion);
                    // The promotion progress indicator is hidden on the first click, whether or
                    // not any rows were added.
                    pb_promotion.setVisibility(View.GONE);
                    btn_promotion.setSelected(true);
                    btn_price_list.setSelected(false);
                    btn_specification.setSelected(false);
                    btn_announcement.setSelected(false);
                }
            }
        });

        // 说明部分
        btn_specification.setEnabled(false);
        // The specification and announcement tabs start disabled. They are enabled, renamed and
        // filled only when the supplier response has entries at positions 1 and 2.
        btn_specification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(VF_SPECIFICATION_PAGE);
                btn_promotion.setSelected(false);
                btn_price_list.setSelected(false);
                btn_specification.setSelected(true);
                btn_announcement.setSelected(false);
            }
        });

        // 公告部分
        btn_announcement.setEnabled(false);
        // Enabled later by onSuccessRequestSupplierInfo from position 2 of the supplier result.
        btn_announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(VF_ANNOUNCEMENT_PAGE);
                btn_promotion.setSelected(false);
                btn_price_list.setSelected(false);
                btn_specification.setSelected(false);
                btn_announcement.setSelected(true);
            }
        });
    }

    /**
     * Index 0 shows the price list. Indexes 1 to 3 show the matching page and set
     * mIsLoadSuppliersInfo when no supplier info is held. Any other value, such as 4 or -1,
     * changes nothing.
     */
    public void switchPage(int which) {
        ViewFlipper vf = (ViewFlipper) mRootView.findViewById(R.id.l_viewflipper);
        if (which == VF_PRICE_LIST_PAGE) { // 保险列表
            vf.setDisplayedChild(VF_PRICE_LIST_PAGE);
        } else if (which >= VF_PROMOTION_PAGE && which <= VF_ANNOUNCEMENT_PAGE) { // 其他页面
            vf.setDisplayedChild(which);
            // The flag set here is cleared again in onFinish of both the supplier request and the
            // promotion request.
            if (!mIsLoadSuppliersInfo && mSuppliersInfo == null) {
                mIsLoadSuppliersInfo = true;
            }
        }
    }

    /**
     * Inflates one promotion row, makes its background transparent and appends it to the
     * container; the second argument fills tv_action_infomation and the third fills tv_give.
     */
    private void actionShow(ViewGroup promotion, String tagDetail, String tagName) {
        View action_view = LayoutInflater.from(mQuoteBaseActivity).inflate(R.layout.layout_insureancelist_info_show,
                null);
        // setAlpha(0) on the background drawable removes its fill while the texts stay visible;
        // the layout must define a background for getBackground to return one.
        action_view.getBackground().setAlpha(0);

        TextView tv_action_infomation = (TextView) action_view.findViewById(R.id.tv_action_infomation);
        TextView tv_give = (TextView) action_view.findViewById(R.id.tv_give);
        tv_action_infomation.setText(tagDetail);
        tv_give.setText(tagName);
        promotion.addView(action_view);
    }

    /**
     * Tested by switchPage together with mIsLoadSuppliersInfo; both request failure handlers set
     * it to null.
     */
    private JSONObject mSuppliersInfo; // 厂商信息
    /**
     * Set by switchPage when a page other than the price list is shown, and reset in onFinish of
     * the supplier and promotion requests.
     */
    private boolean mIsLoadSuppliersInfo;

    /**
     * Receives Body.Result from the supplier request; its "result" may be one object or an array
     * and is turned into an array first. Position 0 is skipped, position 1 fills the specification
     * tab and position 2 the announcement tab, and positions from 3 on are ignored. Each filled
     * tab gets its button enabled and labelled with infoName, its progress bar hidden, and
     * infoContent rendered as HTML.
     */
    protected void onSuccessRequestSupplierInfo(JSONObject response) {
        if (response != null) {
            Log.d(TAG, response.toString());
            try {
                JSONArray resultArray = null;
                // 解析成JSONArray
                if (response.has("result")) {
                    // A single object is wrapped in a one-element array. For example,
                    // {"result":{...}} gives length 1, so only position 0 exists and both tabs
                    // stay disabled.
                    if (response.get("result") instanceof JSONArray) {
                        resultArray = response.getJSONArray("result");
                    } else {
                        JSONObject obj = response.getJSONObject("result");
                        resultArray = new JSONArray();
                        resultArray.put(obj);
                    }
                }
                if (resultArray != null) {
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject row = resultArray.getJSONObject(i);
                        // A row without infoName is skipped but still takes up its position, so an
                        // unnamed row at position 1 leaves the specification tab disabled. A named
                        // row that lacks infoContent throws, and the catch abandons the remaining
                        // rows.
                        if (row.has("infoName")) {
                            String infoName = row.getString("infoName");
                            String content = row.getString("infoContent");
                            if (i == 0) { // 第一项不显示
                            } else if (i == 1) {
                                Button btn_specification = (Button) mRootView.findViewById(R.id.btn_specification);
                                btn_specification.setEnabled(true);
                                btn_specification.setText(infoName);
                                TextView l_specification = (TextView) mRootView.findViewById(R.id.l_specification);
                                View pb_specification = mRootView.findViewById(R.id.pb_specification);
                                pb_specification.setVisibility(View.GONE);
                                // Html.fromHtml turns the HTML content into styled text for the
                                // TextView.
                                l_specification.setText(Html.fromHtml(content));
                            } else if (i == 2) {
                                Button btn_announcement = (Button) mRootView.findViewById(R.id.btn_announcement);
                                btn_announcement.setEnabled(true);
                                btn_announcement.setText(infoName);
                                TextView l_announcement = (TextView) mRootView.findViewById(R.id.l_announcement);
                                View pb_announcement = mRootView.findViewById(R.id.pb_announcement);
                                pb_announcement.setVisibility(View.GONE);
                                l_announcement.setText(Html.fromHtml(content));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error stops parsing at the failing row; tabs already filled stay filled.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a quote Get request for one enquiry; a null id sends nothing. The handler moves the
     * shown state to setState on start, passes a Code 0 response to onSuccessUpdateEnquiry, shows
     * the server's Text in a dialog for any other code, and restores the previous state on
     * failure.
     */
    public void updateEnquiryInfo(final String enquiryId, final String setState) {
        if (enquiryId != null) {
            RequestParams request = RequestParamBuilder.getRequestParams();
            ParamLine header = new ParamLine("MSM_HEADER");
            header.putExtraParam("CmdType", "FHBX");
            header.putExtraParam("CmdModule", "QUOTE");
            header.putExtraParam("CmdId", "Get");
            header.putExtraParam("ExtraId", "Quoting");
            header.putExtraParam("CmdVer", "100");
            header.putExtraParam("ToKen", " ");
            // Each ParamLine becomes a single request entry, stored under its own key with its
            // name-value pair value.
            request.put(header.getKey(), header.getNameValuePairValue());

            ParamLine param = new ParamLine("MSM_PARAM");
            param.putExtraParam("enquiryId", enquiryId);
            request.put(param.getKey(), param.getNameValuePairValue());

            AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        if (response != null) {
                            // A missing Code or Text throws a JSONException that is only logged,
                            // so the state set in onStart is left as it is.
                            if (response.getInt("Code") == 0) {
                                QuoteDetailInfoTool.this.onSuccessUpdateEnquiry(response, enquiryId);
                            } else {
                                mQuoteBaseActivity.showDialog(response.getString("Text"));
                            }
                        } else {
                            Toast.makeText(mQuoteBaseActivity.getApplicationContext(), "请求数据失败!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // This runs before any response arrives, so the state row shows setState while
                    // the request is in flight.
                    QuoteDetailInfoTool.this.onStartUpdateEnquiry(enquiryId, setState);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.d(TAG, "onFailure: " + content);
                    // Rolls the shown state back to the one held before onStart and asks the user
                    // to retry.
                    QuoteDetailInfoTool.this.onFailureUpdateEnquiry(enquiryId);
                }
            };
            mQuoteBaseActivity.getAsyncHttpClient().post(TAG, mQuoteBaseActivity.getServerURL(), request, handler);
        }
    }

    /**
     * Copied from the enquiry's currentState in initViewWithEnquiryObj. The value "CantInsure"
     * hides prices and discount rates there and in createInsureItemRow.
     */
    String currentState;

    /**
     * Failure path of a refresh: it restores the previous state and shows a retry toast.
     */
    public void onFailureUpdateEnquiry(String enquiryId) {
        Log.d(TAG, "onFailureUpdateEnquiry:" + enquiryId);

        recoverLastState();
        mQuoteBaseActivity.showToast("请求错误，请重试！");
    }

    /**
     * The first call creates the model with "Initing" and "InitError" as its fifth and sixth
     * constructor arguments and ignores State. Later calls push the current state into lastState
     * before setting State, so one recoverLastState undoes exactly one call. For example, current
     * "A" followed by State "B" gives last "A" and current "B", and a failure brings back "A".
     */
    public void onStartUpdateEnquiry(String enquiryId, String State) {
        Log.d(TAG, "onStartUpdateEnquiry:" + enquiryId);

        if (mVehicleEnquiry == null) {
            mVehicleEnquiry = new VehicleEnquiry(enquiryId, "", "", "", "Initing",
                    "InitError", "", "");

        } else {
            mVehicleEnquiry.setLastState(mVehicleEnquiry.getCurrentState());
            mVehicleEnquiry.setCurrentState(State);
        }
        if (mVehicleEnquiry != null) {
            updateEnquiryInfoView(mVehicleEnquiry);
        }
    }

    /**
     * Quote requests reuse the refresh start path, so the same one-step state history applies to
     * them.
     */
    public void onStartRequestQuote(int requestStyle, String enquiryId, String State) {
        Log.d(TAG, "onStartrequestQuote:" + enquiryId);

        onStartUpdateEnquiry(enquiryId, State);
    }

    /**
     * Rolls the state back like onFailureUpdateEnquiry, but puts the server's content text into
     * the toast.
     */
    public void onFailureRequestQuote(int requestStyle, String enquiryId, String content) {
        Log.d(TAG, "onStartrequestQuote:" + enquiryId);

        recoverLastState();
        mQuoteBaseActivity.showToast("请求错误:" + content + ",请重试！");
    }

    /**
     * Applies a fresh enquiry to the whole panel: the car-info line, the application cache under
     * enquiryId, the state row, mEnquiryJSONObj and the price list. If the activity finds no
     * result object, the method returns before any of these, so the cache and mEnquiryJSONObj keep
     * their old values.
     */
    public void UpdateEnquiryView(JSONObject vehicleEnquiryObj, String enquiryId) {
        Log.i(TAG, enquiryId);

        if (vehicleEnquiryObj != null) {
            try {
                JSONObject resultObj = mQuoteBaseActivity.getResultObjectFromVehicle(vehicleEnquiryObj);

                if (resultObj == null) {
                    Log.d(TAG, "resultObj == null");
                    return;
                }

                // 更新车辆信息
                if (resultObj.has("quoteInfo")) {
                    // If quoteInfo or vehicleInfo is not an object, the JSONException goes to the
                    // catch at the end, which skips caching, the state row and the price list.
                    JSONObject quoteInfoObj = resultObj.getJSONObject("quoteInfo");
                    if (quoteInfoObj.has("vehicleInfo")) {
                        StringBuffer sb = new StringBuffer();
                        JSONObject vehicleInfoObj = quoteInfoObj.getJSONObject("vehicleInfo");

                        if (vehicleInfoObj.has("plateNumber")) {
                            sb.append("车牌号:");
                            String plateNumber = vehicleInfoObj.getString("plateNumber");
                            // A plate equal to "{}" counts as empty, giving a line such as "车牌号:
                            // 车主:<owner>". When plateNumber is missing, the plate label is left
                            // out as well.
                            if (!plateNumber.equals("{}")) { // 车牌为空时不显示
                                sb.append(plateNumber);
                            }

                        }
                        sb.append("    车主:");
                        String personName = mQuoteBaseActivity.getValueFromEnquiry(vehicleEnquiryObj,
                                "ownerInfo");
                        // A null owner leaves the owner label with nothing after it.
                        if (personName != null) {
                            sb.append(personName);
                        }
                        TextView carInfo = (TextView) mRootView.findViewById(R.id.tv_car_info);
                        if (carInfo != null) {
                            carInfo.setText(sb.toString());
                        }
                    }
                }
                // 更新推荐保险和保险报价
                AEPApplication aepApplication = ((AEPApplication) mQuoteBaseActivity.getApplication());
                // Stored under enquiryId so that a later initViews or getEnquiryObjPrice with the
                // same id reads this object back.
                aepApplication.putObject(enquiryId, vehicleEnquiryObj);

                // 更新车辆状态信息
                mVehicleEnquiry = mQuoteBaseActivity.getVehicleEnquiryFromVehicle(vehicleEnquiryObj);
                if (mVehicleEnquiry != null) {
                    updateEnquiryInfoView(mVehicleEnquiry);
                }

                // Saved before the price list is rebuilt; the delayed supplier and promotion
                // requests read it when they run.
                mEnquiryJSONObj = vehicleEnquiryObj;
                initViewWithEnquiryObj(vehicleEnquiryObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Swaps lastState back into currentState and redraws, and does nothing while there is no
     * model. Repeated calls keep restoring the same lastState.
     */
    private void recoverLastState() {
        if (mVehicleEnquiry != null) {
            mVehicleEnquiry.setCurrentState(mVehicleEnquiry.getLastState());
            updateEnquiryInfoView(mVehicleEnquiry);
        }
    }

    /**
     * Replaces the contents of l_quote_state with one row built by EnquiryRowFactory from a
     * freshly inflated row layout, with its right arrow hidden. If the layout lacks that
     * container, nothing changes; if the factory returns null, the container is left empty.
     */
    private void updateEnquiryInfoView(VehicleEnquiry vehicleEnquiry) {
        if (vehicleEnquiry != null) {
            ViewGroup parent = (ViewGroup) mRootView.findViewById(R.id.l_quote_state);
            if (parent != null) {

                parent.removeAllViews();

                AbsEnquiryRow row = EnquiryRowFactory
                        .initEnquiryRow(mQuoteBaseActivity, mQuoteBaseActivity.getLayoutInflater().inflate(R.layout.quote_enquiry_row_result, null), vehicleEnquiry);
                if (row != null) {
                    row.setVisiableArrowRight(false);
                    View view = row.getRowView();
                    parent.addView(view);
                }
            }
        }
    }

    /**
     * 获取保价金额(全部保险项目的总价格)
     */
    public static JSONObject getEnquiryObjPrice(QuoteBaseActivity context, String enquirId) throws JSONException {
        // Works without a panel instance: it reads the cached enquiry for enquirId and returns
        // price, bussPrice, trafficPrice and vehicleTax as strings. The result is read in the same
        // two shapes that initViewWithEnquiryObj accepts.
        JSONObject mEnquiryJSONObj = null;
        AEPApplication aepApplication = ((AEPApplication) context.getApplication());
        Object obj = aepApplication.getObject(enquirId);
        if (obj != null && obj instanceof JSONObject) {
            mEnquiryJSONObj = (JSONObject) obj;
        }
        JSONObject jsonObject = new JSONObject();
        String price = null;
        String bussPrice = null;
        String trafficPrice = null;
        String vehicleTax = null;
        JSONObject quoteInfoObj = null;
        JSONObject resultObj = context.getResultObjectFromVehicle(mEnquiryJSONObj);

        // When quoteInfo sits on the result itself, the totals come from that object. Otherwise
        // insureData supplies quoteInfo plus a separate quoteResult that holds the totals. A
        // bussPrice of "{}" becomes "".
        if (resultObj != null && resultObj.has("quoteInfo")) {
            quoteInfoObj = resultObj.getJSONObject("quoteInfo");

            if (resultObj.has("totalPrice")) {
                price = resultObj.getString("totalPrice");
            }
            if (resultObj.has("bussPrice")) {
                bussPrice = resultObj.getString("bussPrice");
                if ("{}".equals(bussPrice)) {
                    bussPrice = "";
                }
            }

        } else if (resultObj != null && resultObj.has("insureData")) {

            JSONObject insureData = resultObj.getJSONObject("insureData");
            // getJSONObject throws a JSONException if insureData lacks quoteInfo or quoteResult,
            // and this method passes it on to the caller.
            quoteInfoObj = insureData.getJSONObject("quoteInfo");

            JSONObject quoteResultObj = insureData.getJSONObject("quoteResult");

            if (quoteResultObj.has("totalPrice")) {
                price = quoteResultObj.getString("totalPrice");
            }
            if (quoteResultObj.has("bussPrice")) {
                bussPrice = quoteResultObj.getString("bussPrice");
                if ("{}".equals(bussPrice)) {
                    bussPrice = "";
                }
            }
        }

        JSONArray insureItemsArray = context.getInsureItemsFromQuoteInfo(quoteInfoObj);

        // Scans every insurance item. The 交强险 price comes from code VehicleCompulsoryIns and the
        // 车船税 price from VehicleTax; a later duplicate overwrites an earlier one.
        for (int i = 0; i < insureItemsArray.length(); i++) {
            JSONObject object = insureItemsArray.optJSONObject(i);
            if ("VehicleCompulsoryIns".equals(object.optString("code"))) {
                trafficPrice = object.optString("price");
            } else if ("VehicleTax".equals(object.optString("code"))) {
                vehicleTax = object.optString("price");
            }
            Log.w(TAG, "@@##insure item :" + object.toString());
        }
        // org.json drops a key whose value is null, so an amount that was not found is absent from
        // the returned object. For example, only totalPrice "1200" and a VehicleTax item priced
        // "300" give {"price":"1200","vehicleTax":"300"}.
        jsonObject.put("price", price);
        jsonObject.put("bussPrice", bussPrice);
        jsonObject.put("trafficPrice", trafficPrice); // 交强险
        jsonObject.put("vehicleTax", vehicleTax); // 车船税
        return jsonObject;
    }

    /**
     * Rebuilds the price list from an enquiry. It reads the totals, the 不计免赔 amount and the
     * discount rates from one of two result shapes and builds a discount summary. It then lays
     * out, in order: the ordinary item rows, the optional 不计免赔 row, the 商业险合计 row, a 2-pixel
     * divider, a container with the 交强险 and 车船税 rows, and the total row. Any exception is only
     * logged, leaving whatever rows were added so far.
     */
    private void initViewWithEnquiryObj(JSONObject jSONObj) {
        String price = "";
        String bussPrice = "";
        String avoidLossAddon = "";
        if (jSONObj != null) {
            try {
                JSONObject resultObj = mQuoteBaseActivity.getResultObjectFromVehicle(jSONObj);

                JSONObject quoteInfoObj = null;
                JSONObject resultObjectUsed = null;
                StringBuffer discountTips = new StringBuffer();
                // optString gives "" for a missing key, so the comparisons below run on a non-null
                // value.
                currentState = jSONObj.optString("currentState");
                if (resultObj != null && resultObj.has("quoteInfo")) {
                    quoteInfoObj = resultObj.getJSONObject("quoteInfo");
                    resultObjectUsed = resultObj;
                    if (resultObj.has("totalPrice")) {
                        price = resultObj.getString("totalPrice");
                    }
                    if (resultObj.has("bussPrice")) {
                        bussPrice = resultObj.getString("bussPrice");
                        if ("{}".equals(bussPrice)) {
                            bussPrice = "";
                        }
                    }
                    // The 不计免赔 amount comes from avoidLossAddon, falling back to "other" when that
                    // key is absent or empty.
                    if (resultObj.has("avoidLossAddon")) {
                        avoidLossAddon = resultObj.getString("avoidLossAddon");
                    }
                    if (avoidLossAddon.length() == 0) {
                        if (resultObj.has("other")) {
                            avoidLossAddon = resultObj.getString("other");
                        }
                    }
                } else if (resultObj.has("insureData")) {
                    JSONObject insureData = resultObj.getJSONObject("insureData");
                    quoteInfoObj = insureData.getJSONObject("quoteInfo");

                    JSONObject quoteResultObj = insureData.getJSONObject("quoteResult");

                    if (quoteResultObj.has("totalPrice")) {
                        price = quoteResultObj.getString("totalPrice");
                    }
                    if (quoteResultObj.has("bussPrice")) {
                        bussPrice = quoteResultObj.getString("bussPrice");
                        if ("{}".equals(bussPrice)) {
                            bussPrice = "";
                        }
                    }
                    if (quoteResultObj.has("avoidLossAddon")) {
                        avoidLossAddon = quoteResultObj.getString("avoidLossAddon");
                    }
                    if (avoidLossAddon.length() == 0) {
                        if (quoteResultObj.has("other")) {
                            avoidLossAddon = quoteResultObj.getString("other");
                        }
                    }
                    // resultObjectUsed points at whichever object held the totals, so the discount
                    // rates and attrs are read from the same place.
                    resultObjectUsed = quoteResultObj;
                }
                if (quoteInfoObj != null) {
                    if (resultObjectUsed != null) {
                        String bussDiscountRate = null;
                        String trafficDiscountRate = null;
                        if (resultObjectUsed.has("bussDiscountRate")) {
                            bussDiscountRate = resultObjectUsed.getString("bussDiscountRate");
                        }
                        if (resultObjectUsed.has("trafficDiscountRate")) {
                            trafficDiscountRate = resultObjectUsed.getString("trafficDiscountRate");
                        }
                        // Builds a line such as "(折扣率--商业险0.85，交强险-  )". A rate is shown only when
                        // it is non-empty, not "{}", parses as a number above 0, and the state is
                        // not "CantInsure". In every other case, including a parse failure, "-" is
                        // written instead.
                        discountTips.append("(");
                        discountTips.append("折扣率--");

                        discountTips.append("商业险");
                        if (TextUtils.isEmpty(bussDiscountRate) == false && bussDiscountRate.equals("{}") == false) {
                            try {
                                if (Float.parseFloat(bussDiscountRate) > 0
                                        && currentState.equals("CantInsure") == false) {
                                    discountTips.append(bussDiscountRate);
                                } else {
                                    discountTips.append("-");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                discountTips.append("-");
                            }
                        } else {
                            discountTips.append("-");
                        }

                        discountTips.append("，交强险");
                        if (TextUtils.isEmpty(trafficDiscountRate) == false && trafficDiscountRate.equals("{}") == false) {
                            try {
                                if (Float.parseFloat(trafficDiscountRate) > 0
                                        && currentState.equals("CantInsure") == false) {
                                    discountTips.append(trafficDiscountRate);
                                } else {
                                    discountTips.append("-");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                discountTips.append("-");
                            }
                        } else {
                            discountTips.append("-");
                        }

                        // attrs may be an array of rows, or an object whose single "row" is taken.
                        // An object without an object-valued row gives an empty array and adds
                        // nothing.
                        if (resultObjectUsed.has("attrs")) {
                            try {
                                JSONArray attrsArray = null;
                                if (resultObjectUsed.get("attrs") instanceof JSONArray) {
                                    attrsArray = resultObjectUsed.getJSONArray("attrs");
                                } else {
                                    attrsArray = new JSONArray();
                                    JSONObject attrsObj = resultObjectUsed.getJSONObject("attrs");
                                    if (attrsObj.has("row") && attrsObj.get("row") instanceof JSONObject) {
                                        attrsArray.put(attrsObj.getJSONObject("row"));
                                    }
                                }
                                if (attrsArray != null) {
                                    for (int i = 0; i < attrsArray.length(); i++) {
                                        JSONObject row = attrsArray.getJSONObject(i);
                                        if (row.has("key")) {
                                            if (row.getString("key").equals("ruleItemFloatPriceRate")) {

                                                // The rate is scaled to a percent and truncated.
                                                // Value "0.125" gives 12.5 and shows "车身价下浮12%",
                                                // "-0.05" shows "车身价上浮5%", and 0 counts as 上浮 0%. A
                                                // non-numeric value ends the attrs loop through the
                                                // catch, keeping the text added before it.
                                                float priceRate = Float.parseFloat(row.getString("value")) * 100;
                                                int priceRateVilid = Math.abs((int) priceRate);
                                                if (priceRate > 0) {
                                                    discountTips.append("    车身价下浮");
                                                } else {
                                                    discountTips.append("    车身价上浮");
                                                }
                                                discountTips.append(priceRateVilid);
                                                discountTips.append("%");
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        discountTips.append("  )");
                    }
                    JSONArray insureItemsArray = mQuoteBaseActivity.getInsureItemsFromQuoteInfo(quoteInfoObj);

                    // extraBus is created first so the 交强险 and 车船税 rows can be collected during
                    // the loop and placed after the 商业险合计 row.
                    ViewGroup parent = (ViewGroup) mRootView.findViewById(R.id.l_price_list);
                    LinearLayout extraBus = addViewGroup();
                    parent.removeAllViews();
                    JSONObject item;

                    int count = 0;
                    // Rows alternate between the two row colours by a counter that advances only
                    // for rows actually created, so items that createInsureItemRow drops do not
                    // break the pattern. For example, rows kept from items 0, 2 and 3 get bg_2,
                    // bg_1 and bg_2.
                    for (int i = 0; i < insureItemsArray.length(); i++) {
                        item = insureItemsArray.getJSONObject(i);
                        View view = createInsureItemRow(item);
                        if (view != null) {
                            if (count % 2 == 0) {
                                view.setBackgroundColor(mQuoteBaseActivity.getResources().getColor(
                                        R.color.quote_row_bg_2));
                            } else {
                                view.setBackgroundColor(mQuoteBaseActivity.getResources().getColor(
                                        R.color.quote_row_bg_1));
                            }
                            count++;
                            if (item.has("name")) {
                                String name = item.getString("name");

                                // Items named exactly 交强险 or 车船税 are held back in extraBus. An
                                // item without a name is coloured and counted but added to neither
                                // container.
                                if ("交强险".equals(name)
                                        || "车船税".equals(name)) {
                                    extraBus.addView(view);
                                } else {
                                    parent.addView(view);
                                }
                            }
                        }
                    }

                    // The 不计免赔 row is added only for a non-empty amount whose whole part is above
                    // 0. Its colour uses the counter after the increment, so after three item rows
                    // (count 3) it is coloured as row 4, with bg_2.
                    if (avoidLossAddon != null && avoidLossAddon.length() > 0) {
                        View avoidLossAddonView =createAvoidTotalItemRow(
                                "商业险附加不计免赔", 
                                "",
                                avoidLossAddon);
                        if(avoidLossAddonView !=null ){
                            count ++;
                            setViewBackground(avoidLossAddonView, count);
                            parent.addView(avoidLossAddonView);
                        }
                    }
                    LayoutInflater inflaterBus = mQuoteBaseActivity.getLayoutInflater();
                    View view_bus = inflaterBus.inflate(R.layout.insure_item_row, null);
                    TextView tv_name_bus = (TextView) view_bus.findViewById(R.id.tv_name);
                    tv_name_bus.setText("商业险合计");
                    TextView tv_price_bus = (TextView) view_bus.findViewById(R.id.tv_price);
                    // For "CantInsure", the 商业险合计 row keeps its name but shows no amount.
                    if (currentState.equals("CantInsure") == false) {
                        tv_price_bus.setText(bussPrice);
                    }
                    view_bus.setBackgroundColor(mQuoteBaseActivity.getResources().getColor(
                            R.color.quote_detail_info_bus));
                    parent.addView(view_bus);

                    View layout_line = addViewGroup();
                    // Width 0 keeps the MATCH_PARENT set by addViewGroup, while the height becomes
                    // 2 pixels, so the empty layout draws as a divider line.
                    layoutParamsFix(layout_line, 0, 2);
                    layout_line.setBackgroundColor(mQuoteBaseActivity.getResources().getColor(
                            R.color.quote_detail_info_line));
                    parent.addView(layout_line);
                    // 加入交强险和车船税
                    parent.addView(extraBus);

                    LayoutInflater inflater = mQuoteBaseActivity.getLayoutInflater();
                    View totalView = inflater.inflate(R.layout.row_insure_item_total_price, null);
                    TextView tv_discount = (TextView) totalView.findViewById(R.id.tv_discount);
                    // discountTips stays empty unless resultObjectUsed was found; when it was
                    // found, the whole bracketed summary is shown.
                    if (discountTips.length() > 0) {
                        tv_discount.setText(discountTips.toString());
                    }
                    TextView tv_price = (TextView) totalView.findViewById(R.id.tv_price);
                    if (currentState.equals("CantInsure") == false) {
                        // For "CantInsure" the total text is left as inflated, as with the 商业险合计
                        // row.
                        tv_price.setText(StringUtils.getBetterStirng(price));
                    }
                    totalView.setBackgroundColor(mQuoteBaseActivity.getResources().getColor(R.color.quote_row_total_bg));
                    parent.addView(totalView);

                    parent.invalidate();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parity rule as the item loop: an even row gets quote_row_bg_2 and an odd row
     * quote_row_bg_1. Null views are ignored.
     */
    private void setViewBackground(View view, int row) {
        if (view != null) {
            if (row % 2 == 0) {
                view.setBackgroundColor(mQuoteBaseActivity.getResources().getColor(
                        R.color.quote_row_bg_2));
            } else {
                view.setBackgroundColor(mQuoteBaseActivity.getResources().getColor(
                        R.color.quote_row_bg_1));
            }
        }
    }
    
    /***
     * 创建"附加保险不计免赔额合计" 对应的schema视图
     * @param name 保险名称
     * @param midValue 中间信息
     * @param rightValue 价格
     */
    private View createAvoidTotalItemRow(String name, String midValue, String rightValue) {
        // Returns null for a null name, for an amount whose whole part is 0 or below (for example
        // "0.6" truncates to 0), or when parsing or inflating throws. An empty or null amount
        // skips the check and still yields a row.
        View view = null;
        try {
            if (name != null) {
                if(rightValue != null && rightValue.length() > 0){
                    int avoidLossInt = (int)Float.parseFloat(rightValue);
                    if(avoidLossInt <= 0){
                        return view;
                    }
                }
                LayoutInflater inflater = mQuoteBaseActivity.getLayoutInflater();
                view = inflater.inflate(R.layout.insure_item_row, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setText(name);
                TextView tv_maxpay = (TextView) view.findViewById(R.id.tv_maxpay);
                if (midValue != null) {
                    tv_maxpay.setText(midValue);
                }
                if (rightValue != null) {
                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                    tv_price.setText(rightValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    /**
     * Builds one price row from an item's name, maxpay, price and code, and all four keys are
     * required: a missing key throws before inflation, so null is returned. Null also comes back
     * for a price below 1 together with a maxpay of 0 or below, and for a non-numeric maxpay or
     * price.
     */
    private View createInsureItemRow(JSONObject jsonobj) {
        View view = null;
        Log.d(TAG, jsonobj.toString());
        try {
            if (jsonobj != null) {
                String name = jsonobj.getString("name");
                String maxpay = jsonobj.getString("maxpay");
                String price = jsonobj.getString("price");
                String code = jsonobj.getString("code");

                LayoutInflater inflater = mQuoteBaseActivity.getLayoutInflater();
                view = inflater.inflate(R.layout.insure_item_row, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setText(name);
                try{
                    float maxpayInt = Float.parseFloat(maxpay);
                    float priceFloat = Float.parseFloat(price);
                    // For example, price "0.5" with maxpay "0" is dropped, but price "0.5" with
                    // maxpay "50000" is kept and shows "0.5".
                    if (priceFloat < 1 && maxpayInt <= 0) {// 价格为0的话，不显示
                        return null;
                    }
                    // Any maxpay up to 1 reads 投保, for example "1" or "0.5"; price "300" with
                    // maxpay "0" therefore shows 投保 and 300.
                    if (maxpayInt == 1f || maxpayInt < 1f) {// 保额为投保或者保额非法输入的话，显示投保
                        maxpay = "投保";
                    }
                    // A price of exactly 0 only reaches this line when maxpay is above 0. Such a
                    // price, and every price under "CantInsure", shows "--".
                    if(priceFloat == 0 || 
                            (currentState != null && currentState.equals("CantInsure"))){
                        price = "--";
                    }
                    
                    // These two named items map maxpay values to labels and override the 投保 set
                    // above for a value of 1: 1 and 2 pick the glass type, and for 倒车镜车灯损坏险 a
                    // value of 3 gives 投保.
                    if(name.equals("玻璃单独破碎险")){
                        if(maxpayInt == 1f){
                            maxpay = "国产玻璃";
                        }else if(maxpayInt == 2f){
                            maxpay = "进口玻璃";
                        }
                    }
                    
                    if(name.equals("倒车镜车灯损坏险")){
                        if(maxpayInt == 1f){
                            maxpay = "国产玻璃";
                        }else if(maxpayInt == 2f){
                            maxpay = "进口玻璃";
                        }else if(maxpayInt == 3f){
                            maxpay = "投保";
                        }
                    }

                    // Matched by code rather than name. A value of 0 gives 险别不投保, which only shows
                    // when the price is at least 1, because a price below 1 with maxpay 0 was
                    // already dropped above.
                    if("AccidentfranchiseCla".equals(code)){
                        if(maxpayInt == 0f){                    
                            maxpay = "险别不投保";
                        }else if(maxpayInt == 1f){
                            maxpay = "事故责任免赔率I";
                        }else if(maxpayInt == 2f){
                            maxpay = "事故责任免赔率II";
                        }else if(maxpayInt == 3f){
                            maxpay = "事故责任免赔率III";
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }
                
                TextView tv_maxpay = (TextView) view.findViewById(R.id.tv_maxpay);
                tv_maxpay.setText(maxpay);

                TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                tv_price.setText((price));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    /**
     * Expects Body.Quote in the response. A vehicleEnquiry there rebuilds the panel, and
     * errors.msg is shown as an error. Anything else, including a missing Body or Quote, shows the
     * generic no-enquiry message.
     */
    public void onSuccessUpdateEnquiry(JSONObject obj, String enquiryId) {
        Log.d(TAG, "onSuccessUpdateEnquiry:" + enquiryId);
        try {
            JSONObject quoteObj = obj.getJSONObject("Body").getJSONObject("Quote");
            if (quoteObj.has("vehicleEnquiry")) {
                JSONObject vehicleEnquiryObj = quoteObj.getJSONObject("vehicleEnquiry");
                UpdateEnquiryView(vehicleEnquiryObj, enquiryId);
            } else if (quoteObj.has("errors")) {

                String msg = quoteObj.getJSONObject("errors").getString("msg");
                mQuoteBaseActivity.showError(msg);
            } else {
                mQuoteBaseActivity.showError("没有对应的询价信息！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mQuoteBaseActivity.showError("没有对应的询价信息！");
        }
    }
    

    /**
     * Requests the provider's custom items using providerId from the enquiry; without that key
     * getString throws, the catch swallows it, and nothing is sent. A Code 0 response passes
     * Body.Result to onSuccessRequestSupplierInfo; any other code shows the server's Text in a
     * dialog.
     */
    private void requestSupplierInfo() {
        if (mEnquiryJSONObj != null) {
            try {
                String providerId = mEnquiryJSONObj.getString("providerId");

                RequestParams request = RequestParamBuilder.getRequestParams();
                ParamLine header = new ParamLine("MSM_HEADER");
                header.putExtraParam("CmdType", "FHBX");
                header.putExtraParam("CmdModule", "PROVIDER");
                header.putExtraParam("CmdId", "CustomItems");
                header.putExtraParam("CmdVer", "100");
                header.putExtraParam("ToKen", "test");
                request.put(header.getKey(), header.getNameValuePairValue());

                ParamLine param = new ParamLine("MSM_PARAM");
                param.putExtraParam("providerId", providerId);
                Log.i(TAG, param.getXMLValue());
                request.put(param.getKey(), param.getNameValuePairValue());

                AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            if (response != null) {
                                if (response.getInt("Code") == 0) {
                                    QuoteDetailInfoTool.this.onSuccessRequestSupplierInfo(response.getJSONObject(
                                            "Body").getJSONObject("Result"));
                                } else {
                                    mQuoteBaseActivity.showDialog(response.getString("Text"));
                                }
                            } else {
                                mQuoteBaseActivity.showToast("请求数据失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Cleared when the request ends, whether it succeeded or failed, undoing
                        // the flag that switchPage sets.
                        mIsLoadSuppliersInfo = false;
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mSuppliersInfo = null;
                    }
                };
                mQuoteBaseActivity.getAsyncHttpClient().post(TAG, mQuoteBaseActivity.getServerURL(), request, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    
    /**
     * Returns the value of the first attrs row whose key equals VehicleEnquiry.PROMOTION_ID. It
     * returns null when attrs or row is absent, when no key matches, or when anything throws. row
     * may be one object, which is wrapped in a one-element array, or an array.
     */
    private String getPromotionIds(JSONObject enquiryJSONObj) {
        String VALUE_PROMOTION_ID = VehicleEnquiry.PROMOTION_ID;
        try {
            if (enquiryJSONObj.has("attrs")) {
                JSONObject attrObj = enquiryJSONObj.getJSONObject("attrs");
                if (attrObj.has("row")) {
                    JSONArray attrRows;
                    if (attrObj.get("row") instanceof JSONArray) {
                        attrRows = attrObj.getJSONArray("row");
                    } else {
                        attrRows = new JSONArray();
                        attrRows.put(attrObj.getJSONObject("row"));
                    }
                    for (int i = 0; i < attrRows.length(); i++) {
                        // Every row needs both key and value; a row missing either throws, which
                        // ends the search with null even if a later row would match.
                        String key = attrRows.getJSONObject(i).getString("key");
                        String value = attrRows.getJSONObject(i).getString("value");
                        if (key.equals(VALUE_PROMOTION_ID)) {
                            return value;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Written by the promotion response handler and read by the promotion tab's click handler.
     */
    ArrayList<PromotionInfo> promotions = new ArrayList<PromotionInfo>();

    /**
     * Sends a Promotion request only when the enquiry carries a non-empty promotion id, which is
     * passed as "ids". The Body.Success.result array in the response is flattened: each entry's
     * tags, whether one object or an array, add one PromotionInfo per tag.
     */
    private void requestPromotionInfo() {
        if (mEnquiryJSONObj != null) {
            try {
                String promotionId = getPromotionIds(mEnquiryJSONObj);
                if (promotionId != null && promotionId.length() > 0) {
                    RequestParams request = RequestParamBuilder.getRequestParams();
                    ParamLine header = new ParamLine("MSM_HEADER");
                    header.putExtraParam("CmdType", "FHBX");
                    header.putExtraParam("CmdModule", "PROVIDER");
                    header.putExtraParam("CmdId", "Promotion");
                    header.putExtraParam("CmdVer", "100");
                    header.putExtraParam("ToKen", "test");
                    request.put(header.getKey(), header.getNameValuePairValue());

                    ParamLine param = new ParamLine("MSM_PARAM");
                    param.putExtraParam("ids", promotionId);
                    Log.i(TAG, param.getXMLValue());
                    request.put(param.getKey(), param.getNameValuePairValue());

                    AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            try {
                                if (response != null) {
                                    JSONObject proObj = response.getJSONObject("Body").getJSONObject("Success");
                                    // A result that is missing or null leaves promotions as the
                                    // previous response left it.
                                    if (!proObj.isNull("result")) {
                                        JSONArray resultObjs = proObj.getJSONArray("result");

                                        // The list is cleared once before the result entries, so
                                        // the tags of every result are kept.
                                        promotions.clear();
                                        for (int i = 0; i < resultObjs.length(); i++) {
                                            JSONObject resultObj = resultObjs.getJSONObject(i);
                                            JSONArray promotionArray = new JSONArray();

                                            // A tags value that is neither an object nor an array
                                            // gives the entry no tags. A missing tags key throws,
                                            // and the catch keeps the tags collected so far.
                                            Object o = resultObj.get("tags");
                                            if (o instanceof JSONObject) {
                                                promotionArray.put(o);
                                            } else if (o instanceof JSONArray) {
                                                promotionArray = (JSONArray) o;
                                            }
                                            
                                            PromotionInfo tag;
                                            // Every tag needs both tagName and tagDetail; a
                                            // missing one throws and ends parsing at that tag.
                                            for (int prom = 0; prom < promotionArray.length(); prom++) {
                                                String tagName = promotionArray.getJSONObject(prom)
                                                        .getString("tagName");
                                                String tagDetail = promotionArray.getJSONObject(prom).getString(
                                                        "tagDetail");
     
                                                tag = new PromotionInfo();
                                                // tag receives the tag's tagDetail and detail
                                                // receives its tagName; the promotion click handler
                                                // passes them on in that order.
                                                tag.setTag(tagDetail);
                                                tag.setDetail(tagName);
                                                promotions.add(tag);
                                            }
                                        }
                                    }
                                } else {
                                    // A null response shows the failure toast but leaves
                                    // promotions unchanged.
                                    mQuoteBaseActivity.showToast("请求数据失败!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Same flag reset as in the supplier request, so whichever request
                            // finishes first clears it.
                            mIsLoadSuppliersInfo = false;
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            mSuppliersInfo = null;
                        }
                    };
                    mQuoteBaseActivity.getAsyncHttpClient().post(TAG, mQuoteBaseActivity.getServerURL(), request,
                            handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 投保优惠
    class PromotionInfo {
        /**
         * Holds one promotion entry for display; as a non-static inner class, each instance keeps
         * a reference to its enclosing tool.
         */
        String tag;
        String detail;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
    
    /**
     * Creates an empty vertical LinearLayout on the application context with MATCH_PARENT width
     * and WRAP_CONTENT height; layoutParamsFix later edits the params set here.
     */
    public LinearLayout addViewGroup() {
        LinearLayout view = null;
        view = new LinearLayout(mQuoteBaseActivity.getApplicationContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setOrientation(LinearLayout.VERTICAL);
        return view;
    }

    /**
     * A width or height of 0 means keep the current value, so 0 itself cannot be set through this
     * method. The view must already have layout params, and the values go straight into them in
     * pixels.
     */
    public void layoutParamsFix(View v, int width, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (width != 0)
            lp.width = width;
        if (height != 0)
            lp.height = height;
        v.setLayoutParams(lp);
    }
}
