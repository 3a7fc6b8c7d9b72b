/*
 * Fetches one quote and renders it as a read-only form built from table parts. onCreate reads
 * enquiryId and multiQuoteId and schedules a request. A non-empty enquiryId goes through
 * QuoteRequest; otherwise multiQuoteId goes through MultiQuoteRequest. Both success paths
 * normalise the quoteInfo object with fixQuoteInfo, map it into mQuoteInfo, then call
 * createContentPage. That method builds a ModelTableView from the vehicle, insured person,
 * applicant, effective date and business office sections, styled by rows loaded from the
 * insure.css asset.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.altalix.insforms.view.ModelRowStyle;
import com.altalix.insforms.view.ModelTablePart;
import com.altalix.insforms.view.ModelTableView;
import com.altalix.insforms.view.TableViewBuilder;
import com.altalix.insforms.view.ViewTable;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.AssetsUtils;
import com.altalix.utils.DensityUtil;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.util.TableViewUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看报价详情
 */
public class ViewQuoteDetailActivity extends BaseActivity {

    private String mEnquiryId;
    private String mMultiQuoteId;
    /**
     * Set only on the enquiry path, holding the vehicleEnquiry object the quote was read from.
     */
    private JSONObject mVehicleEnquiryObj;
    public static final String TAG = "ViewQuoteDetailActivity";
    LinearLayout mContent;
    /**
     * Must be assigned before createContentPage runs, since that method reads it without a null
     * check.
     */
    private MultiQuoteInfo mQuoteInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_quote_detail_ui);
        // Either extra may be absent; reqDelayed decides which one is used.
        mEnquiryId = getIntent().getStringExtra("enquiryId");
        mMultiQuoteId = getIntent().getStringExtra("multiQuoteId");
        initView();
        reqDelayed(mMultiQuoteId, mEnquiryId);
    }

    /**
     * Runs 100 ms later on hander. A non-empty enquiryId takes priority, while multiQuoteId only
     * needs to be non-null. With neither present no request is made and the page stays blank.
     */
    private void reqDelayed(final String multiQuoteId, final String equiryId){
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (equiryId != null && equiryId.length() > 0) {
                    requestQuoteEnqury(equiryId);
                } else if (multiQuoteId != null) {
                    requestMultiQuote(multiQuoteId);
                }
            }
        }, 100);
    }

    private void requestQuoteEnqury(String quoteId) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            public void onStart() {
                // Closed either at the start of onSuccess or in onFailure.
                showWaitingDialog("请求数据中......", "请求数据中......", TAG);
            }

            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Dismissed before parsing, so a thrown exception cannot leave the dialog
                    // open.
                    dismissWaitingDialog();
                    if (response.getInt("Code") == 0) {
                        // On this path the quote sits at Body.Quote.vehicleEnquiry.quoteInfo.
                        mVehicleEnquiryObj = response.getJSONObject("Body").getJSONObject("Quote").getJSONObject("vehicleEnquiry");
                        JSONObject quoteInfo = mVehicleEnquiryObj.getJSONObject("quoteInfo");
                        JSONArrayFixedUtils.fixQuoteInfo(quoteInfo);
                        String info = quoteInfo.toString();
                        mQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(info, MultiQuoteInfo.class);
                        createContentPage();
                    } else
                        showDialog(response.getString("Text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("获取数据失败了");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取数据失败了");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };

        QuoteRequest.getQuoteRequest().Get(this, handler, quoteId);
    }

    /**
     * Same flow as requestQuoteEnqury, except that the quote sits at Body.QuoteInfo.quoteInfo and
     * the raw response is logged.
     */
    private void requestMultiQuote(String multiquoteId) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            public void onStart() {
                showWaitingDialog("请求数据中......", "请求数据中......", TAG);
            }

            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    dismissWaitingDialog();
                    if (response.getInt("Code") == 0) {
                        Log.d(TAG, response.toString());
                        JSONObject quoteInfo = response.getJSONObject("Body").getJSONObject("QuoteInfo").getJSONObject("quoteInfo");
                        JSONArrayFixedUtils.fixQuoteInfo(quoteInfo);
                        String info = quoteInfo.toString();
                        mQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(info, MultiQuoteInfo.class);
                        createContentPage();
                    } else
                        showDialog(response.getString("Text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("获取数据失败了");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取数据失败了");
                }
            }


            @Override
            public void onFailure(Throwable error, String content) {
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };
        MultiQuoteRequest.getMultiQuoteRequest().quoteInfo(this, handler, multiquoteId);
    }

    private void initView() {
        mContent = (LinearLayout) findViewById(R.id.linear_quote_detail);
        HeaderFragment mHeader = (HeaderFragment) this.getFragmentManager().findFragmentById(R.id.fm_header_fragment);
        // The header fragment may be absent from the layout, so the title is set only when it is
        // found.
        if (mHeader != null) {
            mHeader.setTitle("查看投保信息");
            mHeader.setHeaderInfo(this);
        }
    }

    private void createContentPage() {
        if (mContent != null) {
            // Cleared first so a repeated call replaces the form instead of stacking a second
            // copy.
            mContent.removeAllViews();
            String css = AssetsUtils.loadString(this, "insure.css");
            // The asset holds a JSON array of row styles, and the cast assumes fastjson returned
            // an ArrayList.
            List<ModelRowStyle> rowStyles = JSONArray.parseArray(css, ModelRowStyle.class);
            ModelTableView tableView = new ModelTableView();
            tableView.setRowStyles((ArrayList<ModelRowStyle>) rowStyles);

            // 车辆信息
            VehicleInfo vehicleInfo = mQuoteInfo.getVehicleInfo();

            // Overwrites the bean's raw region value with the text from TableViewUtils.getRegion
            // before the vehicle part is built.
            vehicleInfo.setDrivingRegion(TableViewUtils.getRegion(this, vehicleInfo.getDrivingRegion()));

            DriverPersonInfo driverList = mQuoteInfo.getDriverInfoList();
            if (driverList != null) {
                // Driver names are joined with a trailing space each; two drivers yield "first
                // second ". The result is set only when at least one name was appended.
                StringBuilder namelist = new StringBuilder();
                List<DriverPersonInfo.OneDriver> list = driverList.getRow();
                for (DriverPersonInfo.OneDriver driver : list) {
                    namelist.append(driver.getPersonInfo().getPersonName()).append(" ");
                }
                if (!TextUtils.isEmpty(namelist)) {
                    vehicleInfo.setDriverInfoList(namelist.toString());
                }
            }

            ModelTablePart carInfoPart = TableViewUtils.createCarInfoPart(vehicleInfo);
            // Each part is added only when its builder returns non-null, so the sections appear in
            // this fixed order: vehicle, insured, applicant, dates, other.
            if (carInfoPart != null)
                tableView.addPart(carInfoPart);

            // 被保险人信息
            ModelTablePart insuredPersonPart = TableViewUtils.createInsuredPersonPart(mQuoteInfo.getInsuredPersonInfoList());
            if (insuredPersonPart != null)
                tableView.addPart(insuredPersonPart);

            // 投保人信息
            ModelTablePart applicantPart = TableViewUtils.createApplicantInfoPart(mQuoteInfo.getApplicantInfo());
            if (applicantPart != null)
                tableView.addPart(applicantPart);

            // 保险起期 保险止期
            ModelTablePart effectDatePart = TableViewUtils.createInsEffectDatePart(mQuoteInfo.getInsureConfig());
            if (effectDatePart != null)
                tableView.addPart(effectDatePart);

            // 营业部信息
            BusinessOffice businessOffice = null;
            // businessOffice stays null when the agency org is missing or the lookup of org unit
            // "5" throws; createOtherPart still receives the vehicle data.
            try {
                businessOffice = mQuoteInfo.getAgencyOrg().getOrgUnit("5");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ModelTablePart otherPart = TableViewUtils.createOtherPart(vehicleInfo, businessOffice);
            if (otherPart != null)
                tableView.addPart(otherPart);

            ViewTable tableViews = TableViewBuilder.getInstance().createTableView(tableView, this);

            mContent.addView(tableViews);
            // A 5 dp base converted to pixels with DensityUtil.density, with the right side
            // doubled; at density 2 the padding is 10, 10, 20, 10 px.
            int paddingtop = (int) (5 * DensityUtil.density);
            mContent.setPadding(paddingtop, paddingtop, paddingtop * 2, paddingtop);
        }
    }

}
