/*
 * Lets the user resubmit an enquiry that was sent back, either by asking again for a quote or by
 * applying again for insurance, depending on the "type" intent extra. Each time the screen resumes
 * it fetches the enquiry, parses its quoteInfo into mQuoteInfo, shows any result message, and uses
 * the attribute rows to decide whether the verification-code fragment is visible. Pressing commit
 * runs a chain of calls, each started from the previous one's success. First comes the optional
 * code check, then the image upload tagged with vehicle and insured-person data, then the remark
 * upload when a remark is present, then the verification-code post when needed, and last the quote
 * or insure request. Success of that last request sets RESULT_OK and finishes. mQuoteInfo and
 * isShowRequoteCode are written by the parsing step and read later by the commit chain.
 */
package com.draberia.aep.zhanye.quoteInsure;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.BindVOModel;
import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.insforms.InsEditText;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.Attrs;
import com.draberia.aep.bean.QuoteInfo;
import com.draberia.aep.bean.Row;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteResult.RequestQuoteCodeFragment;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteVerifyBackActivity extends BaseActivity {

    /**
     * Read from the "EnqueryId" extra; sent as enquiryId by every server call here and handed to
     * the code fragment.
     */
    String mEnquiryId;
    /**
     * Business ID that the image picker is initialised with and that uploaded images are sent
     * under.
     */
    String mMultiQuoteId;
    /**
     * Stays null until an enquiry response has been parsed; a commit before that uploads images
     * with an empty CosImageItem.
     */
    QuoteInfo mQuoteInfo;
    //是否含有验证码，是否需要验证码
    RequestQuoteCodeFragment mRequestQuoteCodeFragment;
    /**
     * Written only when the attribute rows contain "needVerificationCode"; if a later response
     * lacks that row, the previous value is kept.
     */
    boolean isShowRequoteCode = false;
    /**
     * Used as the owner tag of the waiting dialogs for the remark and insure requests.
     */
    private static final String tag = QuoteVerifyBackActivity.class.getSimpleName();

    InsLabelImgPicker mImgMrg;//多方报价ID就是图片绑定关系的ID
    InsEditText mRemark;

    TextView mMsgTv;
    Button mCommitBtn;

    public static final int TYPE_QUOTE = 0;
    public static final int TYPE_INSURE = 1;
    /**
     * Defaults to TYPE_INSURE when the extra is missing; it selects the header title, the remark
     * key and which submit request is sent.
     */
    int mType = TYPE_INSURE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_verify_back);
        mEnquiryId = getIntent().getStringExtra("EnqueryId");
        mMultiQuoteId = getIntent().getStringExtra("MultiQuoteId");
        mType = getIntent().getIntExtra("type", TYPE_INSURE);

        // The fragment comes from the layout and must receive the enquiry ID before it validates
        // or posts a code.
        mRequestQuoteCodeFragment = (RequestQuoteCodeFragment) getFragmentManager().findFragmentById(R.id.request_code_fragment);
        mRequestQuoteCodeFragment.setEnquiryId(mEnquiryId);
        mMsgTv = (TextView) findViewById(R.id.textView_msg);
        mMsgTv.setVisibility(View.GONE);
        mImgMrg = (InsLabelImgPicker) findViewById(R.id.ins_imgMrg);
        // Binds the picker to the multi-quote ID and puts it in insure-back, modifiable mode, so
        // the existing images can be edited.
        mImgMrg.initWithMultiId(mMultiQuoteId);
        mImgMrg.setType(InsLabelImgPicker.TYPE_INSURE_BACK);
        mImgMrg.setAlbumState(InsLabelImgPicker.ALBUM_STATE_MODIFY);
        mRemark = (InsEditText) findViewById(R.id.ins_edittext_remark);
        mCommitBtn = (Button) findViewById(R.id.btn_commit);
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the code fragment is hidden, no validation is done and the chain continues
                // directly.
                boolean verify = (isShowRequoteCode ? mRequestQuoteCodeFragment.checkInvalide() : true);
                if (!verify) {
                    return;
                }
                // Metadata sent with the images: owner, plate, VIN and insured person, filled only
                // when the quote info has loaded.
                CosImageItem imgItem = new CosImageItem();
                if (mQuoteInfo != null) {
                    // A null owner, insured list or row throws here; the exception is only
                    // printed, fields already set are kept, and the upload still runs.
                    try {
                        VehicleInfo vehicleInfo = mQuoteInfo.getVehicleInfo();
                        if (vehicleInfo != null) {
                            String carOwer = vehicleInfo.getOwnerInfo().getPersonName();
                            imgItem.setCAROWNER(carOwer);
                            String plateNum = vehicleInfo.getPlateNumber();
                            imgItem.setPLATENUM(plateNum);
                            String vin = vehicleInfo.getVin();
                            imgItem.setVINNO(vin);
                        }
                        AgentInfoBean.PersonInfo person = mQuoteInfo.getInsuredPersonInfoList().getRow();
                        imgItem.setRECOGNIZEE(person.getPersonName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only onSuccess continues the chain to the remark upload; no failure callback is
                // given here, so a failed upload ends the flow.
                mImgMrg.uploadImgFiles(mMultiQuoteId, imgItem, new InsLabelImgPicker.UploadImageListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess() {
                        uploadRemark();
                    }
                });
            }
        });
        // Must run after mType is read, because the title depends on it.
        initHeadInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume reloads the message text and the code-fragment visibility
        // after returning from another screen.
        requestQuoteEnqury(mEnquiryId);
    }

    /**
     * An empty remark skips the network call and goes straight to postCode, so the chain continues
     * either way.
     */
    private void uploadRemark() {
        String remarkValue = mRemark.getValue();
        if (TextUtils.isEmpty(remarkValue)) {
            postCode();
            return;
        }

        AsyncAbsHttpResponseHandler remarkHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    Log.d("AEPActivity", "@@##uploadRemark onSuccess" + response.toString());
                    JSONObject bodyJson = response.optJSONObject("Body");
                    // The chain continues only when Success is "true". Any other value leaves the
                    // screen with no message once onFinish closes the dialog. A missing Body
                    // throws inside the try and shows the error toast.
                    if (bodyJson.has("Success")) {
                        String result = bodyJson.optString("Success");
                        if ("true".equals(result)) {
                            postCode();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("返回数据有误，请重试!");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d("AEPActivity", "onFailure" + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("AEPActivity", "onFinish");
                dismissWaitingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d("AEPActivity", "onStart");
                showWaitingDialog("正在提交备注...", null, tag);
            }
        };
        try {
            // The header routes the call to the Enquiry module's Attr command, which stores
            // enquiry attributes.
            RequestParams requestParams = RequestParamBuilder.getRequestParams();
            ParamLine header = new ParamLine("MSM_HEADER");
            header.putExtraParam("CmdType", "FHBX");
            header.putExtraParam("CmdModule", "Enquiry");
            header.putExtraParam("CmdId", "Attr");
            requestParams.put(header.getKey(), header.getNameValuePairValue());


            ParamLine suggestionLine = new ParamLine("XML");
            JSONObject suggestxml = suggestionLine.getJSONObject();
            JSONObject keyAndvalue = new JSONObject();
            JSONObject key = new JSONObject();
            // Quote-back and insure-back remarks are stored under different attribute keys, chosen
            // by mType.
            if (mType == TYPE_QUOTE) {
                //报价退回原因
                key.put("key", "user_quote_remark");
            } else {
                //投保退回原因
                key.put("key", "user_insure_remark");
            }
            key.put("value", remarkValue);
            // For remark "abc" in quote mode this builds vehicleEnquiryAttrs {row: {key:
            // user_quote_remark, value: abc}}, which getXMLValue serialises into the content
            // parameter.
            keyAndvalue.put("row", key);

            suggestxml.put("vehicleEnquiryAttrs", keyAndvalue);
            ParamLine param = new ParamLine("MSM_PARAM");
            String suggestXmlValue = suggestionLine.getXMLValue();
            Log.v("request_data", "@@##:" + suggestXmlValue);

            param.putExtraParam("enquiryId", mEnquiryId);
            param.putExtraParam("content", suggestXmlValue);
            requestParams.put(param.getKey(), param.getNameValuePairValue());
            getAsyncHttpClient().post("AEPActivity", getServerURL(), requestParams, remarkHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将图片与多方报价ID建立绑定关系
     */
    private void freshAlbumBindRelation(String albumId) {
        // Inserts a local binding of the album to the multi-quote ID under business type
        // "multiInfo", then closes the adapter.
        AlbumDBAdapter dbAdapter = AlbumDBAdapter.getDBAdapterInstance(this);
        BindVOModel bind = new BindVOModel();
        bind.setAlbumId(albumId);// 绑定图片ID
        bind.setBizId(mMultiQuoteId);// 绑定前端业务ID
        bind.setBizType("multiInfo");// 绑定业务类型
        dbAdapter.insertBindItem(bind);
        dbAdapter.close();
    }

    private void request() {
        // The final step of the commit chain; TYPE_QUOTE re-requests a quote, and every other
        // value re-submits for insurance.
        if (mType == TYPE_QUOTE) {
            requestQuote();
        } else {
            requestToInsure();
        }
    }

    /**
     * 退回的单子，再次投保,有可能投保失败
     */
    private void requestToInsure() {
        // Header command QUOTE/Insure; the only business parameter is the enquiry ID.
        RequestParams param = RequestParamBuilder.getRequestParams();
        ParamLine paramLine = new ParamLine("MSM_HEADER");
        paramLine.putExtraParam("CmdType", "FHBX");
        paramLine.putExtraParam("CmdModule", "QUOTE");
        paramLine.putExtraParam("CmdId", "Insure");
        paramLine.putExtraParam("CmdVer", "100");
        paramLine.putExtraParam("ToKen", "test");
        param.put(paramLine.getKey(), paramLine.getNameValuePairValue());
        paramLine = new ParamLine("MSM_PARAM");
        paramLine.putExtraParam("enquiryId", mEnquiryId);
        String value = paramLine.getXMLValue();
        Log.v("request_data", value);
        param.put(paramLine.getKey(), paramLine.getNameValuePairValue());
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response == null) {
                        dismissWaitingDialog();
                        showToast("请求数据失败!");
                        return;
                    }
                    // Code 0 means Body carries the Success flag; any other code shows the
                    // server's Text. A missing field throws JSONException, which is only printed.
                    int code = response.getInt("Code");
                    if (code == 0) {
                        JSONObject body = response.getJSONObject("Body");
                        String isSuccess = body.getString("Success");
                        if ("true".equals(isSuccess)) {
                            // Reports success to the caller and closes this screen.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            dismissWaitingDialog();
                            showDialog("投保失败了，可能该保单进行了重复提交，请到历史报价界面查询最新状态，如还有问题请联系客服!");
                        }
                    } else {
                        dismissWaitingDialog();
                        String text = response.getString("Text");
                        showDialog(text);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在请求核保...", null, tag);
            }

            // Unlike the other callbacks, this one does not call super before showing the error.
            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("AEPActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };
        getAsyncHttpClient().post("AEPActivity", getServerURL(), param, handler);

    }

    private void initHeadInfo() {
        HeaderFragment mTitleFragment = (HeaderFragment) getFragmentManager()
                .findFragmentById(R.id.fm_header_fragment);
        String title = "";
        // Only TYPE_INSURE gets the insure-back title; any other type shows the quote-back title.
        if (mType == TYPE_INSURE) {
            title = "核保退回修改";
        } else {
            title = "报价退回修改";
        }
        mTitleFragment.setTitle(title);
        mTitleFragment.setHeaderInfo(this);
    }

    /**
     * 查询询价单信息
     */
    private void requestQuoteEnqury(final String mEnquiryId) {
        // Without an enquiry ID nothing is requested, and the screen keeps its layout defaults.
        if (TextUtils.isEmpty(mEnquiryId)) {
            Toast.makeText(this, "单方ID为空,请重试", Toast.LENGTH_SHORT).show();
        } else {
            AsyncAbsHttpResponseHandler responeseHandler = new ZZBJSONMessageHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        Log.w("AEPActivity", "@@##requestQuoteEnqury!");
                        // The dialog is closed before parsing, so a parse error dialog is not
                        // covered by the waiting dialog.
                        dismissWaitingDialog();
                        int code = response.getInt("Code");
                        if (code == 0) {
                            JSONObject bodyJson = response.getJSONObject("Body");
                            // The enquiry sits at Body.Quote.vehicleEnquiry; a missing level
                            // throws and shows the failure toast.
                            JSONObject quoteJson = bodyJson.getJSONObject("Quote");
                            JSONObject enqueryJson = quoteJson.getJSONObject("vehicleEnquiry");
                            parseQuoteEnqury(enqueryJson);

                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("获取数据失败了");
                    }
                }

                @Override
                public void onStart() {
                    // This override does not call super; it only shows the waiting dialog.
                    showWaitingDialog("请求数据中......", "请求数据中......", "AEPActivity");
                }

                ;

                @Override
                public void onFailure(Throwable error, String content) {
                    dismissWaitingDialog();
                    showErrorInfo(error, content);
                }

            };
            QuoteRequest.getQuoteRequest().Get(this, responeseHandler, mEnquiryId);
        }
    }

    private void parseQuoteEnqury(JSONObject mVehicleEnquiryObj) {
        try {
            JSONObject quoteInfoJsonObj = mVehicleEnquiryObj.getJSONObject("quoteInfo");
            // The quoteInfo object is passed through fixQuoteInfo before it is turned into a
            // string for fastjson.
            JSONArrayFixedUtils.fixQuoteInfo(quoteInfoJsonObj);
            String quoteInfo = quoteInfoJsonObj.toString();
            // A non-empty msg in the result object is shown above the form; a missing object or
            // empty msg hides the view.
            JSONObject priceResult = getResultObjectFromVehicle(mVehicleEnquiryObj);
            if (priceResult != null) {
                String msg = priceResult.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    mMsgTv.setVisibility(View.VISIBLE);
                    mMsgTv.setText(msg);
                } else {
                    mMsgTv.setVisibility(View.GONE);
                }
            } else {
                mMsgTv.setVisibility(View.GONE);
            }

            // Any failure from here on, such as null attrs or rows, is caught below and reported
            // with a dialog.
            mQuoteInfo = JSON.parseObject(quoteInfo.toString(), QuoteInfo.class);
            Attrs attrs = mQuoteInfo.getAttrs();
            List<Row> rows = attrs.getRow();
            Row row;
            String key, value;
            String verifyCode = null;
            String verifyPhone = null;
            // With rows needVerificationCode="true" and verificationPhone set, the fragment
            // becomes visible and receives the phone. If a key repeats, the last row wins.
            for (int i = 0; i < rows.size(); i++) {
                row = rows.get(i);
                key = row.getKey();
                value = row.getValue();
                if ("needVerificationCode".equals(key)) {
                    // parseBoolean returns true only for "true" in any letter case; any other
                    // text, or null, turns the code step off.
                    isShowRequoteCode = Boolean.parseBoolean(value);
                }
                if ("verificationCode".equals(key)) {
                    verifyCode = value;
                } else if ("verificationPhone".equals(key)) {
                    verifyPhone = value;
                }
            }
            // Empty code or phone values are not passed on, so values the fragment already holds
            // stay in place.
            if (isShowRequoteCode) {
                mRequestQuoteCodeFragment.getView().setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(verifyCode)) {
                    mRequestQuoteCodeFragment.setVerifyCode(verifyCode);
                }
                if (!TextUtils.isEmpty(verifyPhone)) {
                    mRequestQuoteCodeFragment.setVerifyPhone(verifyPhone);
                }
            } else {
                mRequestQuoteCodeFragment.getView().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDialog("初始化数据有误，请重试！");
        }
    }

    public void postCode() {
        // The code is posted only when the enquiry requires one; otherwise the final request is
        // sent at once.
        if (isShowRequoteCode && mRequestQuoteCodeFragment != null) {
            mRequestQuoteCodeFragment.postCode(new ZZBJSONMessageHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showWaitingDialog("正在提交验证码......", "正在提交验证码......", "");
                }

                ;

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    if (response != null) {
                        try {
                            // Code is compared as text through optString, so a numeric 0 in the
                            // response also matches "0".
                            if ("0".equals(response.optString("Code"))) {
                                JSONObject bodyJson = response.optJSONObject("Body");
                                // If Body has no Success field, nothing further happens and the
                                // chain stops silently.
                                if (bodyJson.has("Success")) {
                                    String result = bodyJson.optString("Success");
                                    if ("true".equals(result)) {
                                        request();
                                    } else {
                                        // The Success value itself, for example "false", is what
                                        // the dialog shows.
                                        showDialog(result);
                                    }
                                }
                            } else {
                                String msg = response.optString("Text");
                                showDialog(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The raw response is appended so the user sees what the server
                            // returned.
                            showDialog("数据有误，请重试:" + response.toString());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    showErrorInfo(error, content);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissWaitingDialog();
                }
            });

        } else {
            request();
        }
    }

    public void requestQuote() {
        // Unlike the insure request, this builds its parameters with the activity passed in as
        // context.
        RequestParams param = RequestParamBuilder.getRequestParams(this);
        ParamLine paramLine = new ParamLine("MSM_HEADER");
        paramLine.putExtraParam("CmdType", "FHBX");
        paramLine.putExtraParam("CmdModule", "QUOTE");
        // Header command QUOTE/RequestQuote, sent with only the enquiry ID.
        paramLine.putExtraParam("CmdId", "RequestQuote");
        paramLine.putExtraParam("CmdVer", "100");
        paramLine.putExtraParam("ToKen", "test");
        param.put(paramLine.getKey(), paramLine.getNameValuePairValue());
        paramLine = new ParamLine("MSM_PARAM");
        paramLine.putExtraParam("enquiryId", mEnquiryId);
        param.put(paramLine.getKey(), paramLine.getNameValuePairValue());
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response == null) {
                        showToast("请求数据失败!");
                        dismissWaitingDialog();
                        return;
                    }
                    dismissWaitingDialog();
                    int code = response.getInt("Code");
                    if (code == 0) {
                        JSONObject body = response.getJSONObject("Body");
                        String isSuccess = body.getString("Success");
                        // A Success other than "true" closes the dialog with no message, leaving
                        // the user on this screen.
                        if ("true".equals(isSuccess)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        showDialog(response.getString("Text"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissWaitingDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在获取精确报价......", "正在获取精确报价......", "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("AEPActivity", "onFailure: " + content);
                dismissWaitingDialog();
                // The failure content is shown in a toast here, while the other requests use
                // showErrorInfo.
                showToast("请求精确失败！" + content);
            }
        };
        getAsyncHttpClient().post("AEPActivity", getServerURL(), param, handler);
    }
}
