/*
 * Shows the claim-count and first-insurance rating factors of one multi-quote. The intent's
 * multiQuoteId is fetched through MultiQuoteRequest, and the reply's quoteInfo object is parsed
 * into MultiQuoteInfo with fastjson. Each attribute Row is turned into a label/value line under a
 * title in the parent layout. The two platform claim rows also get a table of their ClaimDetail
 * entries with a total. When a firstInsureType row is present with a value other than "0", only
 * that row is shown. The claim arrays and mRows are fields filled during parsing and read in the
 * same pass.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.InsDictionaryUtils;
import com.draberia.aep.bean.Attrs;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.Row;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewRateFactorActivity2 extends BaseActivity {

    /**
     * Also used as the tag of the waiting dialog shown while the request runs.
     */
    public static final String TAG = "ViewRateFactorActivity";

    /**
     * Dictionary of attribute keys to display labels, loaded once on the first createRow call and
     * reused for every later row.
     */
    private Map<String, String> mArrayAttrs;

    /**
     * Layout that receives the title and every row view; set in initView before the request is
     * sent, so the response handler can add to it.
     */
    private ViewGroup mItemParentView;

    // 上一年事故理赔次数
    public static final String Key_compulsoryClaimTimes = "quoteItems_application.compulsoryClaimTimes";
    public static final String Key_commercialClaimTimes = "quoteItems_application.commercialClaimTimes";
    /**
     * Row key whose value decides whether the claim rows are shown at all.
     */
    public static final String Key_firstInsureType = "quoteItems_application.firstInsureType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_rate_factor);

        initView();
    }

    /**
     * The header must be set up and the parent view found before getInsureInfo, because the
     * response callbacks add views to mItemParentView.
     */
    public void initView() {

        initHeadInfo();

        mItemParentView = (ViewGroup) findViewById(R.id.ll_view_parent);

        // A missing extra gives null here, which is passed unchanged to the request.
        String multiQuoteId = getIntent().getStringExtra("multiQuoteId");

        getInsureInfo(multiQuoteId);

    }

    private void initHeadInfo() {
        HeaderFragment headFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.fm_header_fragment);
        headFragment.setTitle("查看理赔次数");
        headFragment.setHeaderInfo(this);
    }

    /**
     * Sends the quote-info request; the handler shows a waiting dialog on start and hides it on
     * finish or failure. On success it walks Code, Body, QuoteInfo and then the nested quoteInfo
     * object into parseJsonObject2InitWidget.
     */
    public void getInsureInfo(String multiQuoteId) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject statusCode) {
                super.onSuccess(statusCode);

                try {
                    if (statusCode != null) {

                        // Code 0 is treated as success; any other code shows the reply's Text in a
                        // dialog instead.
                        int code = statusCode.getInt("Code");
                        if (code == 0) {
                            JSONObject bodyObj;
                            bodyObj = statusCode.getJSONObject("Body");

                            // A Body without QuoteInfo leaves the screen with no rows and no
                            // message.
                            if (bodyObj.has("QuoteInfo")) {
                                JSONObject jsonQuoteInfo = bodyObj.getJSONObject("QuoteInfo");
                                JSONObject jsonQuoteInfo2 = jsonQuoteInfo.getJSONObject("quoteInfo");

                                ViewRateFactorActivity2.this.parseJsonObject2InitWidget(jsonQuoteInfo2);
                            }

                        } else {
                            ViewRateFactorActivity2.this.showDialog(statusCode.getString("Text"));
                        }

                    } else {
                        ViewRateFactorActivity2.this.showToast("请求数据失败了!");
                    }

                } catch (Exception e) {
                    // Any JSON error in the reply, such as a missing Code or Body, ends here with
                    // the generic failure toast.
                    e.printStackTrace();
                    ViewRateFactorActivity2.this.showToast("请求数据失败了!");
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                ViewRateFactorActivity2.this.showWaitingDialog("正在获取信息", "正在获取信息中......", TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                ViewRateFactorActivity2.this.dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // The waiting dialog is dismissed here as well as in onFinish, and the failure
                // content is shown as a dialog.
                ViewRateFactorActivity2.this.dismissWaitingDialog();

                ViewRateFactorActivity2.this.showDialog(content);
            }
        };

        // Returns at once; all view work happens later in the handler callbacks.
        MultiQuoteRequest.getMultiQuoteRequest().quoteInfo(this, handler, multiQuoteId);
    }

    // 商业理赔次数
    JSONArray commercialclaimJSONArray;

    // 交强理赔次数
    JSONArray compulsoryclaimJSONArray;
    /**
     * Copy of the reply's rows in the same order, with the firstInsureType row taken out; it
     * drives the second display loop.
     */
    ArrayList<Row> mRows;

    /**
     * Turns a platform claim array into ClaimDetail objects, reading the commercial key set first
     * and the compulsory set only if the commercial num key is absent. Elements with neither num
     * key are skipped. Values are read with optString, so an absent field becomes an empty string
     * and a number such as 750.0 becomes "750.0".
     */
    List<ClaimDetail> jsonArrayToClaimList(JSONArray jsonArray) {

        List<ClaimDetail> mList = new ArrayList<ClaimDetail>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                // optJSONObject gives null for a non-object element; the has() call then throws,
                // and the catch returns the entries gathered so far.
                JSONObject object = jsonArray.optJSONObject(i);

                ClaimDetail claimDetail = new ClaimDetail();

                if (object.has("platform.commercialclaim.num")) {

                    claimDetail.claimNum = object.optString("platform.commercialclaim.num");
                    claimDetail.claimSum = object.optString("platform.commercialclaim.ClaimSum");
                    claimDetail.closingTimes = object.optString("platform.commercialclaim.ClosingTimes");
                    claimDetail.damageTimes = object.optString("platform.commercialclaim.DamageTimes");
                    claimDetail.InsureCo = object.optString("platform.commercialclaim.InsureCo");

                    mList.add(claimDetail);

                } else if (object.has("platform.compulsoryclaim.num")) {
                    claimDetail.claimNum = object.optString("platform.compulsoryclaim.num");
                    claimDetail.claimSum = object.optString("platform.compulsoryclaim.ClaimSum");
                    claimDetail.closingTimes = object.optString("platform.compulsoryclaim.ClosingTimes");
                    claimDetail.damageTimes = object.optString("platform.compulsoryclaim.DamageTimes");
                    claimDetail.InsureCo = object.optString("platform.compulsoryclaim.InsureCo");

                    mList.add(claimDetail);
                }

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Never null; an empty list means no table is drawn for that row.
        return mList;
    }

    /**
     * Converts the quoteInfo object to MultiQuoteInfo, adds the title, then draws the
     * firstInsureType row. If that row is present with a value other than "0" it stops there;
     * otherwise it draws every remaining row in reply order, with claim tables on the two platform
     * claim rows. Any exception shows the format-failure toast, and views already added stay on
     * screen.
     */
    private void parseJsonObject2InitWidget(JSONObject rateResult) {
        try {

            if (rateResult != null) {

                // Runs on rateResult before it is turned into a string, so whatever it changes on
                // the object reaches the fastjson parse.
                JSONArrayFixedUtils.fixQuoteInfo(rateResult);

                MultiQuoteInfo info = com.alibaba.fastjson.JSONObject.parseObject(rateResult.toString(), MultiQuoteInfo.class);

                Attrs attr = info.getAttrs();

                if (attr != null) {

                    Attrs attrs = info.getAttrs();

                    {
                        // Two sample claim rows, one commercial and one compulsory, are built here
                        // but not added to the attribute list. Their values are JSON arrays in the
                        // shape jsonArrayToClaimList reads.
                        Row row = new Row();
                        row.setKey("quoteItems_platform.commercialclaim");

                        String value = "[{\"platform.commercialclaim.num\":\"5106010310413005892\",\"platform.commercialclaim.DamageTimes\":\"2013-12-13\",\"platform.commercialclaim.InsureCo\":\"中国 人民保险有限公司\",\"platform.commercialclaim.ClosingTimes\":\"2013-12-17\",\"platform.commercialclaim.ClaimSum\":750.0},"
                                + "{\"platform.commercialclaim.num\":\"5106010310413005367\",\"platform.commercialclaim.DamageTimes\":\"2013-11-11\",\"platform.commercialclaim.InsureCo\":\"TPBX\",\"platform.commercialclaim.ClosingTimes\":\"2013-11-27\",\"platform.commercialclaim.ClaimSum\":850.0},"
                                + "{\"platform.commercialclaim.num\":\"5106010310414000275\",\"platform.commercialclaim.DamageTimes\":\"2014-01-15\",\"platform.commercialclaim.InsureCo\":\"TPBX\",\"platform.commercialclaim.ClosingTimes\":\"2014-01-21\",\"platform.commercialclaim.ClaimSum\":850.0}]";
                        row.setValue(value);
                    }


                    {
                        Row row1 = new Row();
                        row1.setKey("quoteItems_platform.compulsoryclaim");

                        String value1 = "[{\"platform.compulsoryclaim.num\":\"5106010310413005893\",\"platform.compulsoryclaim.DamageTimes\":\"2013-12-13\",\"platform.compulsoryclaim.InsureCo\":\"中国 人民保险有限公司\",\"platform.compulsoryclaim.ClosingTimes\":\"2013-12-17\",\"platform.compulsoryclaim.ClaimSum\":750.0},"
                                + "{\"platform.compulsoryclaim.num\":\"5106010310413005367\",\"platform.compulsoryclaim.DamageTimes\":\"2013-11-11\",\"platform.compulsoryclaim.InsureCo\":\"TPBX\",\"platform.compulsoryclaim.ClosingTimes\":\"2013-11-27\",\"platform.compulsoryclaim.ClaimSum\":850.0},"
                                + "{\"platform.compulsoryclaim.num\":\"5106010310414000275\",\"platform.compulsoryclaim.DamageTimes\":\"2014-01-15\",\"platform.compulsoryclaim.InsureCo\":\"TPBX\",\"platform.compulsoryclaim.ClosingTimes\":\"2014-01-21\",\"platform.compulsoryclaim.ClaimSum\":850.0}]";

                        row1.setValue(value1);
                    }
                    // A null row list adds nothing, not even the title.
                    List<Row> rows = attrs.getRow();

                    if (rows != null) {

                        if (mItemParentView != null) {
                            // The title is added before any row so it stays at the top of the
                            // list.
                            addTitleView(mItemParentView, "理赔信息");
                        }

                        // mRows is created only for a non-empty list; an empty list reaches the
                        // remove below with mRows still unset, and the catch shows the failure
                        // toast.
                        if (!rows.isEmpty()) {
                            mRows = new ArrayList<Row>();
                        }

                        for (int i = 0; i < rows.size(); i++) {

                            Row row = rows.get(i);

                            // The claim arrays are stored in fields so the second loop can match
                            // them to their rows; a value that is not valid JSON array text throws
                            // and ends parsing.
                            if ("quoteItems_platform.commercialclaim".equals(row.getKey())) {
                                commercialclaimJSONArray = new JSONArray(row.getValue());
                            }

                            if ("quoteItems_platform.compulsoryclaim".equals(row.getKey())) {
                                compulsoryclaimJSONArray = new JSONArray(row.getValue());
                            }

                            mRows.add(row);
                        }

                        // 移除firstInsureType
                        Row firstInsureTypeRow = getRow(rows, Key_firstInsureType);
                        // Removing it from mRows keeps it from being drawn twice; removing null
                        // when the row is absent changes nothing.
                        mRows.remove(firstInsureTypeRow);

                        if (firstInsureTypeRow != null) {
                            // Drawn first with no claim table, so it appears directly under the
                            // title.
                            View view = createRow(firstInsureTypeRow, null);
                            if (view != null) {
                                mItemParentView.addView(view);
                            }

                            // 非首次投保 -- 全部显示. 首次投保--只显示firstInsureType信息
                            if (!firstInsureTypeRow.getValue().equals("0")) {
                                // Example: value "1" or "2" returns here, so only the title and
                                // the first-insurance line are shown; "0" goes on to draw all
                                // other rows.
                                return;
                            }
                        }

                        // Rows are drawn in the order the reply listed them, minus the
                        // firstInsureType row.
                        if (mRows != null && !mRows.isEmpty()) {
                            for (int i = 0; i < mRows.size(); i++) {

                                List<ClaimDetail> mClaimDetails = null;

                                // Only the two platform claim keys get a detail list, and only
                                // when their array was parsed above; every other row gets null and
                                // no table.
                                if ("quoteItems_platform.compulsoryclaim".equals(mRows.get(i).getKey())
                                        && compulsoryclaimJSONArray != null) {
                                    mClaimDetails = jsonArrayToClaimList(compulsoryclaimJSONArray);
                                }

                                else if ("quoteItems_platform.commercialclaim".equals(mRows.get(i).getKey()) && commercialclaimJSONArray != null) {
                                    mClaimDetails = jsonArrayToClaimList(commercialclaimJSONArray);
                                }

                                // createRow returns null for rows it cannot map, and those rows
                                // are simply left out.
                                View view = createRow(mRows.get(i), mClaimDetails);

                                if (view != null)
                                    mItemParentView.addView(view);

                            }
                        }

                    }
                }
            } else {
                // Reached when the nested quoteInfo object is JSON null.
                showToast("请求数据失败!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast("请求数据格式失败!");
        }
    }

    /**
     * One claim entry as read from a platform claim array; every field holds the raw string from
     * the JSON, and claimNum is filled but not shown in the table.
     */
    class ClaimDetail {
        // 保险公司
        String InsureCo;
        // 理赔定损额
        String claimSum;
        // 结案日期
        String closingTimes;
        // 出险日期
        String damageTimes;
        // 赔案号
        String claimNum;
    }

    /**
     * 查找特定key row
     * 
     * @param rows
     * @param key
     * @return
     */
    public Row getRow(List<Row> rows, String key) {
        // A null list is not guarded and throws before the loop.
        if (rows.isEmpty() || key == null) {
            return null;
        }

        Row row = null;

        try {
            for (int i = 0; i < rows.size(); i++) {
                // Returns the first row whose key matches; later duplicates are ignored, and no
                // match yields null.
                if (key.equals(rows.get(i).getKey())) {
                    row = rows.get(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    /**
     * 首次投保类型转换为显示名称
     * 
     * @param value
     * @return
     */
    public String getInsureType(String value) {
        // Maps the firstInsureType codes 0, 1 and 2 to their labels; any other code or null gives
        // null.
        Map<String, String> keysMap = new Hashtable<String, String>();
        keysMap.put("0", "非首次投保");
        keysMap.put("1", "新车首次投保");
        keysMap.put("2", "旧车首次投保");

        String valueStr = null;
        if (value != null) {
            valueStr = keysMap.get(value);
        }
        return valueStr;
    }

    /**
     * Adds nothing when title is null.
     */
    void addTitleView(ViewGroup parent, String title) {

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, so layout attributes on the XML root are not applied when it
        // is added.
        View view = inflater.inflate(R.layout.row_rate_factor_item_title, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_labelTitle);

        if (title != null) {
            tv_title.setText(title);
            parent.addView(view);
        }
    }

    /**
     * Builds one label/value line for a row, or returns null when the key or value is null or
     * getResArrayId has no dictionary for the key. The label comes from the attribute dictionary,
     * and the value is the row's code looked up in the key's own dictionary. A non-empty claim
     * list is added below as a table.
     */
    private View createRow(Row row, List<ClaimDetail> mClaimDetails) {
        View view = null;

        if (mArrayAttrs == null) {
            mArrayAttrs = InsDictionaryUtils.getMap(this, R.array.array_attrs);
        }

        LayoutInflater inflater = getLayoutInflater();
        if (row.getKey() != null) {

            // A key missing from the attribute dictionary leaves the label empty rather than
            // dropping the row.
            String key = mArrayAttrs.get(row.getKey());
            Map<String, String> maps = getResArrayId(row.getKey());
            // The value null check also protects the lookup below, since Hashtable rejects a null
            // key.
            if (maps != null && row.getValue() != null) {
                // For the two claim keys the dictionary is empty, so the value text is blank and
                // the line carries only its label and table.
                String value = maps.get(row.getValue());

                view = inflater.inflate(R.layout.row_rate_factor_item, null);
                TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
                TextView tv_item_value = (TextView) view.findViewById(R.id.tv_item_value);
                tv_item_name.setText(key);
                tv_item_value.setText(value);

                if (mClaimDetails != null && !mClaimDetails.isEmpty()) {
                    View claimTableView = createClaimTable(mClaimDetails);

                    LinearLayout linear_content = (LinearLayout) view.findViewById(R.id.linear_content);
                    linear_content.addView(claimTableView);
                }
            }
        }

        return view;
    }

    /**
     * 生成理赔table
     */
    private View createClaimTable(List<ClaimDetail> list) {

        // Fills a table with one row per claim, each followed by a 1-pixel divider, so n claims
        // add 2n children, and shows the sum of the claim amounts under it.
        View view = getLayoutInflater().inflate(R.layout.row_rate_factor_child_item, null);

        // Summed as float, so amounts print in float form such as 2450.0.
        float sum = 0.0F;
        // 设置数据
        TableLayout table_content = (TableLayout) view.findViewById(R.id.table_content);

        for (int i = 0; i < list.size(); i++) {
            ClaimDetail claimDetail = list.get(i);

            // Columns hold, in order, insurer, damage date, closing date and claim amount.
            View tr = getLayoutInflater().inflate(R.layout.row_rate_factor_child_item_row, null);
            TextView textView1 = (TextView) tr.findViewById(R.id.textView1);
            TextView textView2 = (TextView) tr.findViewById(R.id.textView2);
            TextView textView3 = (TextView) tr.findViewById(R.id.textView3);
            TextView textView4 = (TextView) tr.findViewById(R.id.textView4);

            textView1.setText(claimDetail.InsureCo);
            textView2.setText(claimDetail.damageTimes);
            textView3.setText(claimDetail.closingTimes);
            textView4.setText(claimDetail.claimSum);

            // add table row
            TableLayout.LayoutParams tl = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

            TextView line = new TextView(this);
            line.setBackgroundResource(R.drawable.divider_horizontal_timeline);
            line.setHeight(1);

            table_content.addView(tr, tl);
            table_content.addView(line);

            // An amount that does not parse is skipped. Example: "750.0", "850.0" and "" give a
            // total of 1600.0.
            try {
                sum += Float.parseFloat(claimDetail.claimSum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        TextView tv_sum = (TextView) view.findViewById(R.id.tv_sum);
        // An empty list gives "总额:0.0", though createRow calls this only for a non-empty list.
        tv_sum.setText("总额:" + sum);

        return view;

    }

    /**
     * Chooses the value dictionary for a row key; null means the row has no display and createRow
     * drops it. This covers isSpecifyDriver, loyalty, drivingArea and any key not listed here.
     */
    private Map<String, String> getResArrayId(String key) {
        Map<String, String> maps = null;
        if (key != null) {
            if (key.equals("quoteItems_application.isSpecifyDriver")
                    || key.equals("quoteItems_application.loyalty")) {
                // 无对应字典
            } else if (key.equals("quoteItems_application.compulsoryClaimTimes")) {
                maps = InsDictionaryUtils.getMap(this, R.array.array_accident_compulsory_values, R.array.array_accident_compulsory);
            } else if (key.equals("quoteItems_car.specific.drivingArea")) {
                // 无对应字典
            } else if (key.equals("quoteItems_application.commercialClaimTimes")) {
                maps = InsDictionaryUtils.getMap(this, R.array.array_accident_values, R.array.array_accident);
            } else if (key.equals("quoteItems_platform.commercialclaim")
                    || key.equals("quoteItems_platform.compulsoryclaim")) {
                // An empty but non-null map lets the claim rows through createRow so their tables
                // can be drawn.
                maps = new Hashtable<String, String>();
            } else if (key.equals("quoteItems_application.firstInsureType")) {
                // Same codes as getInsureType, so the first-insurance line shows its label rather
                // than the raw code.
                maps = new Hashtable<String, String>();
                maps.put("0", "非首次投保");
                maps.put("1", "新车首次投保");
                maps.put("2", "旧车首次投保");
            }
        }
        return maps;
    }
}
