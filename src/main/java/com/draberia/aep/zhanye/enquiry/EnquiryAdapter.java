/*
 * Feeds the enquiry list screen. It holds a list of VehicleEnquiry items and re-sorts that list by
 * total price every time notifyDataSetChanged runs. Each row is built by EnquiryRowFactory from
 * the item's current state. The mutators change data or sort mode and then call
 * notifyDataSetChanged, so every change reorders the list before the view redraws. Drawing a row
 * also writes a per-enquiry "muddy" flag to ZZBConfig preferences, and the static quoting list is
 * shared by all adapter instances.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 询价列表页面的Adapter
 */
public class EnquiryAdapter extends BaseAdapter {
    /**
     * Sort modes for mType. The comparator only tests for TYPE_ASC, so any other value, not just
     * TYPE_DES, sorts by descending price.
     */
    public static final int TYPE_ASC = 0;
    public static final int TYPE_DES = 1;
    /**
     * Holds the caller's list itself rather than a copy, so sorting and set calls here reorder and
     * change the caller's list too.
     */
    List<VehicleEnquiry> mDataList;
    private Context mContext;
    int mType = TYPE_ASC;
    /** 报价中的询价单列表 */
    static List<VehicleEnquiry> currentQuoteingList = new ArrayList<VehicleEnquiry>();

    public EnquiryAdapter(Context context, LinkedList<VehicleEnquiry> list) {
        this.mDataList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, and every notifyDataSetChanged re-sorts the list, so the item
        // behind a given id can change between refreshes.
        return position;
    }

    /**
     * pos indexes the current sorted order. After the state change the list is re-sorted, so the
     * same enquiry may then sit at another index.
     */
    public void refresh(int pos, String state) {
        mDataList.get(pos).setCurrentState(state);
        notifyDataSetChanged();
    }

    public void setSort(int type) {
        this.mType = type;
        notifyDataSetChanged();
    }

    /**
     * Sorts mDataList in place by parsed total price. A quote competes on its real price only in
     * state CalcSuccess, QuoteSuccess, Insurable or VerifySuccess; otherwise it gets a
     * placeholder. Ascending example: A "120" CalcSuccess, B "90" Quoting and C "" give 120,
     * Float.MAX_VALUE and Float.MAX_VALUE, so A comes first and B and C tie after it.
     */
    private void sort() {

        Collections.sort(mDataList, new Comparator<VehicleEnquiry>() {

            @Override
            public int compare(VehicleEnquiry va, VehicleEnquiry vb) {
                String sa = va.getTotalPrice();
                String sb = vb.getTotalPrice();

                final String STATE_a = va.getCurrentState();
                final String STATE_b = vb.getCurrentState();
                Log.w("Sort", "@@##sort:" + va.getCompanyName() + " " + va.getTotalPrice() + " " + vb.getCompanyName()
                        + " " + vb.getTotalPrice());
                float fa = 0.0f;
                float fb = 0.0f;
                if (mType == TYPE_ASC) {
                    if (TextUtils.isEmpty(sa)) {
                        // 价格为空时 显示在最后
                        sa = Float.MAX_VALUE + "";
                    } else {
                        if (!("CalcSuccess".equals(STATE_a) || "QuoteSuccess".equals(STATE_a)
                                || "Insurable".equals(STATE_a) || "VerifySuccess".equals(STATE_a))) {
                            sa = Float.MAX_VALUE + "";
                        }
                    }

                    if (TextUtils.isEmpty(sb)) {
                        sb = Float.MAX_VALUE + "";
                    } else {
                        if (!("CalcSuccess".equals(STATE_b) || "QuoteSuccess".equals(STATE_b)
                                || "Insurable".equals(STATE_b) || "VerifySuccess".equals(STATE_b))) {
                            sb = Float.MAX_VALUE + "";
                        }
                    }
                } else {
                    // Descending mode ranks rows without a usable price lowest. An empty price
                    // becomes Float.MIN_VALUE, the smallest positive float, and a priced row in
                    // another state becomes 1.0. Example: A "120" Insurable, B "90" Quoting and C
                    // "" give 120, 1.0 and about 1.4E-45, so the order is A, B, C.
                    if (TextUtils.isEmpty(sa)) {
                        sa = Float.MIN_VALUE + "";
                    } else {
                        if (!("CalcSuccess".equals(STATE_a) || "QuoteSuccess".equals(STATE_a)
                                || "Insurable".equals(STATE_a) || "VerifySuccess".equals(STATE_a))) {
                            sa = 1.0 + "";
                        }
                    }

                    if (TextUtils.isEmpty(sb)) {
                        sb = Float.MIN_VALUE + "";
                    } else {
                        if (!("CalcSuccess".equals(STATE_b) || "QuoteSuccess".equals(STATE_b)
                                || "Insurable".equals(STATE_b) || "VerifySuccess".equals(STATE_b))) {
                            sb = 1.0 + "";
                        }
                    }
                }

                // If parsing sa throws, fa and fb both stay 0.0. If only sb fails, fa keeps its
                // parsed value and fb is 0.0.
                try {
                    fa = Float.parseFloat(sa);
                    fb = Float.parseFloat(sb);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mType == TYPE_ASC) {
                    // Equal prices compare as 0, so the sort keeps their existing relative order.
                    return Float.compare(fa, fb);
                } else {
                    return Float.compare(fb, fa);
                }
            }
        });

    }

