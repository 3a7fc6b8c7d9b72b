/*
 * Shows a label, a progress bar and a spinner from which one business office is chosen. Office
 * data arrives either through setBos followed by init, or as a server response handed to
 * parseOrgUnitList. Both paths end in show, which fills the spinner and reselects the office whose
 * id equals currentValue. setCurrentValue belongs before the data is loaded, since a later call
 * only stores the id until show runs again. During a request, the progress bar is visible from its
 * start until it finishes or fails.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.insforms.InsCompoment;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单网点选择控件 首先调用setProviderId方法设置保险公司id，如需要添加label提示，需调用setLabel方法，单网点spinner列表显示在label后
 * 调用init方法，如果data不为空，直接显示列表
 * 
 */
public class SpinnerOrgUnitView extends InsCompoment {

    /**
     * Log tag built from the fully qualified class name.
     */
    private final String TAG = SpinnerOrgUnitView.class.getName();

    private LinearLayout mParent;

    private TextView mLabel;

    private ProgressBar mProgress;

    private Spinner mSpinner;

    /**
     * Starts empty rather than null; setBos can still set it to null, and the readers below check
     * for that.
     */
    private List<BusinessOffice> bos = new ArrayList<BusinessOffice>();
    
    private String providerId;

    private Context mContext;
    /**
     * Office id to select once data is shown; setSelectValue matches it against
     * BusinessOffice.getId.
     */
    private String currentValue;

    /**
     * Makes only the super call: no layout is inflated and mContext stays null, so the spinner,
     * label and progress bar are unset when the view is built this way.
     */
    public SpinnerOrgUnitView(Context context) {
        super(context);
    }

