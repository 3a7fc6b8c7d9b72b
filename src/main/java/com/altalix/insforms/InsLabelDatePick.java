/*
 * Adds a date picker to an InsLabel: a tap on the label opens a DatePickerDialog that starts at
 * the date this object was created and cannot go earlier than a fixed minimum. A chosen day after
 * that creation day is refused: the label shows the creation date and a toast explains why, while
 * any other day is shown as yyyy-MM-dd. In both cases the optional data-change listener is told
 * that the label changed. The result of the last choice stays in errerMsg for callers to read.
 */
package com.altalix.insforms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.altalix.ui.PagerHelper;
import com.altalix.zzb.OnDataChangedLisntener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InsLabelDatePick  {


    /**
     * Captured once at construction; it serves both as the dialog's starting date and as the
     * latest day allowed, so a later tap still opens on this date rather than on the last one
     * picked.
     */
    Calendar mCurdate = Calendar.getInstance();
    Calendar destDate = Calendar.getInstance();

    static final int DATE_DIALOG_ID = 0;
    private int mPickType;
    private Context mContext;
    private OnDataChangedLisntener mOnDataChangedLisntener;

    /**
     * Holds the outcome of the last pick: code -1 with a message when the day was refused, 0 when
     * it was accepted.
     */
    class ErrerMsg {
        int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        String msg;
    }

    private ErrerMsg errerMsg = new ErrerMsg();

    /**
     * Used both to parse the minimum date and to format the shown value, so both use the same
     * year-month-day pattern.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private InsLabel label;

    public InsLabelDatePick(Context context, InsLabel firstRegister) {
        label = firstRegister;
        mContext = context;
        // InsLabel's setOnClickListener also puts this listener on its inner row, so a tap
        // anywhere on the row opens the dialog.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, firstRegistDateSetListener
                        , mCurdate.get(Calendar.YEAR), mCurdate.get(Calendar.MONTH), mCurdate.get(Calendar.DAY_OF_MONTH));
                try {
                    datePickerDialog.getDatePicker().setMinDate(sdf.parse("1902-01-01").getTime());
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                datePickerDialog.show();
            }
        });


    }

    /**
     * The click handler reads this field when the dialog is created, so replacing it with
     * setOnDateSetListener takes effect from the next tap.
     */
    private DatePickerDialog.OnDateSetListener firstRegistDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the day fields are set, so destDate keeps the time of day from when it was
            // created.
            destDate.set(Calendar.YEAR, year);
            destDate.set(Calendar.MONTH, monthOfYear);
            destDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Both Dates are built the same way from year, month and day alone, so after()
            // compares whole days and the time of day of mCurdate plays no part.
            Date dest = new Date(year, monthOfYear, dayOfMonth);
            Date cur = new Date(mCurdate.get(Calendar.YEAR), mCurdate.get(Calendar.MONTH), mCurdate.get(Calendar.DAY_OF_MONTH));

            if (dest.after(cur)) {
                updateDisplay(mCurdate);
                errerMsg.setCode(-1);
                errerMsg.setMsg("选择的日期不能大于当前日期,请重新选择");


            } else {
                updateDisplay(destDate);
                errerMsg.setCode(0);
                errerMsg.setMsg("正确");
            }

            if (errerMsg.getCode() == -1) {
                PagerHelper.showToast(mContext, errerMsg.getMsg());
            }

        }
    };

    private void updateDisplay(Calendar calendar) {

        label.setValue(getMyDate(calendar));
        if (mOnDataChangedLisntener != null) {
            // The same key is reported for every pick type, whether the pick was accepted or
            // refused.
            mOnDataChangedLisntener.dataChange(label, "mfirstRegisterDate");
        }
    }

    public ErrerMsg getErrerMsg() {
        return errerMsg;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        firstRegistDateSetListener = listener;
    }

    /**
     * The month from the dialog is zero-based, but Calendar stores it the same way, so MM formats
     * month 0 as "01".
     */
    private String getMyDate(Calendar instance) {
        return sdf.format(instance.getTime());
    }

    public void setPickType(int pickType) {
        mPickType = pickType;
    }

    public void setOnDataChangedLisntener(OnDataChangedLisntener lisntener)
    {
        mOnDataChangedLisntener = lisntener;
    }
    public static final int PICK_TYPE_FIRST_REGIST =  1;
    public static final int PICK_TYPE_CHG_ONW_DATE =  2;
    public static final int PICK_TYPE_BIRTHDAY     =  3;
    public static final int PICK_TYPE_LICENSE_DATE =  4;

}