    @Override
    public void notifyDataSetChanged() {
        sort();
        super.notifyDataSetChanged();
    }

    /**
     * Matches ids case-insensitively and updates only the first match. An unknown id leaves the
     * list untouched and triggers no redraw. Every item needs a non-null enquiry id, because
     * equalsIgnoreCase is called on it.
     */
    public void updateState(String id, String state) {
        for (int i = 0; i < mDataList.size(); i++) {
            VehicleEnquiry _e = mDataList.get(i);
            if (_e.getEnquiryId().equalsIgnoreCase(id)) {
                // 变更之前先保留当前的状态，作为恢复到上个状态的依据
                _e.setLastState(_e.getCurrentState());
                _e.setCurrentState(state);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Restores one step only. After one call the current and last states are equal, so a second
     * call without an updateState in between changes nothing.
     */
    public void updateToLastState(String id) {
        for (int i = 0; i < mDataList.size(); i++) {
            VehicleEnquiry _e = mDataList.get(i);
            if (_e.getEnquiryId().equalsIgnoreCase(id)) {
                _e.setCurrentState(_e.getLastState());
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces the whole matching object, so the last state that updateToLastState restores now
     * comes from the new object.
     */
    public void updateEnquiry(String EnquiryID, VehicleEnquiry enquiry) {
        for (int i = 0; i < mDataList.size(); i++) {
            Log.d("@@@", "updateEnquiry  " + EnquiryID);
            VehicleEnquiry _e = mDataList.get(i);
            if (_e.getEnquiryId().equalsIgnoreCase(EnquiryID)) {
                Log.d("@@@", "找到了  " + enquiry.getCurrentState());
                mDataList.set(i, enquiry);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public int getQuotingCount() {
        return currentQuoteingList.size();
    }

    public void clearQuotingList() {
        currentQuoteingList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View enquiryRowView;
        // Runs on every row draw, so the muddy preference is rewritten whenever a row is shown or
        // the list refreshes.
        VehicleEnquiry _enquiry = markCanChange(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        enquiryRowView = inflater.inflate(R.layout.quote_enquiry_row_result, null);
        EnquiryRowFactory.initEnquiryRow(mContext, enquiryRowView, _enquiry);
        return enquiryRowView;
    }

    /**
     * 按询价单当前状态记录"muddy"标记：报价中、核验中、核验成功时为false，其余为true
     * 
     * @param position
     * @return 对应位置的询价单
     */
    private VehicleEnquiry markCanChange(int position) {
        // Stores "true" or "false" under "muddy" plus the enquiry id. The state test here is
        // case-sensitive, so "quoting" in lowercase gets "true" here even though EnquiryRowFactory
        // still draws it as a QuotingRow.
        VehicleEnquiry _enquiry = mDataList.get(position);
        ZZBConfig _preConfig = ZZBConfig.getInstance();
        if ("Quoting".equals(_enquiry.getCurrentState()) || "Verifying".equals(_enquiry.getCurrentState())
                ||"VerifySuccess".equals(_enquiry.getCurrentState())) {
            Log.w("EnquiryAdapter", "@@##EnquiryAdapter muddy false:" + _enquiry.getEnquiryId());

            _preConfig.putToPreference("muddy" + _enquiry.getEnquiryId(), "false");
        } else {
            _preConfig.putToPreference("muddy" + _enquiry.getEnquiryId(), "true");
            Log.w("EnquiryAdapter", "@@##EnquiryAdapter muddy true:" + _enquiry.getEnquiryId());
        }
        if (_enquiry != null && "Quoting".equalsIgnoreCase(_enquiry.getCurrentState())) {
        }
        return _enquiry;

    }

}
