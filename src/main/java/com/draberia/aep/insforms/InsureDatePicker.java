/*
 * A date field shown as text with a right arrow; a tap opens a date picker set to the current
 * date. A picked date later than today is replaced by today's date and an error toast is shown;
 * otherwise the picked date is displayed as yyyy-MM-dd. Through InsureCompoment, the form reads
 * the displayed text as the value under the key, with type "date".
 */
package com.draberia.aep.insforms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.altalix.ui.PagerHelper;
import com.draberia.aep.zhanye.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InsureDatePicker extends TextView implements InsureCompoment{

    private Context mContext;
    /**
     * Static, so a single formatter is shared by every instance.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured when the view is built, so "today" here is the construction moment, not the moment
     * a date is picked.
     */
    Calendar  mCurdate            = Calendar.getInstance();
    /**
     * Reused for every pick; only year, month and day are overwritten, so the time of day stays
     * from construction.
     */
    Calendar  destDate            = Calendar.getInstance();
    private String    key;

    /**
     * Holds the outcome of the last pick: code -1 for a future date, 0 otherwise.
     */
    private ErrerMsg errerMsg = new ErrerMsg();

    public InsureDatePicker(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public InsureDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        Drawable right = getResources().getDrawable(R.drawable.to_right);
        setCompoundDrawables(null,null,right,null);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at mCurdate every time, not at the last chosen date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                        firstRegistDateSetListener, mCurdate.get(Calendar.YEAR), mCurdate
                        .get(Calendar.MONTH), mCurdate.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });
    }

    private DatePickerDialog.OnDateSetListener firstRegistDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                              int dayOfMonth) {

            destDate.set(Calendar.YEAR, year);
            destDate.set(Calendar.MONTH, monthOfYear);
            destDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Both dates are built from the same year, month and day fields, so they are compared
            // by calendar day only; picking today is not after today and is accepted.
            Date d1 = new Date(year, monthOfYear, dayOfMonth);
            Date d2 = new Date(mCurdate.get(Calendar.YEAR),
                    mCurdate.get(Calendar.MONTH), mCurdate.get(Calendar.DAY_OF_MONTH));

            if (d1.after(d2)) {
                setText(dateFormat.format(mCurdate.getTime()));
                errerMsg.setCode(-1);
                errerMsg.setMsg("选择的日期不能大于当前日期,请重新选择");

            } else {
                setText(dateFormat.format(destDate.getTime()));
                errerMsg.setCode(0);
                errerMsg.setMsg("正确");
            }

            if (errerMsg.getCode() == -1) {
                PagerHelper.showToast(mContext, errerMsg.getMsg());
            }
        }
    };

    @Override
    public Object getValue() {
        // Returns the CharSequence on screen, not a String or a Date.
        return getText();
    }

    @Override
    public void setValue(Object object) {
        // Shows the value's toString as given, without the future-date check a pick goes through.
        setText(object.toString());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getType() {
        return "date";
    }

    class ErrerMsg {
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

        int code;
        String msg;
    }
}
