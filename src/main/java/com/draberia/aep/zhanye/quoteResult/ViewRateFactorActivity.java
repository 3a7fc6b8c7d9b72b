/*
 * Shows a quote's insurance type, claim counts and previous insurer, with per-claim tables,
 * through two chained network requests. onCreate reads the multiQuoteId extra and requests the
 * quote. The quote's attribute rows fill up to four RateFactorInfo fields, and the vehicle VIN
 * plus the creation date select the claim-history request. That second response attaches claim
 * lists to the claim-count entries, after which parseRateFactor builds a row for each non-null
 * entry in a fixed order, plus a grand-total label. The entries, the shared date format and the
 * running totalPrice are activity state set by these callbacks, so rows appear only after the
 * quote is parsed and the claim request has finished or been skipped.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.InsDictionaryUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.Attrs;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.RateFactor;
import com.draberia.aep.bean.Row;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ViewRateFactorActivity extends BaseActivity{

    public static final String TAG = "ViewRateFactorActivity";

    // 投保类型
    public static final String Key_firstInsureType = "quoteItems_application.firstInsureType";

    // 交强险理赔次数
    public static final String Key_compulsoryClaimTimes = "quoteItems_application.compulsoryClaimTimes";

    // 商业险理赔次数
    public static final String Key_commercialClaimTimes = "quoteItems_application.commercialClaimTimes";

    /**
     * Display entries filled from the quote's attribute rows. Any entry left null gets no row in
     * parseRateFactor, and only the two claim-count entries ever receive claim lists.
     */
    RateFactorInfo firstInsureTypeInfo;
    RateFactorInfo compulsoryClaimTimesInfo;
    RateFactorInfo commercialClaimTimesInfo;
    RateFactorInfo lastYCompanyInfo;

    private ViewGroup mItemParentView;

    private Map<String, String> mArrayAttrs;

    /**
     * Read from the launching intent and reused inside the claim-history URL.
     */
    String multiQuoteId;

    /**
     * Created lazily by createRow just before the first claim table is built. createClaimTable
     * uses it without a null check, so it must run after that step.
     */
    SimpleDateFormat mSimpleDateFormat = null;

    /**
     * Running sum of both claim tables' totals. createClaimTable adds to it, and parseRateFactor
     * reads it only after all rows exist. With no tables, or only zero or unparsable amounts, it
     * stays 0 and no total label appears.
     */
    float totalPrice=0;

    /**
     * name is the row label and text is the looked-up display value, which is null when the code
     * has no dictionary entry. claimInfos is the optional list shown as a table under the row.
     */
    class RateFactorInfo{
        String name;
        String text;

        List<RateFactor.ClaimInfo> claimInfos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_rate_factor);
        initView();
    }

    public void initView(){

        initHeadInfo();

        mItemParentView = (ViewGroup)findViewById(R.id.ll_view_parent);

        // Passed to getInsureInfo as is; it is null if the extra is absent.
        multiQuoteId = getIntent().getStringExtra("multiQuoteId");

        getInsureInfo(multiQuoteId);
    }

    private void initHeadInfo() {
        HeaderFragment header = (HeaderFragment) getFragmentManager()
                .findFragmentById(R.id.fm_header_fragment);
        header.setTitle("查看理赔次数");
        header.setHeaderInfo(this);
    }

    /**
     * Fetches the claim history for a VIN and a quote creation date from the server configured
     * under verdict_server, then hands the parsed result to parseRateFactor.
     */
    public void getRateFactorInfo(String vinCode, String createDate){
        AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler(){

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    Log.w(TAG, "@@##ratefactor :" + response.toString());
                    RateFactor rate_factor = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), RateFactor.class);

                    parseRateFactor(rate_factor);
                }catch (Exception e){
                    e.printStackTrace();

                    showToast("请求数据失败了!");

                    // Passing null still draws the rows built from the quote, just without claim
                    // tables, so a parse failure does not leave the screen empty.
                    parseRateFactor(null);
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                showWaitingDialog("正在获取信息","正在获取信息中......",TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dismissWaitingDialog();

                // A failed request also falls back to rows without claim tables, and the error
                // dialog is shown after them.
                parseRateFactor(null);

                showDialog(content);
            }
        };

        String url = ZZBConfig.getInstance().get("verdict_server");
        // The path is built by plain concatenation: base, then /verdict/session/ with the VIN,
        // /multiQuoteId/ with the current id, /createDate/ with the date (for example latest), and
        // /result.
        url = url + "/verdict/session/" + vinCode + "/multiQuoteId/" + multiQuoteId + "/createDate/" + createDate + "/result";
        getAsyncHttpClient().get(url, responseHandler);
    }

    /**
     * Loads the quote. A response with Code 0 and a QuoteInfo object in Body goes to
     * parseJsonObject2InitWidget. A non-zero Code shows the Text message, and a Body without
     * QuoteInfo does nothing further.
     */
    public void getInsureInfo(String quoteId){

        AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler(){

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try{
                    if(response != null){
                        int code = response.getInt("Code");
                        if(code==0){
                            JSONObject bodyObj = response.getJSONObject("Body");
                            if (bodyObj.has("QuoteInfo")) {
                                // The quote sits two levels down, under Body.QuoteInfo.quoteInfo.
                                // getJSONObject throws if the inner key is missing, which lands in
                                // the catch and shows its toast.
                                JSONObject quoteInfoObj = bodyObj.getJSONObject("QuoteInfo").getJSONObject("quoteInfo");

                                parseJsonObject2InitWidget(quoteInfoObj);
                            }
                        }else{
                            showDialog(response.getString("Text"));
                        }
                    }else{
                        showToast("请求数据失败了!");
                    }
                }catch (Exception e){
                    e.printStackTrace();

                    showToast("请求数据失败了!");
                }

            }

            @Override
            public void onStart() {
                super.onStart();

                showWaitingDialog("正在获取信息","正在获取信息中......",TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dismissWaitingDialog();

                // Unlike the claim request, a failure here builds no rows at all.
                showDialog(content);
            }
        };
        MultiQuoteRequest.getMultiQuoteRequest().quoteInfo(this,  responseHandler, quoteId);
    }

    /**
     * 解析理赔情况
     * @param ratefactor
     */
    private void parseRateFactor(RateFactor ratefactor) {

        // Claim lists are attached only when the matching count text is non-empty and the quote
        // produced that entry. Compulsory claims come from efcClaims and commercial ones from
        // bizClaims.
        if(ratefactor!=null && !TextUtils.isEmpty(ratefactor.bwCompulsoryClaimTimes) && compulsoryClaimTimesInfo!=null){
            compulsoryClaimTimesInfo.claimInfos = ratefactor.efcClaims;
        }

        if(ratefactor!=null && !TextUtils.isEmpty(ratefactor.bwCommercialClaimTimes) && commercialClaimTimesInfo!=null){
            commercialClaimTimesInfo.claimInfos = ratefactor.bizClaims;
        }

        // Rows are added in a fixed order: insurance type, compulsory claims, commercial claims,
        // previous insurer, with null entries skipped. Only the commercial row uses the
        // four-column claim layout.
        View row_firstInsureType = createRow(firstInsureTypeInfo, false);
        if(row_firstInsureType!=null){
            mItemParentView.addView(row_firstInsureType);
        }

        View row_compulsoryClaim = createRow(compulsoryClaimTimesInfo, false);
        if(row_compulsoryClaim!=null){
            mItemParentView.addView(row_compulsoryClaim);
        }

        View row_commercialClaim = createRow(commercialClaimTimesInfo, true);
        if(row_commercialClaim!=null){
            mItemParentView.addView(row_commercialClaim);
        }

        View row_lastYCompany = createRow(lastYCompanyInfo, false);
        if(row_lastYCompany != null){
            mItemParentView.addView(row_lastYCompany);
        }

        // This check comes after every createRow call because each createClaimTable adds its table
        // total to totalPrice. For example, tables of 2000.5 and 300 give the label 理赔总金额:2300.5.
        if(totalPrice > 0 ){
            TextView tv = new TextView(this);
            tv.setText("理赔总金额:"+totalPrice);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setGravity(Gravity.RIGHT);
            tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tv.setPadding(0,20,20,0);
            mItemParentView.addView(tv,ll);
        }

    }

    /**
     * Turns the quote JSON into RateFactorInfo entries, then either starts the claim request or
     * renders directly.
     */
    private void parseJsonObject2InitWidget(JSONObject quoteInfoObj) {
        try{
            if(quoteInfoObj != null){

                // Adjusts the raw JSON before fastjson maps it onto MultiQuoteInfo.
                JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);

                MultiQuoteInfo multiQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoObj.toString(), MultiQuoteInfo.class);

                // Used in the claim URL unless a dateCreated row replaces it.
                String createDate = "latest";

                if (multiQuoteInfo.getAttrs() != null) {
                    Attrs attrs = multiQuoteInfo.getAttrs();
                    List<Row> rows = attrs.getRow();

                    Row firstInsureRow = getRow(rows, Key_firstInsureType);

                    if(firstInsureRow != null){
                        firstInsureTypeInfo = new RateFactorInfo();
                        firstInsureTypeInfo.name = "投保类型";
                        // The value code is mapped to its label, so "2" becomes 旧车首次投保. An unknown
                        // code leaves text null.
                        firstInsureTypeInfo.text = getResArrayId(Key_firstInsureType).get(firstInsureRow.getValue());
                    }

                    // 新车首次投保没有理赔记录
                    if(firstInsureRow == null || !"1".equals(firstInsureRow.getValue())){

                        Row row = getRow(rows, Key_compulsoryClaimTimes);

                        if(row != null){
                            compulsoryClaimTimesInfo = new RateFactorInfo();
                            compulsoryClaimTimesInfo.name = "交强险理赔次数";
                            compulsoryClaimTimesInfo.text =  getResArrayId(Key_compulsoryClaimTimes).get(row.getValue());
                        }


                        row = getRow(rows, Key_commercialClaimTimes);

                        if(row != null){
                            commercialClaimTimesInfo = new RateFactorInfo();
                            commercialClaimTimesInfo.name = "商业险理赔次数";
                            commercialClaimTimesInfo.text =  getResArrayId(Key_commercialClaimTimes).get(row.getValue());
                        }

                        row = getRow(rows, "dateCreated");

                        if(row != null){
                            createDate = row.getValue();
                        }

                        row = getRow(rows, "other.historyCompany");

                        if(row != null){
                            lastYCompanyInfo = new RateFactorInfo();
                            lastYCompanyInfo.name = "上年承保保险公司";
                            lastYCompanyInfo.text =  row.getValue();
                        }

                    }
                }

                String vin = null;
                if(multiQuoteInfo!=null && multiQuoteInfo.getVehicleInfo()!=null){
                    vin = multiQuoteInfo.getVehicleInfo().getVin();
                }

                Log.w(TAG,"@@##rate factor vin:"+vin);
                // Without a VIN the claim request is skipped and the rows are drawn at once,
                // without tables.
                if(TextUtils.isEmpty(vin)){
                    parseRateFactor(null);
                }else{
                    getRateFactorInfo(vin, createDate);
                }
            }else{
                showToast("请求数据失败!");
            }
        }catch (Exception e){
            e.printStackTrace();

            showToast("请求数据失败!");
        }
    }

    /**
     * Linear search that returns the first row whose key equals the given key. An empty list, a
     * null key or no match returns null.
     */
    public Row getRow(List<Row> rows, String key) {
        if (rows.isEmpty() || key == null) {
            return null;
        }

        try{
            for(int i=0;i<rows.size();i++){
                if(key.equals(rows.get(i).getKey())){
                    return rows.get(i);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps an insurance-type code to its label, using the same table as getResArrayId. A null or
     * unknown code gives null, and a new Hashtable is built on each call.
     */
    public String getInsureType(String insureType){
        Map<String, String> map = new Hashtable<>();
        map.put("0", "非首次投保");
        map.put("1", "新车首次投保");
        map.put("2", "旧车首次投保");
        if (insureType != null) {
            return map.get(insureType);
        }
        return null;
    }

    /**
     * 增加标题
     * @param parent
     * @param title
     */
    void addTitleView(ViewGroup parent, String title) {
        LayoutInflater inflater = getLayoutInflater();
        View title_item_row = inflater.inflate(R.layout.row_rate_factor_item_title, null);
        TextView tv_labelTitle = (TextView) title_item_row.findViewById(R.id.tv_labelTitle);
        if (title != null) {
            tv_labelTitle.setText(title);
            parent.addView(title_item_row);
        }
    }

    /**
     * Builds one labelled row, or returns null for a null entry so the caller skips it. A claim
     * table is appended inside the row's linear_content only when the list is non-empty.
     */
    private View createRow(RateFactorInfo rateFactorInfo, boolean isCommercial) {
        View rate_item_row = null;
        if(rateFactorInfo!=null){
            LayoutInflater inflater = getLayoutInflater();
            rate_item_row = inflater.inflate(R.layout.row_rate_factor_item, null);
            TextView tv_name = (TextView) rate_item_row.findViewById(R.id.tv_item_name);
            TextView tv_value = (TextView)rate_item_row.findViewById(R.id.tv_item_value);

            tv_name.setText(rateFactorInfo.name);
            tv_value.setText(rateFactorInfo.text);

            if(rateFactorInfo.claimInfos !=null && !rateFactorInfo.claimInfos.isEmpty()){
                if(mSimpleDateFormat==null){
                    mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                }

                View claimTable = createClaimTable(rateFactorInfo.claimInfos, isCommercial);

                LinearLayout ll = (LinearLayout)rate_item_row.findViewById(R.id.linear_content);
                ll.addView(claimTable);
            }
        }
        return rate_item_row;
    }

    /**
     * Header labels and cell meanings depend on isCommercial. Commercial tables show company,
     * start time, end time and amount in four columns. Compulsory tables show end time, whether a
     * victim died, and amount, with the fourth column hidden.
     */
    private View createClaimTable(List<RateFactor.ClaimInfo> claimInfos, boolean isCommercial) {
        View table_row = getLayoutInflater().inflate(R.layout.row_rate_factor_child_item, null);
        float total=0f;

        TableLayout tableLayout = (TableLayout) table_row.findViewById(R.id.table_content);

        TextView tv1 = (TextView)table_row.findViewById(R.id.textView1);
        TextView tv2 = (TextView)table_row.findViewById(R.id.textView2);
        TextView tv3 = (TextView)table_row.findViewById(R.id.textView3);
        TextView tv4 = (TextView)table_row.findViewById(R.id.textView4);

        if(isCommercial){
            tv1.setText("公司");
            tv2.setText("出险时间");
            tv3.setText("结案时间");

            tv4.setVisibility(View.VISIBLE);
            tv4.setText("理赔金额");
        }else{
            tv1.setText("结案时间");
            tv2.setText("是否造成受害者死亡");
            tv3.setText("理赔金额");

            tv4.setVisibility(View.GONE);
        }

        for(int i=0;i< claimInfos.size();i++){
            RateFactor.ClaimInfo claimInfo = claimInfos.get(i);
            View row = getLayoutInflater().inflate(R.layout.row_rate_factor_child_item_row, null);
            TextView index = (TextView)row.findViewById(R.id.textView0);
            TextView _tv1 = (TextView)row.findViewById(R.id.textView1);
            TextView _tv2 = (TextView)row.findViewById(R.id.textView2);
            TextView _tv3 = (TextView)row.findViewById(R.id.textView3);
            TextView _tv4 = (TextView)row.findViewById(R.id.textView4);

            // Row numbers start at 1.
            index.setText(""+(i+1));

            // The raw strings are the fallback. Because the end time is reformatted after the
            // start time in the same try, a start time that fails to parse leaves both dates
            // unformatted. parse reads only the leading yyyy-MM-dd part, so a value with a
            // trailing time shows as the date alone.
            String startTime = claimInfo.caseStartTime;
            String endTime = claimInfo.caseEndTime;
            try{
                startTime = mSimpleDateFormat.format(mSimpleDateFormat.parse(claimInfo.caseStartTime));
                endTime = mSimpleDateFormat.format(mSimpleDateFormat.parse(claimInfo.caseEndTime));
            }catch (Exception e){
                e.printStackTrace();
            }

            if(isCommercial){
                _tv1.setText(claimInfo.insCorpName);

                _tv2.setText(startTime);

                _tv3.setText(endTime);

                _tv4.setVisibility(View.VISIBLE);
                _tv4.setText(claimInfo.claimAmount);
            }else{
                _tv1.setText(endTime);

                _tv2.setText((claimInfo.isAccidentDeath ? "是":"否"));

                _tv3.setText(claimInfo.claimAmount);
                _tv4.setVisibility(View.GONE);
            }

            TableLayout.LayoutParams tl = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A one-pixel TextView with a divider background follows each claim row, including the
            // last one.
            TextView horizontalLine = new TextView(this);
            horizontalLine.setBackgroundResource(R.drawable.divider_horizontal_timeline);
            horizontalLine.setHeight(1);

            tableLayout.addView(row, tl);
            tableLayout.addView(horizontalLine);


            // Amounts that are null or not numeric are left out of the sum but still shown as
            // text. For example, 1200.5, 800 and an empty amount total 2000.5.
            try{
                total = total+Float.parseFloat(claimInfo.claimAmount);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        TextView tv_sum = (TextView)table_row.findViewById(R.id.tv_sum);
        if(isCommercial){
            tv_sum.setText("商业理赔总额:"+total);
        }else{
            tv_sum.setText("交强理赔总额:"+total);
        }

        // Adds this table's sum to the activity-wide total that parseRateFactor displays.
        totalPrice = totalPrice + total;

        return table_row;
    }

    /**
     * Chooses the code-to-label map for an attribute key. The two claim-count keys use pairs of
     * resource arrays through InsDictionaryUtils, and the insurance-type key uses a fixed
     * three-entry map. Every other key, including the excluded keys and drivingArea, gets null.
     */
    private Map<String, String> getResArrayId(String key) {
        Map<String, String> result = null;
        if (key != null && !key.equals("quoteItems_application.isSpecifyDriver")
                && !key.equals("quoteItems_application.loyalty")) {

            if (key.equals("quoteItems_application.compulsoryClaimTimes")) {
                result = InsDictionaryUtils.getMap(this,
                        R.array.array_accident_compulsory_values,
                        R.array.array_accident_compulsory);
            } else if (key.equals("quoteItems_car.specific.drivingArea")) {
                // 行驶区域没有对应的字典
            } else if (key.equals("quoteItems_application.commercialClaimTimes")) {
                result = InsDictionaryUtils.getMap(this,
                        R.array.array_accident_values,
                        R.array.array_accident);
            } else if(key.equals("quoteItems_application.firstInsureType")){
                result = new Hashtable<>();
                result.put("0", "非首次投保");
                result.put("1", "新车首次投保");
                result.put("2", "旧车首次投保");
            }
        }
        return result;
    }

}
