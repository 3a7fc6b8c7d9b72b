/*
 * Shows a table of insurance items with their summed premium, taking the items either from a JSON
 * string passed in the intent (the VIEW_ISUSED mode, with OK and "不使用" buttons) or from a server
 * quote looked up by multiQuoteId (the VIEW_RESULT mode, with only a close button). initView picks
 * the mode, and both paths end in initInsureConfig, which parses the items, totals their prices
 * and adds one row per item through addItemView. addItemView also records the vehicle damage
 * amount in vehicleDemagePrice. onClick then hands the caller a result with a close type, the
 * original items string and that amount.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.Attrs;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.Row;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看上年险种
 */
public class ViewInsureConfigActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ViewInsureConfigActivity.class.getSimpleName();
    /**
     * Intent extra keys shared with the caller: the first two are read on entry, and the first,
     * third and fourth are written into the result.
     */
    public static final String KEY_INSUREITEMS = "key_insure_items";
    public static final String KEY_VIEW_TYPE = "view_type";
    public static final String KEY_CLOSE_TYPE = "key_close_type";
    public static final String KEY_VehicleDemagePrice = "key_vehicleDemagePrice";
    public static final int CLOSE = 2;
    /**
     * USED and NO_USED are the values onClick puts under KEY_CLOSE_TYPE.
     */
    public static final int USED = 0;
    public static final int NO_USED = 1;

    /**
     * Travels as a Serializable extra under KEY_VIEW_TYPE; only its int value is kept and compared
     * afterwards.
     */
    public static enum ViewType {
        VIEW_ISUSED(0), VIEW_RESULT(1);
        private int value = 0;

        private ViewType(int value) {
            this.value = value;
        }
    }

    TextView mTotalTv;
    TableLayout mContent;
    Button mOkBtn;
    Button mCancleBtn;
    /**
     * Holds ViewType.value, not the enum, so onClick can compare it with the constants' values.
     */
    int mViewType;
    /**
     * Set only in VIEW_ISUSED mode; it stays null in VIEW_RESULT mode.
     */
    String mEnsureItemsString;    /* 险种配置信息*/
    /**
     * Filled by addItemView from a VehicleDemageIns row and stays null when no such row exists.
     */
    String vehicleDemagePrice;   /*车损险保额*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_insure_config);
        initView();

    }

    private void initView() {
        //title
        initHeadInfo();

        mTotalTv = (TextView) findViewById(R.id.tv_total_price);
        mContent = (TableLayout) findViewById(R.id.table_content);
        mOkBtn = (Button) findViewById(R.id.btn_ok);
        mOkBtn.setOnClickListener(this);
        mCancleBtn = (Button) findViewById(R.id.btn_cancel);
        mCancleBtn.setOnClickListener(this);

        // The caller must supply a ViewType here; no default mode is applied.
        ViewType viewType = (ViewType) getIntent().getSerializableExtra(KEY_VIEW_TYPE);
        mViewType = viewType.value;
        Log.w(TAG, "@@##view type is " + viewType.value);
        if (mViewType == ViewType.VIEW_ISUSED.value) {
            mOkBtn.setVisibility(View.VISIBLE);
            mCancleBtn.setVisibility(View.VISIBLE);
            mCancleBtn.setText("不使用");

            mEnsureItemsString = getIntent().getStringExtra(KEY_INSUREITEMS);
            initInsureConfig(mEnsureItemsString);

        } else if (mViewType == ViewType.VIEW_RESULT.value) {
            mOkBtn.setVisibility(View.GONE);
            mCancleBtn.setVisibility(View.VISIBLE);
            mCancleBtn.setText("关闭");
            String mulquoteId = getIntent().getStringExtra("multiQuoteId");

            getInsureInfo(mulquoteId);
        }

    }


    /**
     * Empty or null input adds nothing. Each price has its commas removed before it is summed, so
     * "1,234.50" and "300" total 1534.50. A price that fails to parse is left out of the total,
     * but its row is still added. A failure to parse the array leaves both the table and the total
     * untouched.
     */
    private void initInsureConfig(String insureConfig) {
        if (!TextUtils.isEmpty(insureConfig)) {
            try {
                List<InsureConfig.EnsureItem> ensureItems = JSONArray.parseArray(insureConfig, InsureConfig.EnsureItem.class);
                // BigDecimal keeps the sum exact, so no binary rounding shows in the displayed
                // total.
                BigDecimal totalPrice = new BigDecimal(0);
                for (InsureConfig.EnsureItem item : ensureItems) {
                    try {
                        String priceStr = item.getPrice().replace(",", "");
                        BigDecimal price = new BigDecimal(priceStr);
                        totalPrice = totalPrice.add(price);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    addItemView(item);
                }
                // toString uses the largest scale among the added prices, so the example total
                // prints as 1534.50.
                mTotalTv.setText("保费总计:" + totalPrice.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化标题内容
     */
    private void initHeadInfo() {
        HeaderFragment mHeader = (HeaderFragment) this.getFragmentManager()
                .findFragmentById(R.id.fm_header_fragment);
        mHeader.setTitle("上年险种");
        mHeader.setHeaderInfo(this);
    }


    private void addItemView(InsureConfig.EnsureItem item) {

        View itemView = LayoutInflater.from(this).inflate(R.layout.layout_insure_config_item, null);
        TextView title = (TextView) itemView.findViewById(R.id.tv_insure_name);
        TextView maxpay = (TextView) itemView.findViewById(R.id.tv_maxpay);
        TextView price = (TextView) itemView.findViewById(R.id.tv_price);

        title.setText(item.getName());
        maxpay.setText(item.getMaxpay());
        String code = item.getCode();

        // For glass cover the maxpay field holds a number: 1 shows a domestic-glass label and 2 an
        // imported-glass label. Any other number keeps the raw text, and non-numeric text is
        // caught and also keeps the raw text.
        if ("GlassIns".equals(code)) {
            try {
                float value = Float.parseFloat(item.getMaxpay());
                if (value == 1) {
                    maxpay.setText("国产玻璃");
                } else if (value == 2) {
                    maxpay.setText("进口玻璃");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code.startsWith("Ncf")) {
            try {
                float value = Float.parseFloat(item.getMaxpay());
                if (value == 1) {
                    maxpay.setText("投保");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("VehicleDemageIns".equals(code)) {
            vehicleDemagePrice = item.getMaxpay();
        }

        price.setText(item.getPrice());
        // Rows are appended in the order of the JSON array.
        mContent.addView(itemView);
    }


    /**
     * The waiting dialog opens in onStart and closes in onFinish, or directly in onFailure. On
     * success, the item list is taken from the quote's attribute row
     * "other.cloudSearch.lastInsureConfig" and rendered through initInsureConfig, the same path as
     * local mode.
     */
    public void getInsureInfo(final String multiQuoteId) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(final JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        // A Code of 0 means success; any other code shows the server's Text in a
                        // dialog.
                        if (response.getInt("Code") == 0) {
                            JSONObject body = response.getJSONObject("Body");
                            // When QuoteInfo or its attrs are missing, the table simply stays
                            // empty and no message is shown.
                            if (body.has("QuoteInfo")) {
                                JSONObject quoteInfo = body.getJSONObject("QuoteInfo").getJSONObject("quoteInfo");
                                // The org.json object is passed through fixQuoteInfo before it is
                                // handed to fastjson for bean mapping.
                                JSONArrayFixedUtils.fixQuoteInfo(quoteInfo);
                                //说明：JSONObject使用Alibaba中的。
                                MultiQuoteInfo quoteInfo1 = com.alibaba.fastjson.JSONObject.parseObject(quoteInfo.toString(), MultiQuoteInfo.class);
                                if (quoteInfo1.getAttrs() != null) {
                                    Attrs attrs = quoteInfo1.getAttrs();
                                    //List<Row>:含有多个Row
                                    List<Row> rows = attrs.getRow();
                                    //上次的险种配置
                                    Row row = getRow(rows, "other.cloudSearch.lastInsureConfig");
                                    if (row != null) {
                                        String Insurelist = row.getValue();

                                        initInsureConfig(Insurelist);
                                    } else {
                                        // With no saved item list the dialog's button closes the
                                        // screen, so the user never sees an empty table.
                                        showListenerDialog("暂无上年险种数据", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }
                        } else
                            showDialog(response.getString("Text"));
                    } else {
                        showToast("请求数据失败了!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请求数据失败了!");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在获取信息", "正在获取信息中......", TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dismissWaitingDialog();
                showDialog(content);
            }
        };
        MultiQuoteRequest.getMultiQuoteRequest().quoteInfo(this, handler, multiQuoteId);
    }


    /**
     * Linear search that returns the first row whose key matches, so on duplicate keys the
     * earliest wins. It returns null for an empty list, a null key, no match or any exception
     * during the scan.
     */
    public Row getRow(List<Row> data, String key) {
        if (!data.isEmpty() && key != null) {
            try {
                for (int i = 0; i < data.size(); i++) {
                    if (key.equals(data.get(i).getKey())) {
                        return data.get(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reachable only in VIEW_ISUSED mode, because the OK button is hidden otherwise.
            case R.id.btn_ok:
                Intent okIntent = new Intent();
                okIntent.putExtra(KEY_CLOSE_TYPE, USED);
                okIntent.putExtra(KEY_INSUREITEMS, mEnsureItemsString);
                okIntent.putExtra(KEY_VehicleDemagePrice, vehicleDemagePrice);
                // Both buttons report RESULT_OK, so the caller must read KEY_CLOSE_TYPE to tell
                // "use" from "don't use".
                setResult(RESULT_OK, okIntent);
                finish();
                break;
            case R.id.btn_cancel:

                // In VIEW_RESULT mode no result is set, so the caller gets Android's default
                // RESULT_CANCELED.
                if (mViewType == ViewType.VIEW_ISUSED.value) {
                    Intent cancleIntent = new Intent();
                    cancleIntent.putExtra(KEY_CLOSE_TYPE, NO_USED);
                    cancleIntent.putExtra(KEY_INSUREITEMS, mEnsureItemsString);
                    cancleIntent.putExtra(KEY_VehicleDemagePrice, vehicleDemagePrice);
                    setResult(RESULT_OK, cancleIntent);

                }
                finish();
                break;
            default:
                break;
        }
    }
}
