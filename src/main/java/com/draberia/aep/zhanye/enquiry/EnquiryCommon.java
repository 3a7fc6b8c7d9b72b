/*
 * Asks the server whether one enquiry in a multi-quote can be insured and reports the answer
 * through IIsCanInsureable. It can also show a plain dialog for the cannot-insure case.
 * isCanInsureable posts a FHBX/MULTIQUOTES Get request keyed by the enquiry's multiQuoteId. Its
 * handler shows a waiting dialog while the request runs. On success the handler walks
 * Body.MultiQuoteInfo.multiQuote.vehicleEnquiryList.row looking for the row whose id equals the
 * enquiry id. Problems met before a result is found become a toast or dialog on the calling
 * activity instead of a callback.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 询价单操作的相关交互接口汇总
 */
public class EnquiryCommon {

    public static final String TAG = "EnquiryCommon";

    /**
     * 查询询价单是否可投保（couldInsure字段）
     * 
     * @param mActivity
     * @param vehicleEnquiry
     * @param iCanInsureable
     */
    public static void isCanInsureable(final BaseActivity mActivity, final VehicleEnquiry vehicleEnquiry,
            final IIsCanInsureable iCanInsureable) {
        // The header and the parameter block are each one ParamLine added under its own key. The
        // header carries command type, module, id and version, with an empty ToKen value.
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine head = new ParamLine("MSM_HEADER");
        head.putExtraParam("CmdType", "FHBX");
        head.putExtraParam("CmdModule", "MULTIQUOTES");
        head.putExtraParam("CmdId", "Get");
        head.putExtraParam("CmdVer", "100");
        head.putExtraParam("ToKen", "");

        params.put(head.getKey(), head.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("multiQuoteId", vehicleEnquiry.getMultiQuoteId());
        params.put(param.getKey(), param.getNameValuePairValue());
        Log.v("request_data", params.toString());

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                // Outcomes for a Code 0 response: a matching row calls back with its couldInsure
                // flag. A row list with no match calls back false with a not-found message. A
                // multiQuote without vehicleEnquiryList or row calls back true with the
                // cannot-insure text. Missing MultiQuoteInfo or multiQuote only shows a format
                // toast. A non-zero Code shows the server's Text in a dialog.
                try {
                    super.onSuccess(object);
                    if (null != object) {
                        if (object.getInt("Code") == 0) {
                            JSONObject bodyObj = object.getJSONObject("Body");
                            if (bodyObj.has("MultiQuoteInfo")) {
                                JSONObject multiQuoteInfoObj = bodyObj.getJSONObject("MultiQuoteInfo");
                                if (multiQuoteInfoObj.has("multiQuote")) {
                                    String tips = "可以投保";
                                    String cantTips = mActivity.getResources().getString(R.string.no_insuerable_tip);
                                    final JSONObject multiQuoteObj = multiQuoteInfoObj.getJSONObject("multiQuote");
                                    String quoteEnquiryId = vehicleEnquiry.getEnquiryId();
                                    if (multiQuoteObj.has("vehicleEnquiryList")) {
                                        JSONObject vehicleEnquiryListObj = multiQuoteObj.getJSONObject("vehicleEnquiryList");
                                        if (vehicleEnquiryListObj.has("row")) {
                                            // "row" 可能是数组，也可能是单个对象
                                            JSONArray rowArray;
                                            // Example: "row": {"id":"E1","couldInsure":false} is
                                            // wrapped into a one-element array, so an enquiry with
                                            // id E1 gets onGetResult(false, cantTips).
                                            if (vehicleEnquiryListObj.get("row") instanceof JSONArray) {
                                                rowArray = vehicleEnquiryListObj.getJSONArray("row");
                                            } else {
                                                rowArray = new JSONArray();
                                                rowArray.put(vehicleEnquiryListObj.getJSONObject("row"));
                                            }
                                            for (int i = 0; i < rowArray.length(); i++) {
                                                final JSONObject enquiryObj = rowArray.getJSONObject(i);
                                                String enquiryId = enquiryObj.getString("id");
                                                // getString and getBoolean throw JSONException when
                                                // a row lacks id or couldInsure. That ends the loop
                                                // and shows the format toast without any callback.
                                                boolean couldInsure = enquiryObj.getBoolean("couldInsure");
                                                if (null != enquiryId && enquiryId.equals(quoteEnquiryId)) {
                                                    if (couldInsure) {
                                                        // These calls have no null check, so the callback
                                                        // must be non-null whenever the response contains a
                                                        // row list.
                                                        iCanInsureable.onGetResult(true, tips);
                                                    } else {
                                                        iCanInsureable.onGetResult(false, cantTips);
                                                    }
                                                    return;
                                                }
                                            }
                                            iCanInsureable.onGetResult(false,
                                                    "未查询到该报价的是否可投保信息，无法进行投保");
                                            return;
                                        }
                                    }
                                    if (null != iCanInsureable) {
                                        iCanInsureable.onGetResult(true, cantTips);
                                    }
                                    return;
                                }
                            }
                            mActivity.showToast("请求数据格式失败!");
                        } else {
                            mActivity.showDialog(object.getString("Text"));
                        }
                    } else {
                        mActivity.showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mActivity.showToast("请求数据格式失败!");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The waiting dialog opened here is closed in onFinish and also in onFailure.
                mActivity.showWaitingDialog("请求可投保信息中......", "请求可投保信息中......", "CalcSuccessRow");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mActivity.dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a request failure the content string is shown in a dialog and no callback is
                // made.
                mActivity.dismissWaitingDialog();
                mActivity.showDialog(content);
            }
        };
        // Posts to the activity's server URL through the activity's async client, with TAG as the
        // first argument.
        mActivity.getAsyncHttpClient().post(TAG, mActivity.getServerURL(), params, handler);
    }

    /**
     * 显示不可投保的提示对话框
     */
    public static void showCantInsureableDialog(BaseActivity context, String text) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setMessage(text);
        dlg.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The dialog is shown only while the activity is not finishing. Any exception from show is
        // caught and printed, leaving no message on screen. The empty listener still dismisses,
        // because AlertDialog buttons close the dialog after their click.
        try {
            if (!context.isFinishing()) {
                dlg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否可投保查询结果的回调
     */
    public interface IIsCanInsureable {
        /**
         * The flag and text normally agree. The one exception is isCanInsureable's no-row-list
         * case, which pairs true with the cannot-insure text.
         */
        void onGetResult(boolean isCanInsureable, String tips /* 如果可投保，则文案信息，否则为不可投保的描述内容 */);
    }
}
