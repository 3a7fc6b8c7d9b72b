/*
 * Lets the user pick insurance start and end dates, either as one shared pair or as separate
 * compulsory and commercial pairs, and returns them to the caller as intent extras. onCreate finds
 * the views, attaches an InsureDateListener to each date label, and then seeds labels, layouts and
 * the mode switch from the incoming intent. Each label stores its raw yyyy-MM-dd date under the
 * "StartDate" or "EndDate" key and shows an HTML version as its value. Picking a start date fills
 * in a default end date one year later minus one day. The ensure button validates, may ask for
 * confirmation when a span is not that one-year length, and finishes through ok().
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.altalix.insforms.InsLabel;
import com.altalix.views.ViewSlipeButton;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 报价模块-保险起止日期选择界面
 */
public class QuoteInsureDateActivity extends BaseActivity {

    /**
     * These two constants serve as the listener type passed to InsureDateListener and as the keys
     * under which labels store their raw date strings, so they must stay equal to the literal
     * "StartDate" and "EndDate" keys used throughout the class.
     */
    public static final String START_DATE = "StartDate";
    public static final String END_DATE = "EndDate";

    /**
     * Intent extra keys, used both for the input in initData and for the result written in ok().
     */
    public static final String INSURE_DATE_TrafDate_START = "trafficStartDate";
    public static final String INSURE_DATE_TrafDate_END = "insureTrafficEndDate";
    public static final String INSURE_DATE_BusiDate_START = "insureBusinessStartDate";
    public static final String INSURE_DATE_BusiDate_END = "insureBusinessEndDate";

    /**
     * Extra whose value is the string "true" or "false", not a boolean; it is read with
     * getStringExtra and written back as a string.
     */
    public static final String INSURE_DATE_BusiDate_Equals_Traffic = "busiEqTraf";

    //保险起期/止期
    InsLabel mTrafficStartDate;
    /**
     * The end labels start hidden and only become visible once a start date fills in their
     * default, or once initData seeds a complete pair.
     */
    InsLabel mTrafficEndDate;
    InsLabel mbusinessStartDate;
    InsLabel mbusinessEndDate;
    InsLabel mInsureStartDate;
    InsLabel mInsureEndDate;
    ViewSlipeButton viewSlipeButton;

    /**
     * Containers for the two modes; setInsureDateView keeps exactly one of them visible.
     */
    LinearLayout liner_not_same_date, liner_same_date;