    public SpinnerOrgUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        /*
         * 单网点选择控件 用到的空间包括，TextView，Spinner，ProgressBar
         */
        mParent = (LinearLayout) mInflater.inflate(R.layout.common_org_unit, this);
        mLabel = (TextView) mParent.findViewById(R.id.tv_common_org_unit);
        mSpinner = (Spinner) mParent.findViewById(R.id.sp_common_org_unit);
        mProgress = (ProgressBar) mParent.findViewById(R.id.pb_common_org_unit);
    }

    /**
     * 设置保险公司id
     * 
     * @param providerId
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * 设置单网点spinner的label提示
     * 
     * @param title
     */
    public void setLabel(String title) {
        if (mLabel != null && title != null) {
            mLabel.setText(title);
        }
    }

    /**
     * 初始化单网点选择控件，如果data不为空，直接显示列表
     */
    public void init() {
        // Shows the list straight away when bos already holds offices; with an empty or null list
        // nothing is shown.
        if (bos != null && bos.size() > 0) {
            show();
        } else if(!TextUtils.isEmpty(providerId)){
        }
    }

    /**
     * 从服务器端获取单网点列表数据
     * 
     * @param providerId
     */
    private void requestOrgData(String providerId) {
        // A null id skips the request. The context is cast to AEPActivity here and to BaseActivity
        // for the call below, and any exception while building or sending the request is printed
        // and swallowed.
        if (providerId != null) {
            try {
                SharedPreferences pre = ((AEPActivity) mContext).getAEPSharedPreferences();
                // jobId and businessOffice are read from getAEPSharedPreferences and default to
                // empty strings when absent.
                String jobId = pre.getString("jobId", "");
                String businessOffice = pre.getString("businessOffice", "");
                AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response != null) {
                                // Code 0 is treated as success, and the office list is read from
                                // Body.Result. Any other code shows the server's Text in a dialog,
                                // and a null response shows a toast. A JSONException from a
                                // missing key is printed and the spinner is left as it was.
                                if (response.getInt("Code") == 0) {
                                    parseOrgUnitList(response.getJSONObject("Body").getJSONObject("Result"));
                                } else {
                                    ((AEPActivity) mContext).showDialog(response.getString("Text"));
                                }
                            } else {
                                ((AEPActivity) mContext).showToast("请求数据失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both onFinish and onFailure hide the bar, so it is cleared whichever of
                        // them the handler calls.
                        if (mProgress != null) {
                            if (mProgress.getVisibility() == View.VISIBLE) {
                                mProgress.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (mProgress != null) {
                            mProgress.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String arg1) {
                        if (mProgress != null) {
                            if (mProgress.getVisibility() == View.VISIBLE) {
                                mProgress.setVisibility(View.GONE);
                            }
                        }
                    }
                };
                ProviderRequest.getInstance().Locations((BaseActivity) mContext, handler, providerId, businessOffice, jobId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析从服务器端获得的json串，解析出网点列表数据
     * 
     * @param response
     */
    public void parseOrgUnitList(JSONObject response) {
        if (response != null) {
            Log.d(TAG, "解析Json数据，获得出单网点列表数据" + response.toString());

            // 从获得的json串中解析出数据，存入集合
            JSONArray resultArray = null;
            try {
                // The result key may hold an array or a single object; a lone object is wrapped in
                // a one-element array so both shapes parse the same way, and a single result
                // object yields a list of one office. Without the key, bos keeps its old value and
                // nothing is redrawn.
                if (response.has("result")) {
                    if (response.get("result") instanceof JSONArray) {
                        resultArray = response.getJSONArray("result");
                    } else {
                        JSONObject obj = response.getJSONObject("result");
                        resultArray = new JSONArray();
                        resultArray.put(obj);
                    }
                }
                if (resultArray != null) {
                    // fastjson maps each array element onto BusinessOffice, and the new list
                    // replaces bos before it is shown.
                    bos = com.alibaba.fastjson.JSONArray.parseArray(resultArray.toString(), BusinessOffice.class);
                    show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void show() {
        fillSpinner(bos);
        // Passing null for the TextView means only the selection changes here; no address text is
        // written.
        setSelectValue(currentValue,null);
    }

    /**
     * 设置单网点spinner的OnItemSelectedListener
     * 
     * @param listener
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        if (mSpinner != null && listener != null) {
            mSpinner.setOnItemSelectedListener(listener);
        }
    }

    /**
     * 根据传入的网点列表数据，填充单网点spinner控件
     * 
     * @param bos
     */
    private void fillSpinner(List<BusinessOffice> bos) {
        // An empty or null list leaves the spinner's current adapter in place. ArrayAdapter
        // displays each BusinessOffice through its toString.
        if (bos != null && bos.size() > 0) {
            ArrayAdapter<BusinessOffice> adapter = new ArrayAdapter<BusinessOffice>(mContext,
                    android.R.layout.simple_spinner_item, bos);
            mSpinner.setAdapter(adapter);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * 单网点spinner的GET方法
     * 
     * @return
     */
    public Spinner getSp() {
        return mSpinner;
    }

    /**
     * 获取网点信息列表数据
     * 
     * @return
     */
    public List<BusinessOffice> getBos() {
        return bos;
    }

    /**
     * 设置网点信息列表数据
     * 
     * @param bos
     */
    public void setBos(List<BusinessOffice> bos) {
        // Does not refresh the spinner; call init afterwards to show the new list.
        this.bos = bos;
    }

    /**
     * 获取单网点spinner中选中的选项对象
     * 
     * @return
     */
    public Object getSelectItem() {
        // Returns null when the spinner has no adapter or nothing selected.
        return mSpinner.getSelectedItem();
    }

    /**
     * 设置单网点spinner中选中的选项
     * 
     * @param position
     */
    public void setSelection(int position) {
        if (mSpinner != null) {
            // Positions outside 0 to count-1 are ignored rather than passed on: with three
            // offices, 3 or -1 leaves the selection as it is.
            if (position >= 0 && position < mSpinner.getCount()) {
                mSpinner.setSelection(position);
            }
        }
    }

    /**
     * 设置单网点spinner中选中的选项
     * 
     * @param position
     * @param animate
     */
    public void setSelection(int position, boolean animate) {
        if (mSpinner != null) {
            if (position >= 0 && position < mSpinner.getCount()) {
                mSpinner.setSelection(position, animate);
            }
        }
    }

    /**
     * 设置单网点spinner的tag
     * 
     * @param obj
     */
    public void setTag(Object obj) {
        // Overrides View.setTag so the tag is placed on the inner spinner rather than on this
        // view.
        if (mSpinner != null) {
            mSpinner.setTag(obj);
        }
    }

    /*
     * 将网点信息列表中对象的网点编号取出存入集合中
     */
    private List<String> getBusinessOfficeIds(List<BusinessOffice> bos) {
        // Ids are collected in list order, so an index into the returned list is also an index
        // into bos and into the spinner.
        List<String> values = new ArrayList<String>();
        if (bos != null) {
            if (bos.size() > 0) {
                for (BusinessOffice bo : bos) {
                    values.add(bo.getId());
                }
            }
        }
        return values;
    }

    public void setCurrentValue(String value) {
        // Only stored; it takes effect the next time show runs.
        currentValue = value;
    }

    /*
     * 设置单网点spinner选中的选项及地址栏的文字
     */
    public void setSelectValue(String value, TextView addressTxt) {
        // Example: ids A, B and C with value B give index 1. The second office's address is then
        // written to addressTxt when one is given, and the spinner moves to position 1. A value
        // that matches no id changes nothing.
        List<String> ids = getBusinessOfficeIds(bos);
        int i = ids.indexOf(value);
        if (i != -1) {
            if (addressTxt != null) {
                addressTxt.setText(bos.get(i).getAddress());
            }
            setSelection(i);
        }
    }
}
