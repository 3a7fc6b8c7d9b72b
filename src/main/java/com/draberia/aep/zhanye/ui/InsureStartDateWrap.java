/*
 * Lets the user pick an insurance start date from a DatePickerDialog opened by tapping an
 * InsLabel, and writes start and end dates back to that label. The two-argument constructor
 * attaches the click listener, setStartDateListener checks the picked day against the day the
 * object was created, and updateDisplay stores both dates and shows an HTML range text. The end
 * date is one year after the start, minus one day.
 */
package com.draberia.aep.zhanye.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;

import com.altalix.insforms.InsLabel;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 保险开始日期对话框
 * 
 */
public class InsureStartDateWrap {
    /**
     * Static, so one instance is shared by all objects and by getCurDate; it formats zero-padded
     * year-month-day strings.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Fixed at construction, so validation measures against the creation day rather than the day
     * the picker is opened.
     */
    Calendar mCurrentDate = Calendar.getInstance();
    Calendar mDestDate = Calendar.getInstance();
    SimpleDateFormat dateFormatss = new SimpleDateFormat("yyyy年MM月dd日");
    private Context mContext;
    private InsLabel label;

    public InsureStartDateWrap() {
    }

    public InsureStartDateWrap(Context context, InsLabel label){
        mContext = context;
        this.label = label;
        // The no-argument constructor skips this, leaving label and mContext null.
        label.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog picker = new DatePickerDialog(mContext, setStartDateListener,
                        mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                        mCurrentDate.get(Calendar.DAY_OF_MONTH) + 1);
                picker.show();
            }
        });
    }

    /**
     * 获取当前系统日期并转换为制定的日期格式
     * 
     * @return String
     */
    public static String getCurDate() {
        Calendar date = Calendar.getInstance();
        String curDate = dateFormat.format(date.getTime());

        return curDate;
    }

    DatePickerDialog.OnDateSetListener setStartDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // mDestDate keeps the time of day of its creation, the same as mCurrentDate, so
            // the current day is found below by comparing year and day of year.
            mDestDate.set(Calendar.YEAR, year);
            mDestDate.set(Calendar.MONTH, monthOfYear);
            mDestDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (label != null) {
                RetCheckMsg errerMsg = new RetCheckMsg();
                Calendar newDate = Calendar.getInstance();
                // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; newDate keeps its
                // own later time of day before three months are added.
                newDate.set(1, mCurrentDate.get(Calendar.YEAR));
                newDate.set(2, mCurrentDate.get(Calendar.MONTH));
                newDate.set(5, mCurrentDate.get(Calendar.DAY_OF_MONTH));
                newDate.add(Calendar.MONTH, 3);
                // Picking the creation day fails the same-day test, and the next day passes. The
                // same day number three months on also passes, because mDestDate carries the
                // earlier creation time and so is not after newDate; any earlier day fails
                // before().
                if (mDestDate.after(newDate) || mDestDate.before(mCurrentDate)
                        || (mDestDate.get(Calendar.YEAR) == mCurrentDate.get(Calendar.YEAR)
                        && mDestDate.get(Calendar.DAY_OF_YEAR) == mCurrentDate.get(Calendar.DAY_OF_YEAR))) {
                    errerMsg.setRetCode(-1);
                    errerMsg.setMsg("日期无效,当前日开始(不包括当前日)——三个月后截止日(包括截止日)");
                } else {
                    updateDisplay(mDestDate);
                }
                // The cast runs after every check, even a passing one, so the context must be a
                // BaseActivity.
                BaseActivity baseActivity = (BaseActivity)mContext;
                if (errerMsg.getRetCode() == -1) {
                    baseActivity.showToast(errerMsg.getMsg());
                }
            } else {
                updateDisplay(mDestDate);
            }
        }
    };

    public String getEndTime(Calendar myCalendar) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myCalendar.getTime());
        calendar.add(Calendar.YEAR, 1);// 日期加1年
        // A start on day 1 of a month thus ends on the last day of the previous month one year
        // later.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String timef = dateFormat.format(calendar.getTime());
        return timef;
    }

    /**
     * 生成用户选择日期的显示文本（HTML格式）
     * 
     * @param startDate
     * @param endDate
     * @return String
     */
    public String getDisplayDateFormat(String startDate, String endDate) {

        String s = null;
        // Returns null if either date is null.
        if (startDate != null && endDate != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("<small>").append(startDate).append("零时起至").append(endDate).append("二十四小时止")
                    .append("</small>");
            s = sb.toString();
        }
        return s;
    }

    /**
     * 把选择的日期保存到label中，并以表单中label形式展示出来
     * 
     */
    protected void updateDisplay(Calendar myCalendar) {
        String curDate = dateFormat.format(myCalendar.getTime());

        if (label != null) {
            // Both dates use the yyyy-MM-dd format and are stored under the keys StartDate and
            // EndDate; with no label, nothing is stored or shown.
            label.putString("StartDate", curDate);

            String timef = getEndTime(myCalendar);

            label.putString("EndDate", timef);

            String display = getDisplayDateFormat(curDate, timef);
            label.setValue(Html.fromHtml(display));
        }
    }
}