    /**
     * Held so the inner listener class can build DatePickerDialogs.
     */
    Activity context;
    /**
     * Both flags are overwritten in initData, where a missing extra yields true.
     */
    boolean isVehicleCompulsoryIns = false;//交强险标记位，来自车辆的的判
    boolean isBussinessInsure = false;//商业险标记位　,来自车辆的判断
    /**
     * Confirmation rule for the ensure button: in separate mode, the dialog appears only when the
     * compulsory pair is selected and not a one-year span while the commercial pair is selected
     * and is one. In every other separate-mode case ok() runs directly. In shared mode, the dialog
     * appears whenever the shared pair is not a one-year span.
     */
    View.OnClickListener btn_ok_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateInput()) {
                // isON() is true for shared mode, so this branch handles separately chosen
                // compulsory and commercial dates.
                if (!viewSlipeButton.isON()) {// 分开投保
                    if (isVehicleCompulsoryIns) {// 该车选择了交强险
                        if (!checkCommit(mTrafficStartDate, mTrafficEndDate)) {
                            // Returning here leaves ok() to the dialog's positive button, so the
                            // screen stays open until the user confirms.
                            if (isBussinessInsure && checkCommit(mbusinessStartDate, mbusinessEndDate)) {
                                confirmDialog("\u60a8\u8f93\u5165\u7684\u4fdd\u9669\u671f\u95f4\u4e0d\u662f\u5e38\u89c4\u76841\u5e74\u671f\uff0c\u8bf7\u786e\u8ba4");
                                return;
                            }
                        }
                    }
                    // Reached when the checks above raise no dialog, including every case where
                    // the compulsory pair is not selected.
                    ok();
                } else {
                    // Shared mode checks only the single combined pair.
                    if (!checkCommit(mInsureStartDate, mInsureEndDate)) {
                        confirmDialog("\u60a8\u8f93\u5165\u7684\u4fdd\u9669\u671f\u95f4\u4e0d\u662f\u5e38\u89c4\u76841\u5e74\u671f\uff0c\u8bf7\u786e\u8ba4");
                    } else {
                        ok();
                    }
                }

            }
        }

    };
    /**
     * Format for every stored, compared and returned date string; isOneYear compares formatted
     * strings, so both sides must use this pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateFormatss = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");

    /**
     * The order matters: initListener needs the labels found by initViews, and initData needs
     * viewSlipeButton, which initListener assigns.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.quote_insure_date1);
        context = this;
        // Because initListener runs before initData, each InsureDateListener reads its label's
        // stored dates before initData copies the intent's dates onto the labels.
        initViews();
        initListener();
        initData();
    }

    /**
     * Every label gets a "type" tag that updateStartDisplay, updateEndDisplay and getEndRetMsg
     * read to find the label's partner.
     */
    private void initViews() {
        liner_not_same_date = (LinearLayout) findViewById(R.id.liner_not_same_date);
        liner_same_date = (LinearLayout) findViewById(R.id.liner_same_date);

        mInsureStartDate = (InsLabel) findViewById(R.id.ins_label_insureStartDate);
        mInsureEndDate = (InsLabel) findViewById(R.id.ins_label_insureEndDate);
        mInsureEndDate.setVisibility(View.GONE);

        mTrafficStartDate = (InsLabel) findViewById(R.id.ins_label_trafficStartDate);
        mTrafficEndDate = (InsLabel) findViewById(R.id.ins_label_trafficEndDate);
        mTrafficEndDate.setVisibility(View.GONE);

        mbusinessStartDate = (InsLabel) findViewById(R.id.ins_label_businessStartDate);
        mbusinessEndDate = (InsLabel) findViewById(R.id.ins_label_businessEndDate);
        mbusinessEndDate.setVisibility(View.GONE);

        // These tag strings are matched exactly in the update methods and by substring ("Insure",
        // "Traffic", "business") in getEndRetMsg.
        mInsureStartDate.putString("type", "InsureStartDate");
        mInsureEndDate.putString("type", "InsureEndDate");
        mTrafficStartDate.putString("type", "TrafficStartDate");
        mTrafficEndDate.putString("type", "TrafficEndDate");
        mbusinessStartDate.putString("type", "businessStartDate");
        mbusinessEndDate.putString("type", "businessEndDate");
    }

    /**
     * Creates six listeners, one per label, and each keeps its own mStartDate and mEndDate
     * calendars. The start and end labels of a pair therefore do not share picker state.
     */
    private void initListener() {
        // 在此初始化,保险起保止保日期监听
        new InsureDateListener(mInsureStartDate, START_DATE);
        // The constructor registers the label's click handler itself, so the new instance needs no
        // stored reference.
        new InsureDateListener(mTrafficStartDate, START_DATE);
        new InsureDateListener(mbusinessStartDate, START_DATE);

        new InsureDateListener(mInsureEndDate, END_DATE);
        new InsureDateListener(mTrafficEndDate, END_DATE);
        new InsureDateListener(mbusinessEndDate, END_DATE);

        Button btn_ensure = (Button) findViewById(R.id.btn_ensure);
        btn_ensure.setOnClickListener(btn_ok_listener);

        // The slide state drives only which container is visible. The chosen mode is read again
        // from isON() at validation and submit time.
        viewSlipeButton = (ViewSlipeButton) findViewById(R.id.viewSlipeButton);
        viewSlipeButton.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener() {

            @Override
            public void OnSlipeStateChanged(ViewSlipeButton v, String state) {
                // The state string is ignored; visibility follows isON() alone.
                boolean insureDateSame = v.isON();
                setInsureDateView(insureDateSame);
            }
        });
    }

    /**
     * Shows the shared-date container when true and the separate compulsory and commercial
     * container when false.
     */
    void setInsureDateView(boolean insureDateSame) {
        if (insureDateSame) {
            liner_same_date.setVisibility(View.VISIBLE);
            liner_not_same_date.setVisibility(View.GONE);
        } else {
            liner_same_date.setVisibility(View.GONE);
            liner_not_same_date.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works out the mode from the two insurance flags. With neither selected, shared mode is
     * forced and the mode chooser is shown. With both selected, the chooser is shown and the extra
     * decides. With exactly one selected, separate mode is forced and the chooser is hidden. A
     * null extra in the both-selected case fails the "true" comparison and falls to separate mode.
     */
    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            // A missing extra defaults to true, so an intent without the flags behaves as if both
            // insurances were chosen.
            isBussinessInsure = data.getBooleanExtra("isBussinessInsure", true);
            isVehicleCompulsoryIns = data.getBooleanExtra("isVehicleCompulsoryIns", true);
            String isSame = data.getStringExtra(INSURE_DATE_BusiDate_Equals_Traffic);
            // true ：交商险同期
            // false：交商险不同
            if (!(isBussinessInsure) && !(isVehicleCompulsoryIns)) {
                // With neither insurance flagged, the incoming extra is ignored.
                isSame = "true";
                findViewById(R.id.layout_tochoose).setVisibility(View.VISIBLE);
            } else if (isBussinessInsure && isVehicleCompulsoryIns) {
                // Only this branch keeps the caller's isSame value.
                findViewById(R.id.layout_tochoose).setVisibility(View.VISIBLE);
            } else {
                // With only one insurance, shared dates make no sense, so separate mode is forced.
                isSame = "false";
                findViewById(R.id.layout_tochoose).setVisibility(View.GONE);
            }
            // The code pairs tab 2 with shared mode and tab 1 with separate mode, keeping the
            // switch consistent with the visible container.
            if ("true".equals(isSame)) {
                // The container visibility is set here directly, since the listener set up in
                // initListener may not run for this programmatic change.
                viewSlipeButton.setCurrentDrayTab(2);
                setInsureDateView(true);

                String trafDateStart = data.getStringExtra(INSURE_DATE_TrafDate_START);
                String trafDateEnd = data.getStringExtra(INSURE_DATE_TrafDate_END);
                if (!TextUtils.isEmpty(trafDateStart) && !TextUtils.isEmpty(trafDateEnd)) {
                    // Shared mode is seeded from the traffic extras only, and only when both start
                    // and end are non-empty; otherwise the end label stays hidden.
                    mInsureStartDate.putString("StartDate", trafDateStart);
                    mInsureEndDate.setVisibility(View.VISIBLE);
                    mInsureEndDate.putString("EndDate", trafDateEnd);
                    String tranDateSDisplay = getDisplayStartDate(trafDateStart);
                    String trafDateEDisplay = getDisplayEndDate(trafDateEnd);
                    mInsureStartDate.setValue(Html.fromHtml(tranDateSDisplay));
                    mInsureEndDate.setValue(Html.fromHtml(trafDateEDisplay));
                }
            } else {
                // Separate mode seeds each pair independently, and each pair only when both of its
                // dates are present.
                viewSlipeButton.setCurrentDrayTab(1);
                setInsureDateView(false);
                String trafDateStart = data.getStringExtra(INSURE_DATE_TrafDate_START);
                String trafDateEnd = data.getStringExtra(INSURE_DATE_TrafDate_END);
                if (!TextUtils.isEmpty(trafDateStart) && !TextUtils.isEmpty(trafDateEnd)) {
                    mTrafficStartDate.putString("StartDate", trafDateStart);
                    mTrafficEndDate.putString("EndDate", trafDateEnd);
                    mTrafficEndDate.setVisibility(View.VISIBLE);
                    String tranDateSDisplay = getDisplayStartDate(trafDateStart);
                    String trafDateEDisplay = getDisplayEndDate(trafDateEnd);
                    mTrafficStartDate.setValue(Html.fromHtml(tranDateSDisplay));
                    mTrafficEndDate.setValue(Html.fromHtml(trafDateEDisplay));
                }
                // The commercial pair is seeded the same way as the traffic pair, so one pair can
                // be filled while the other stays hidden.
                String busiDateStart = data.getStringExtra(INSURE_DATE_BusiDate_START);
                String busiDateEnd = data.getStringExtra(INSURE_DATE_BusiDate_END);
                if (!TextUtils.isEmpty(busiDateStart) && !TextUtils.isEmpty(busiDateEnd)) {
                    mbusinessStartDate.putString("StartDate", busiDateStart);
                    mbusinessEndDate.putString("EndDate", busiDateEnd);
                    mbusinessEndDate.setVisibility(View.VISIBLE);
                    String tranDateSDisplay = getDisplayStartDate(busiDateStart);
                    String trafDateEDisplay = getDisplayEndDate(busiDateEnd);
                    mbusinessStartDate.setValue(Html.fromHtml(tranDateSDisplay));
                    mbusinessEndDate.setValue(Html.fromHtml(trafDateEDisplay));
                }
                // 此时需要隐藏另外一个空的但是由于种种未初始化的内部数据
                if (isBussinessInsure && isVehicleCompulsoryIns) {
                    // Both sections stay visible when both insurances apply.
                    findViewById(R.id.layout_bussiness).setVisibility(View.VISIBLE);// 交商险
                    findViewById(R.id.layout_traffic).setVisibility(View.VISIBLE);
                } else if (isBussinessInsure) {
                    // With only commercial insurance, the traffic section is hidden and its stored
                    // dates are blanked, so ok() returns empty traffic extras.
                    findViewById(R.id.layout_bussiness).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_traffic).setVisibility(View.GONE);
                    // Clearing both the display value and the stored key keeps validateInput,
                    // which reads the value, and ok(), which reads the key, in agreement.
                    mTrafficStartDate.setValue("");
                    mTrafficEndDate.setValue("");
                    mTrafficStartDate.putString("StartDate", "");
                    mTrafficEndDate.putString("EndDate", "");
                } else if (isVehicleCompulsoryIns) {
                    // 交强险定式
                    findViewById(R.id.layout_bussiness).setVisibility(View.GONE);
                    // This mirrors the branch above: with only compulsory insurance, the
                    // commercial dates are blanked so ok() returns empty commercial extras.
                    findViewById(R.id.layout_traffic).setVisibility(View.VISIBLE);
                    mbusinessStartDate.putString("StartDate", "");
                    mbusinessEndDate.putString("EndDate", "");
                    mbusinessStartDate.setValue("");
                    mbusinessEndDate.setValue("");
                }
            }
        }
    }

    /**
     * Builds one HTML range string wrapped in <small>, with fixed text after each date. It returns
     * null when either date is null.
     */
    public String getDisplayDateFormat(String startDate, String endDate) {
        String displayDate = null;
        if (startDate != null && endDate != null) {
            StringBuffer startDateHtml = new StringBuffer();
            startDateHtml.append("<small>").append(startDate).append("\u96f6\u65f6\u81f3").append(endDate)
                    .append("\u4e8c\u5341\u56db\u65f6").append("</small>");
            displayDate = startDateHtml.toString();
        }
        return displayDate;
    }

    /**
     * Checks only that the needed start labels have a non-empty displayed value; end dates are not
     * checked here. In separate mode a start is required only for the insurances flagged for this
     * vehicle. The toast is shown for the first missing start only.
     */
    protected boolean validateInput() {
        boolean iscorrect = false;
        String trafficStartDate = mTrafficStartDate.getValue();
        String businessStartDate = mbusinessStartDate.getValue();
        String insureStartDate = mInsureStartDate.getValue();
        // Shared mode needs only the combined start date.
        if (!viewSlipeButton.isON()) {
            // The traffic check runs first, so a missing traffic date masks a missing commercial
            // date until it is filled.
            if (isVehicleCompulsoryIns && TextUtils.isEmpty(trafficStartDate)) {
                showToast("\u8bf7\u9009\u62e9\u65e5\u671f");
            } else {
                if (isBussinessInsure && TextUtils.isEmpty(businessStartDate)) {
                    showToast("\u8bf7\u9009\u62e9\u65e5\u671f");
                } else {
                    iscorrect = true;
                }
            }
        } else {
            if (TextUtils.isEmpty(insureStartDate)) {
                showToast("\u8bf7\u9009\u62e9\u65e5\u671f");
            } else {
                iscorrect = true;
            }
        }
        return iscorrect;
    }

    // 判断计算是否一年
    private boolean isOneYear(String seDateStart, String seDateEnd) {
        // The start is parsed from yyyy-MM-dd, and the expected end is computed as start plus one
        // year minus one day, then formatted and compared as a string. Example: start 2024-03-15
        // gives 2025-03-15, then 2025-03-14, which matches only the end string "2025-03-14". For
        // 2024-02-29, adding a year clamps to 2025-02-28, so the expected end is 2025-02-27.
        Calendar calendarStart = getCalendar(seDateStart);// 开始
        Calendar now = Calendar.getInstance();
        // Only year, month and day are copied, onto a fresh calendar holding the current time. The
        // time of day does not matter because only the formatted date is compared.
        now.set(calendarStart.get(Calendar.YEAR),
                calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DATE));
        now.add(Calendar.YEAR, 1);// 增加一年
        now.add(Calendar.DAY_OF_MONTH, -1);
        String endDateLarge = dateFormat.format(now.getTime());
        // The comparison is an exact string match, so the end must be written in the same
        // yyyy-MM-dd form.
        if (endDateLarge.equals(seDateEnd)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses a yyyy-MM-dd string into a calendar at that date's midnight. It returns null when
     * parsing fails, after printing the stack trace.
     */
    private Calendar getCalendar(String date) {
        Calendar calendar = null;
        try {
            Date seDateEnd = dateFormat.parse(date);
            calendar = Calendar.getInstance();
            calendar.setTime(seDateEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Callers in this class use the result without a null check.
        return calendar;
    }

    /**
     * 验证输入的合法性
     */
    private boolean checkCommit(InsLabel startDateUI, InsLabel endDateUI) {
        // Reads the raw stored strings rather than the HTML display values, and reports whether
        // the pair is exactly one year minus one day long.
        String seDateStart = startDateUI.getString(START_DATE);
        String seDateEnd = endDateUI.getString(END_DATE);
        return isOneYear(seDateStart, seDateEnd);
    }

    /**
     * Either button dismisses the dialog. Only the positive button goes on to ok(), so choosing
     * the negative one leaves the user on this screen to edit.
     */
    private void confirmDialog(String message) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);
        // An empty handler is enough, because AlertDialog dismisses itself on a button press.
        dlg.setNegativeButton("\u8fd4\u56de\u4fee\u6539", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 返回，不做任何修改
            }
        });
        // Confirming submits the dates as they are, skipping the one-year check.
        dlg.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ok();
            }
        });
        dlg.show();
    }

    /**
     * Packs the chosen dates into the result intent and closes the screen. In separate mode, each
     * pair comes from its own labels, including any blanked by initData. In shared mode, the
     * combined pair is copied into both the traffic and the commercial extras, so the caller
     * always receives all four keys.
     */
    private void ok() {
        Intent intent = new Intent();
        // The mode flag is written as the string "false" or "true" to match how initData reads it.
        if (!viewSlipeButton.isON()) {
            intent.putExtra(INSURE_DATE_BusiDate_Equals_Traffic, "false");
            intent.putExtra(INSURE_DATE_TrafDate_START, mTrafficStartDate.getString(START_DATE));
            intent.putExtra(INSURE_DATE_TrafDate_END, mTrafficEndDate.getString(END_DATE));
            intent.putExtra(INSURE_DATE_BusiDate_START, mbusinessStartDate.getString(START_DATE));
            intent.putExtra(INSURE_DATE_BusiDate_END, mbusinessEndDate.getString(END_DATE));
        } else {
            intent.putExtra(INSURE_DATE_BusiDate_Equals_Traffic, "true");
            // 根据车辆已经处理好此处取哪个值
            intent.putExtra(INSURE_DATE_TrafDate_START, mInsureStartDate.getString(START_DATE));
            intent.putExtra(INSURE_DATE_TrafDate_END, mInsureEndDate.getString(END_DATE));
            // 根据车辆已经处理好此处取哪个值
            intent.putExtra(INSURE_DATE_BusiDate_START, mInsureStartDate.getString(START_DATE));
            intent.putExtra(INSURE_DATE_BusiDate_END, mInsureEndDate.getString(END_DATE));
        }
        // The caller receives RESULT_OK only through this path; leaving the screen any other way
        // sets no result here.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 获取起保日期的显示值
    private String getDisplayStartDate(String startDate) {
        // Wraps the date and a fixed start-of-day suffix in <small>. It returns null for a null
        // date, and Html.fromHtml at the call sites receives that value.
        String displayDate = null;
        if (startDate != null) {
            StringBuffer startDateHtml = new StringBuffer();
            startDateHtml.append("<small>").append(startDate).append("\u96f6\u65f6").append(
                    "</small>");
            displayDate = startDateHtml.toString();
        }
        return displayDate;
    }

    // 获取终保日期的显示值
    private String getDisplayEndDate(String endDate) {
        // Like getDisplayStartDate, but with the end-of-day suffix.
        String displayDate = null;
        if (endDate != null) {
            StringBuffer endDateHtml = new StringBuffer();
            endDateHtml.append("<small>").append(endDate).append("\u4e8c\u5341\u56db\u65f6")
                    .append("</small>");
            displayDate = endDateHtml.toString();
        }
        return displayDate;
    }

    // 分别存储当前时间
    // 起保日期
    // 终保日期
    class InsureDateListener {

        /**
         * The label this listener is attached to. Both date callbacks and the validity checks use
         * its "type" tag to find the paired labels.
         */
        private InsLabel label;
        /**
         * Captured once at construction, so "today" in getStartRetMsg is the day the screen was
         * created, not the day a date is picked.
         */
        private Calendar mCurrentDate = Calendar.getInstance();
        /**
         * Initial date shown by the end-date picker. It is also updated by this listener's
         * start-date handling, but it is not shared with the listener on the end label.
         */
        private Calendar mEndDate = null;
        private Calendar mStartDate = null;

        /**
         * Seeds the picker calendars, then registers a click handler that opens a DatePickerDialog
         * on mStartDate or mEndDate according to type. A type matching neither constant leaves the
         * label with no handler.
         */
        public InsureDateListener(InsLabel label, String type) {
            this.label = label;
            // With a stored start date, that date is used; otherwise the default is tomorrow.
            // Example: constructed on 2024-05-10, the default is 2024-05-11.
            mStartDate = Calendar.getInstance();
            String startDateInsure = label.getString("StartDate");
            // getCalendar returns null for an unparsable stored string, and the code then calls
            // get on it directly.
            if (startDateInsure != null) {
                Calendar date = getCalendar(startDateInsure);
                mStartDate.set(date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            } else {
                // add rolls into the next month or year as needed, so a construction on 2024-12-31
                // gives 2025-01-01.
                mStartDate.add(Calendar.DAY_OF_MONTH, 1);
                // 系统当前时间下一天
            }

            // The end date is seeded like the start date: a stored value wins, and otherwise it is
            // derived from mStartDate.
            mEndDate = Calendar.getInstance();
            String endDateIn = label.getString("EndDate");
            if (endDateIn != null) {
                Calendar date = getCalendar(endDateIn);
                mEndDate.set(date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            } else {
                // Only the year and the day of month are changed, so the month and time come from
                // the current instant. With start 2024-05-11 constructed in May, this gives
                // 2025-05-10. A start on day 1 sets day 0, which the lenient calendar rolls back
                // to the last day of the previous month.
                mEndDate.set(Calendar.YEAR, mStartDate.get(Calendar.YEAR) + 1);
                mEndDate.set(Calendar.DAY_OF_MONTH, mStartDate.get(Calendar.DAY_OF_MONTH) - 1);
            }

            // The type argument only chooses which picker this label opens; the pairing logic
            // later relies on the label's "type" tag.
            if (START_DATE.equals(type)) {
                label.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("AEPActivity", "\u521d\u59cb\u5bf9\u8bdd\u6846\u65f6\u95f4 \uff1a"
                                + dateFormat.format(mStartDate.getTime()));

                        // The picker opens on this listener's current start date, and
                        // updateStartDisplay moves that date after a successful pick.
                        DatePickerDialog dialog = new DatePickerDialog(context,
                                setStartDateListener, mStartDate.get(Calendar.YEAR), mStartDate
                                .get(Calendar.MONTH), mStartDate.get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                    }
                });
            } else if (END_DATE.equals(type)) {
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on mEndDate, which updateEndDisplay sets after a
                        // successful pick.
                        DatePickerDialog dialog = new DatePickerDialog(context,
                                setEndDateListener, mEndDate.get(Calendar.YEAR), mEndDate
                                .get(Calendar.MONTH), mEndDate.get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                    }
                });
            }
        }

        /**
         * 获取日期选择控件的监听器 ,起保日期
         */
        private DatePickerDialog.OnDateSetListener setStartDateListener = new DatePickerDialog.OnDateSetListener() {
            // Builds a midnight calendar from the picked year, month and day. clear() removes the
            // time of day so the equality check in getStartRetMsg can match today exactly.
            // Rejected dates only produce a toast, and the label is left unchanged.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 实际选中的日期
                Calendar mDestDate = Calendar.getInstance();
                mDestDate.clear();
                mDestDate.set(Calendar.YEAR, year);
                mDestDate.set(Calendar.MONTH, monthOfYear);
                mDestDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Log.i("AEPActivity", "\u9009\u4e2d\u7684\u65e5\u671f:" + dateFormat.format(mDestDate.getTime()));
                // 信息逻辑校验
                RetCheckMsg errerMsg = getStartRetMsg(mDestDate);
                // A return code of -1 means rejection; any other code lets the date through.
                if (errerMsg.getRetCode() == -1) {
                    showToast(errerMsg.getMsg());
                } else {
                    updateStartDisplay(mDestDate, label);// 更新时间显示
                }
            }
        };

        /**
         * 终保日期
         */
        private DatePickerDialog.OnDateSetListener setEndDateListener = new DatePickerDialog.OnDateSetListener() {
            // Builds the picked end date on a calendar that keeps the current time of day, since
            // clear() is not called. It is then checked against the paired start date before the
            // label is updated.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The calendar is not cleared here, unlike in the start listener.
                Calendar mDestDate = Calendar.getInstance();
                mDestDate.set(Calendar.YEAR, year);
                mDestDate.set(Calendar.MONTH, monthOfYear);
                mDestDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // label is set in the constructor, so it is non-null once the listener exists.
                if (label != null) {
                    RetCheckMsg errerMsg = getEndRetMsg(mDestDate);
                    if (errerMsg.getRetCode() == -1) {
                        showToast(errerMsg.getMsg());
                    } else {
                        updateEndDisplay(mDestDate, label);
                    }
                }
            }
        };

        /**
         * 默认终保日期(起保日期一年后当天的前一天)
         */
        private String getDefaultEndTime(Calendar myCalendar) {
            // Returns the formatted date one year after the given calendar, minus one day,
            // matching what isOneYear expects. Example: 2024-05-11 becomes 2025-05-10.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(myCalendar.getTime());
            // 后一年
            calendar.add(Calendar.YEAR, 1);
            // 前一天
            calendar.add(Calendar.DATE, -1);
            String timef = dateFormat.format(calendar.getTime());
            return timef;
        }

        /**
         * Same arithmetic as getDefaultEndTime, but returns the calendar instead of a string.
         */
        private Calendar getEndCalendar(Calendar myCalendar) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(myCalendar.getTime());
            // 后一年
            calendar.add(Calendar.YEAR, 1);
            // 前一天
            calendar.add(Calendar.DATE, -1);
            return calendar;
        }

        /**
         * Writes back both the stored key and the display value, so the label returns fully to its
         * earlier state.
         */
        private void restoreStart(InsLabel startLabel, String startDate) {
            startLabel.putString("StartDate", startDate);
            startLabel.setValue(Html.fromHtml(getDisplayStartDate(startDate)));
        }

        /**
         * 更新 起保日期的现实日期
         */
        private void updateStartDisplay(Calendar selCalendar, InsLabel startLabel) {
            // The previous start is read before it is overwritten, because the checks below
            // compare it with the current end and restoreStart may need it.
            String startDate = startLabel.getString("StartDate");
            String curDate = dateFormat.format(selCalendar.getTime());
            // The new start is stored and shown before validation against the end date. The
            // rejection branches then undo this with restoreStart.
            startLabel.putString("StartDate", curDate);// 更新起保日期
            String display = getDisplayStartDate(curDate);
            startLabel.setValue(Html.fromHtml(display));// 更新HTML文本

            // The three branches differ only in which end label they pair with. The insured and
            // business branches also move this listener's mEndDate to the new end; the traffic
            // branch does so only when it recalculates an existing end.
            if (startLabel.getString("type").equals("InsureStartDate")) {
                // An end label that is still hidden has never had a date, so it receives the
                // default one-year end and is shown.
                if (mInsureEndDate.getVisibility() == View.GONE) {
                    mInsureEndDate.setVisibility(View.VISIBLE);
                    String endTime = getDefaultEndTime(selCalendar);
                    mInsureEndDate.putString("EndDate", endTime);
                    mInsureEndDate.setValue(Html.fromHtml(getDisplayEndDate(endTime)));
                    // 维护保险止期的内部日期
                    Calendar endCalendar = getCalendar(endTime);
                    // Keeps this listener's mEndDate in step with the label that was just filled
                    // in.
                    mEndDate.set(endCalendar.get(Calendar.YEAR), endCalendar
                            .get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    // 判断修改后的起保日期是否晚于当前终保日期
                    String endDate = mInsureEndDate.getString("EndDate");
                    // If the old start and end formed a standard one-year span, the end moves with
                    // the new start. Example: start 2024-05-11 and end 2025-05-10, then picking
                    // 2024-06-01, sets the end to 2025-05-31. A custom end is kept instead, and is
                    // only checked against the new start.
                    if (isOneYear(startDate, endDate)) {
                        String endTime = getDefaultEndTime(selCalendar);
                        mInsureEndDate.putString("EndDate", endTime);
                        mInsureEndDate.setValue(Html.fromHtml(getDisplayEndDate(endTime)));
                        // 维护保险止期的内部日期
                        Calendar endCalendar = getEndCalendar(selCalendar);
                        mEndDate.set(endCalendar.get(Calendar.YEAR), endCalendar
                                .get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        // These two strings are built but not read afterwards.
                        String inc = selCalendar.getTime().toString();
                        String exc = mEndDate.getTime().toString();
                        // The start label is put back to its previous value. The picker is
                        // reopened, and mStartDate is left unchanged because of the return.
                        if (selCalendar.after(getCalendar(endDate))) {
                            // A start later than the custom end is rolled back. performClick then
                            // reopens the picker on the unchanged mStartDate.
                            restoreStart(startLabel, startDate);
                            showToast("\u8d77\u4fdd\u65e5\u671f\u4e0d\u53ef\u8d85\u8fc7\u7ec8\u4fdd\u65e5\u671f");
                            // label here is this listener's own start label, the same object as
                            // startLabel.
                            label.performClick();
                            return;
                        }
                    }
                }
            } else if (startLabel.getString("type").equals("TrafficStartDate")) {
                // The traffic pair follows the same rules as the shared pair above.
                if (mTrafficEndDate.getVisibility() == View.GONE) {
                    mTrafficEndDate.setVisibility(View.VISIBLE);
                    String endTime = getDefaultEndTime(selCalendar);
                    mTrafficEndDate.putString("EndDate", endTime);
                    mTrafficEndDate.setValue(Html.fromHtml(getDisplayEndDate(endTime)));
                } else {
                    // 判断修改后的起保日期是否晚于当前终保日期
                    String endDate = mTrafficEndDate.getString("EndDate");
                    // Like the shared pair, a standard one-year span has its end moved along with
                    // the new start.
                    if (isOneYear(startDate, endDate)) {
                        String endTime = getDefaultEndTime(selCalendar);
                        mTrafficEndDate.putString("EndDate", endTime);
                        mTrafficEndDate.setValue(Html.fromHtml(getDisplayEndDate(endTime)));
                        // 维护保险止期的内部日期
                        Calendar endCalendar = getEndCalendar(selCalendar);
                        mEndDate.set(endCalendar.get(Calendar.YEAR), endCalendar
                                .get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        // A start after a custom end is rolled back and the picker reopened, as
                        // for the shared pair.
                        if (selCalendar.after(getCalendar(endDate))) {
                            restoreStart(startLabel, startDate);
                            showToast("\u8d77\u4fdd\u65e5\u671f\u4e0d\u53ef\u8d85\u8fc7\u7ec8\u4fdd\u65e5\u671f");
                            label.performClick();
                            return;
                        }
                    }
                }
            } else if (startLabel.getString("type").equals("businessStartDate")) {
                // The commercial pair follows the same rules as the other two pairs.
                if (mbusinessEndDate.getVisibility() == View.GONE) {
                    mbusinessEndDate.setVisibility(View.VISIBLE);
                    String endTime = getDefaultEndTime(selCalendar);
                    mbusinessEndDate.putString("EndDate", endTime);
                    mbusinessEndDate.setValue(Html.fromHtml(getDisplayEndDate(endTime)));

                } else {
                    String endDate = mbusinessEndDate.getString("EndDate");
                    // A standard one-year span has its end recalculated from the new start; a
                    // custom end is only range-checked.
                    if (isOneYear(startDate, endDate)) {
                        String endTime = getDefaultEndTime(selCalendar);
                        mbusinessEndDate.putString("EndDate", endTime);
                        mbusinessEndDate.setValue(Html.fromHtml(getDisplayEndDate(endTime)));
                        // 维护保险止期的内部日期
                        Calendar endCalendar = getEndCalendar(selCalendar);
                        mEndDate.set(endCalendar.get(Calendar.YEAR), endCalendar
                                .get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        Log.i(
                                "AEPActivity",
                                "selCalendar:"
                                        + dateFormat.format(selCalendar.getTime()) + ",?after mEndDate"
                                        + dateFormat.format(mEndDate.getTime()) + "?:"
                                        + selCalendar.after(mEndDate));
                        // This check compares against the stored end string, not against mEndDate,
                        // which is only logged above.
                        if (selCalendar.after(getCalendar(endDate))) {
                            restoreStart(startLabel, startDate);
                            showToast("\u8d77\u4fdd\u65e5\u671f\u4e0d\u53ef\u8d85\u8fc7\u7ec8\u4fdd\u65e5\u671f");
                            label.performClick();
                            return;
                        }
                    }
                }
            }
            // Reached only when the new start was accepted; this moves the picker's next initial
            // date to it.
            mStartDate.set(selCalendar.get(Calendar.YEAR), selCalendar
                    .get(Calendar.MONTH), selCalendar.get(Calendar.DAY_OF_MONTH));

            Log.i("AEPActivity", "mStartDate:" + dateFormat.format(mStartDate.getTime()));
            Log.i("AEPActivity", "mEndDate:" + dateFormat.format(mEndDate.getTime()));
        }

        /**
         * 更新 终保日期的现实日期
         */
        private void updateEndDisplay(Calendar selCalendar, InsLabel endLabel) {
            // The picked end is stored and displayed before the checks below, and the rejection
            // path does not undo it.
            String curDate = dateFormat.format(selCalendar.getTime());
            String display = getDisplayEndDate(curDate);

            endLabel.setValue(Html.fromHtml(display));
            endLabel.putString("EndDate", curDate);

            // This read returns the value just stored, curDate.
            String endDate = endLabel.getString("EndDate");

            InsLabel tmpLabel = null;
            // The partner start label is chosen by exact tag match. A label with another tag
            // leaves tmpLabel null.
            if (endLabel.getString("type").equals("InsureEndDate")) {
                tmpLabel = mInsureStartDate;
            } else if (endLabel.getString("type").equals("TrafficEndDate")) {
                tmpLabel = mTrafficStartDate;
            } else if (endLabel.getString("type").equals("businessEndDate")) {
                tmpLabel = mbusinessStartDate;
            }

            // The partner's start comes from its stored raw string, not from this listener's
            // mStartDate.
            String startDate = tmpLabel.getString("StartDate");
            // With a standard one-year span, the picked end is simply remembered for the next
            // picker opening.
            if (isOneYear(startDate, endDate)) {
                mEndDate.set(selCalendar.get(Calendar.YEAR), selCalendar
                        .get(Calendar.MONTH), selCalendar.get(Calendar.DAY_OF_MONTH));
            } else {
                // mStartDate is replaced by a new calendar parsed from the partner's start, which
                // is null if that string does not parse.
                mStartDate = getCalendar(startDate);
                // 判断无效性
                String inc = selCalendar.getTime().toString();
                String exc = mStartDate.getTime().toString();

                // An end before the start is reported and the picker reopened. Because of the
                // return, mEndDate keeps its earlier value.
                if (selCalendar.before(mStartDate)) {
                    showToast("\u8d77\u4fdd\u65e5\u671f\u4e0d\u53ef\u8d85\u8fc7\u7ec8\u4fdd\u65e5\u671f");
                    label.performClick();
                    return;
                }
                // A custom end on or after the start is accepted as the next picker default.
                mEndDate.set(selCalendar.get(Calendar.YEAR), selCalendar
                        .get(Calendar.MONTH), selCalendar.get(Calendar.DAY_OF_MONTH));
            }

            Log.i("AEPActivity", "mStartDate in start:" + dateFormat.format(mStartDate.getTime()));
            Log.i("AEPActivity", "mEndDate in end:" + dateFormat.format(mEndDate.getTime()));
        }

        /**
         * Stores and displays the given end date. mEndDate is assigned the caller's calendar
         * object itself, so later changes to that object show up here as well.
         */
        private void updateEndDisplay2(Calendar myCalendar, InsLabel endLabel) {
            mEndDate = myCalendar;
            String end = dateFormat.format(myCalendar.getTime());
            endLabel.putString("EndDate", end);
            String enddisplay = getDisplayEndDate(end);
            endLabel.setValue(Html.fromHtml(enddisplay));
            Log.i("AEPActivity", "mEndDate:" + dateFormat.format(mEndDate.getTime()));
        }

        /**
         * 信息逻辑校验
         * 起保日期在当前日期的三个月后(不包括当前日)到当前日之间
         */
        private RetCheckMsg getStartRetMsg(Calendar destCalendar) {
            // Accepts a start strictly after the construction-day date and no later than that date
            // plus three months. Example: constructed on 2024-05-10, the date 2024-05-10 is
            // rejected, 2024-05-11 and 2024-08-10 are accepted, and 2024-08-11 is rejected.
            RetCheckMsg errerMsg = new RetCheckMsg();
            Calendar newDate = Calendar.getInstance();
            newDate.clear();
            newDate.set(Calendar.YEAR, mCurrentDate.get(Calendar.YEAR));
            newDate.set(Calendar.MONTH, mCurrentDate.get(Calendar.MONTH));
            newDate.set(Calendar.DAY_OF_MONTH, mCurrentDate.get(Calendar.DAY_OF_MONTH));
            // Adding three months clamps the day to the target month's length, so 2024-11-30 gives
            // 2025-02-28.
            newDate.add(Calendar.MONTH, 3);
            // 起保日期在系统当前日期之后
            Calendar currentDate = Calendar.getInstance();
            // Cleared and set in the same way as the picked date, so Calendar.equals can match
            // today exactly.
            currentDate.clear();
            currentDate.set(Calendar.YEAR, mCurrentDate.get(Calendar.YEAR));
            currentDate.set(Calendar.MONTH, mCurrentDate.get(Calendar.MONTH));
            currentDate.set(Calendar.DAY_OF_MONTH, mCurrentDate.get(Calendar.DAY_OF_MONTH));
            Log.w("QuoteInusreDate", "@@##date :" + destCalendar.before(currentDate) + " - "
                    + destCalendar.equals(currentDate));
            // Both bounds are inclusive of the accepted range's edges: the upper bound day itself
            // passes, and today itself fails.
            if (destCalendar.before(currentDate) || destCalendar.equals(currentDate) ||
                    destCalendar.after(newDate)) {
                errerMsg.setRetCode(-1);
                errerMsg.setMsg("\u65e5\u671f\u65e0\u6548,\u5f53\u524d\u65e5\u5f00\u59cb(\u4e0d\u5305\u62ec\u5f53\u524d\u65e5)\u2014\u2014\u4e09\u4e2a\u6708\u540e\u622a\u6b62\u65e5(\u5305\u62ec\u622a\u6b62\u65e5)");
            }
            return errerMsg;
        }

        /**
         * 终保日期的校验
         * 终保日期在起保日期之后
         */
        private RetCheckMsg getEndRetMsg(Calendar endCalendar) {
            // Rejects an end date that is before the paired start or exactly equal to it. The
            // paired start label is found by substring of this listener's tag, so "InsureEndDate"
            // maps to the combined start label.
            RetCheckMsg errerMsg = new RetCheckMsg();

            InsLabel tmpLabel = null;
            // The substring checks run in order, and the first match wins.
            if (label.getString("type").contains("Insure")) {
                tmpLabel = mInsureStartDate;
            } else if (label.getString("type").contains("Traffic")) {
                tmpLabel = mTrafficStartDate;
            } else if (label.getString("type").contains("business")) {
                tmpLabel = mbusinessStartDate;
            }

            // mStartDate is the fallback when the stored start string does not parse; a parse
            // failure only prints the stack trace.
            Date start = mStartDate.getTime();
            try {
                start = dateFormat.parse(tmpLabel.getString("StartDate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date end = endCalendar.getTime();
            // The parsed start is at midnight, while the picked end keeps the current time of day.
            // So equals matches only an end exactly at midnight on the start day.
            if (end.before(start) || end.equals(start)) {
                errerMsg.setRetCode(-1);
                errerMsg.setMsg("\u7ec8\u4fdd\u65e5\u671f\u65e0\u6548");
            }
            return errerMsg;
        }
    }

}
