/*
 * Shows the details of one vehicle enquiry, whose id comes from an Intent extra. Until data
 * arrives, a placeholder enquiry in the "Initing" state is drawn in the enquiry row, and the
 * enquiry is fetched asynchronously through QuoteRequest. A successful response is cached in the
 * application object under the enquiry id, redraws the row, may build the result list through
 * QuoteDetailInfoTool, mirrors the page's bottom buttons and fills in the owner name and plate
 * number. The InterfaceRowAction callbacks change the enquiry's state in place and keep the
 * previous state, so a failed update can roll back. syncEnquiryView reads the cached JSON back and
 * passes it to the tool.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.zhanye.QuoteBaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.enquiry.AbsEnquiryRow;
import com.draberia.aep.zhanye.enquiry.EnquiryRowFactory;
import com.draberia.aep.zhanye.enquiry.InterfaceRowAction;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteDetailInfoActivity extends QuoteBaseActivity implements InterfaceRowAction {
    private static final String TAG = QuoteDetailInfoActivity.class.getName();

    /**
     * Intent extra key for the enquiry id; if it is absent or empty, onCreate shows an error and
     * builds no views.
     */
    public static final String EXTRA_ENQUIRY_ID = "EnquiryId";

    AEPApplication aepApplication;
    Context mContext;
    private View mEnquiryView;
    /**
     * Holds the last enquiry JSON read from the application cache by syncEnquiryView; onCreate
     * clears it.
     */
    private JSONObject mEnquiryJSONObj;
    /**
     * The model that the enquiry row is drawn from; it is replaced on load success or failure and
     * its state is changed by the row callbacks.
     */
    private VehicleEnquiry mVehicleEnquiry;
    /**
     * Created only when the enquiry is not waiting on a quote, so syncEnquiryView has to allow for
     * it being null.
     */
    private QuoteDetailInfoTool mQuoteDetailInfoTool;

    private String mEnquirId;
    private View mRootView;

    /**
     * Either shows the parameter error or starts the load; the enquiry row and header are set up
     * only when an id is present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_detail);
        mContext = this;
        aepApplication = (AEPApplication) getApplication();
        // 从Intent获取参数
        mEnquirId = getIntent().getStringExtra(EXTRA_ENQUIRY_ID);
        if (mEnquirId == null || mEnquirId.length() == 0) {
            showError("单方保价参数错误，请点击\"确认\"返回");
        } else {
            mEnquiryJSONObj = null;
            if (mEnquiryJSONObj == null) {
                // The placeholder carries the real id, so row callbacks that match on the id can
                // act on it before the response replaces it.
                mVehicleEnquiry = new VehicleEnquiry(mEnquirId, "", null, "Initing");
                getVehicleEnquiryById(mEnquirId);
            }

            // 初始化询价行视图
            mEnquiryView = findViewById(R.id.layout_quote_enquiry_row_result);
            EnquiryRowFactory.initEnquiryRow(mContext, mEnquiryView, mVehicleEnquiry);

            // 初始化头部信息
            setHeaderInfo(this);
        }
    }

    /**
     * Fills each field only while its TextView is still empty, so text already shown (for example
     * by setHeaderInfo) is kept; a lookup that throws leaves the remaining fields as they are.
     */
    private void updateVehicleInfo(JSONObject vehicleEnquiryObj) {
        TextView tv_personName = (TextView) findViewById(R.id.tv_personName);
        TextView tv_plateNumber = (TextView) findViewById(R.id.tv_plateNumber);
        String pName = tv_personName.getText().toString();
        String pNum = tv_plateNumber.getText().toString();
        try {
            if (pName.length() == 0) {
                String personName = getValueFromEnquiry(vehicleEnquiryObj, "ownerInfo");
                tv_personName.setText(personName);
            }

            if (pNum.length() == 0) {
                String plateNum = getValueFromEnquiry(vehicleEnquiryObj, "plateNumber");
                tv_plateNumber.setText(plateNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions") private void getVehicleEnquiryById(final
                                                                               String
            enquiryId) {
        // The waiting dialog opened in onStart is closed in both onSuccess and onFailure.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override public void onSuccess(JSONObject response) {
                try {
                    dismissWaitingDialog();
                    if (response != null) {
                        // Code 0 means success; for any other code, the server's "Text" message is
                        // shown in a dialog.
                        if (response.getInt("Code") == 0) {
                            JSONObject vehicleEnquiryObj = response.getJSONObject("Body")
                                    .getJSONObject("Quote")
                                    .getJSONObject("vehicleEnquiry");
                            if (vehicleEnquiryObj != null) {
                                // The JSON is cached under the enquiry id so that syncEnquiryView
                                // can later pick it up from the application.
                                aepApplication.putObject(enquiryId, vehicleEnquiryObj);
                                updateEnquiryView(enquiryId, vehicleEnquiryObj);
                                //刷新车辆信息
                                updateVehicleInfo(vehicleEnquiryObj);
                            }
                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                dismissWaitingDialog();
                // The row view is re-initialised so the screen shows the "InitError" row.
                mVehicleEnquiry = new VehicleEnquiry(enquiryId, "", null, "InitError");
                EnquiryRowFactory.initEnquiryRow(mContext, mEnquiryView, mVehicleEnquiry);
            }

            @Override public void onStart() {
                super.onStart();
                showWaitingDialog("正在更新数据中...", "正在更新数据中...", TAG);
            }
        };
        QuoteRequest.getQuoteRequest().Get(this, handler, enquiryId);
    }

    /**
     * The placeholder model is rebuilt from the JSON, the row is redrawn, and the detail area is
     * shown only at the end, after any list and buttons are ready.
     */
    private void updateEnquiryView(String enquiryId, JSONObject vehicleEnquiryObj) {
        mVehicleEnquiry = getVehicleEnquiryFromVehicle(vehicleEnquiryObj);
        AbsEnquiryRow absEnquiryRow = EnquiryRowFactory.initEnquiryRow(mContext, mEnquiryView, mVehicleEnquiry);
        View DetailView = mEnquiryView.findViewById(R.id.linear_quote_detail_info);
        String needQuote = mVehicleEnquiry.getRemark("flow.need.quote.flag");
        String state = mVehicleEnquiry.getCurrentState();
        // 正在报价时不初始化结果列表
        if (needQuote == null || !needQuote.equals("true") || !state.equals("Quoting")) {
            // 初始化服务结果列表
            mQuoteDetailInfoTool = new QuoteDetailInfoTool(this, enquiryId);
            mQuoteDetailInfoTool.initResultListItemDetail(DetailView);
        }
        updatePageData(absEnquiryRow);
        DetailView.setVisibility(View.VISIBLE);
    }

    /**
     * 将父布局中的按钮显示到详情里面来
     */
    private void updatePageData(final AbsEnquiryRow absEnquiryRow) {
        // Hides the parent's bottom layout and shows the detail bar. Each detail button copies its
        // counterpart's label and forwards clicks to it by calling performClick, so the original
        // handler does the work.
        View ll_bottom_layout = findViewById(R.id.ll_bottom_layout);
        View l_bottom = findViewById(R.id.l_bottom);
        ll_bottom_layout.setVisibility(View.GONE);
        l_bottom.setVisibility(View.VISIBLE);
        final Button btn_left = (Button) findViewById(R.id.btn_left);
        final Button btn_right = (Button) findViewById(R.id.btn_right);

        Button btn_quote_detail_left = (Button) findViewById(R.id.btn_quote_detail_left);
        Button btn_quote_detail_right = (Button) findViewById(R.id.btn_quote_detail_right);

        if (btn_left.getText() != null && btn_left.getText().length() > 0) {
            btn_quote_detail_left.setText(btn_left.getText());
            btn_quote_detail_left.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    btn_left.performClick();
                }
            });
        } else {
            btn_quote_detail_left.setVisibility(View.GONE);
        }

        if (btn_right.getText() != null && btn_right.getText().length() > 0) {
            btn_quote_detail_right.setText(btn_right.getText());
            btn_quote_detail_right.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    btn_right.performClick();
                }
            });
        } else {
            btn_quote_detail_right.setVisibility(View.GONE);
        }

        // If both labels are empty, the whole bar is hidden; if only one is, just that detail
        // button is hidden.
        if (btn_left.getText().length() == 0 && btn_right.getText().length() == 0) {
            l_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * If the cache holds nothing, or holds a value that is not a JSONObject, the JSON read earlier
     * is reused; nothing is passed on until the tool exists.
     */
    @Override protected void syncEnquiryView() {
        Log.d(TAG, "syncEnquiryView");
        if (mEnquirId != null) {
            AEPApplication aepApplication = (AEPApplication) getApplication();
            Object obj = aepApplication.getObject(mEnquirId);
            if (obj != null && obj instanceof JSONObject) {
                mEnquiryJSONObj = (JSONObject) obj;
            }
            if (mEnquiryJSONObj != null) {
                if (mQuoteDetailInfoTool != null) {
                    mQuoteDetailInfoTool.UpdateEnquiryView(mEnquiryJSONObj,
                            mEnquirId);
                }
            }
        }
    }

    /**
     * A null state is ignored, and the row keeps its current state.
     */
    @Override public void onStartUpdateEnquiry(String enquiryId, String State) {
        Log.d(TAG, "onStartUpdateEnquiry:" + enquiryId);
        if (State != null) {
            updateEnquiryRowState(enquiryId, State);
        }
    }

    /**
     * A response with no result object is treated as a failure, so the row falls back to its
     * earlier state. Any parsing exception is only printed, and the row keeps the state it was
     * given when the update started.
     */
    @Override public void onSuccessUpdateEnquiry(JSONObject obj, String enquiryId) {
        Log.d(TAG, "onSuccessUpdateEnquiry:" + enquiryId);
        try {
            JSONObject vehicleEnquiryObj = obj.getJSONObject("Body")
                    .getJSONObject("Quote")
                    .getJSONObject("vehicleEnquiry");
            JSONObject resultObj = getResultObjectFromVehicle(vehicleEnquiryObj);
            if (resultObj == null) {
                Log.d(TAG, "resultObj == null");
                onFailureUpdateEnquiry(enquiryId);
            } else {
                AEPApplication aepApplication = (AEPApplication) getApplication();
                aepApplication.putObject(enquiryId, vehicleEnquiryObj);
                updateEnquiryView(enquiryId, vehicleEnquiryObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onFailureUpdateEnquiry(String enquiryId) {
        Log.d(TAG, "onFailureUpdateEnquiry:" + enquiryId);
        if (mVehicleEnquiry != null && mVehicleEnquiry.getEnquiryId().equals(enquiryId)) {//判断enquiryId是否相等
            // Rolls back to the state saved by updateEnquiryRowState; events for other enquiry ids
            // are ignored.
            mVehicleEnquiry.setCurrentState(mVehicleEnquiry.getLastState());//如果相等，恢复为上一状态
            EnquiryRowFactory.initEnquiryRow(mContext, mEnquiryView, mVehicleEnquiry);
        }
    }

    /**
     * Handled the same way as the start of an update; the code argument is only passed in and not
     * used here.
     */
    @Override public void onStartRequestQuote(int code, String enquiryId, String State) {
        Log.d(TAG, "onStartRequestQuote:" + enquiryId);
        if (State != null) {
            updateEnquiryRowState(enquiryId, State);
        }
    }

    /**
     * Saves the current state as the last state before overwriting it, so a later
     * onFailureUpdateEnquiry can restore it. For example, going from "Quoted" to "Quoting" and
     * then failing returns the row to "Quoted".
     */
    public void updateEnquiryRowState(String enquiryId, String state) {
        if (mVehicleEnquiry != null && mVehicleEnquiry.getEnquiryId().equals(enquiryId)) {
            mVehicleEnquiry.setLastState(mVehicleEnquiry.getCurrentState());
            mVehicleEnquiry.setCurrentState(state);
            EnquiryRowFactory.initEnquiryRow(mContext, mEnquiryView, mVehicleEnquiry);
        }
    }

}
