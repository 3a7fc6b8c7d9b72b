/*
 * Extends a form label so that a tap opens a date picker, which starts on the date captured when
 * the view was created, and stores the pick in destDate. In date and effective-period modes, a
 * pick later than that creation date is replaced by the creation date and a toast explains the
 * rejection. Year-month mode skips that check and hides the picker's day column. Each pick
 * rewrites the label text through updateDisplay, while getValue builds its own string from
 * destDate, so the displayed text and the value differ in format. A registered
 * OnInsDatePickListner hears every pick, whether accepted or not.
 */
package com.altalix.insforms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.altalix.model.FormItemModel;
import com.altalix.ui.PagerHelper;
import com.draberia.zzb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InsDatePickLabel extends InsLabel{

	/**
	 * Fixed at construction: it is the picker's starting date and, outside year-month mode, the
	 * latest date a pick may take.
	 */
	Calendar mCurdate = Calendar.getInstance();
	/**
	 * Holds the chosen date; before any pick it is the construction moment, so getValue already
	 * returns today's date.
	 */
	Calendar destDate = Calendar.getInstance();
	
	//显示类型：EFFECTIVE为起止保期，DATE为日期，YEAR_MONTH为年月
	public static final int EFFECTIVE=0;
	public static final int DATE=1;
	public static final int YEAR_MONTH=2;
	/**
	 * Defaults to DATE; initWithModel chooses EFFECTIVE or DATE, and YEAR_MONTH can only be set
	 * through setShowType.
	 */
	private int showType=DATE;
	public void setShowType(int showType) {
		this.showType = showType;
	}
	public OnInsDatePickListner onInsDatePickListner;
	
	public void setOnInsDatePickListner(OnInsDatePickListner mListner){
		this.onInsDatePickListner=mListner;
	}
	public InsDatePickLabel(Context context) {
		super(context);
		initLabel();
	}

	public InsDatePickLabel(Context context,AttributeSet attrs) {
		super(context,attrs);
		initLabel();
	}
    
	void initLabel() {
		Log.w("InsDatePickLabel", "@@initLabel");
        mImageArraow = (ImageView) findViewById(R.id.img_ins_arrow_right);
		mImageArraow.setImageResource(R.drawable.calendar);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w("InsDatePickLabel", "@@initLabel onClick");
            	// The listener field is read on every tap, so a listener set later through
            	// setOnDateSetListener takes effect from the next dialog.
            	datePickerDialog = new MyDatePickerDialog(
            			mContext,
            			firstRegistDateSetListener,
            			mCurdate.get(Calendar.YEAR),
            			mCurdate.get(Calendar.MONTH),
            			mCurdate.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
				// Runs after show(); the day column is found by its maximum value of 30 or 31, and
				// the title is set to the starting year and month.
				if(showType==YEAR_MONTH){
				//隐藏日的选择列，只选年月
            	NumberPicker mNumberPicker = findNumberPicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
				if(mNumberPicker != null){
					datePickerDialog.setTitle(mCurdate.get(Calendar.YEAR)+"年"+(mCurdate.get(Calendar.MONTH)+1)+"月");
					mNumberPicker.setVisibility(View.GONE);
				}
				}
			}
		});
	}
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	*	拼接起止日期的显示文本
	*/
	public String getDisplayDateFormat(String startDate,String endDate){	
		// Returns null unless both dates are given; otherwise it wraps them in a small-text HTML
		// span, with the start-of-day and end-of-day words around them.
		String s = null;
		if(startDate!=null && endDate!=null){
		StringBuffer sb = new StringBuffer();
		sb.append("<small>");
		sb.append(startDate);
		sb.append("零时").append("至").append(endDate);
		sb.append("二十四小时");
		sb.append("</small>");
		s = sb.toString();
		}		
		return s;
	}
	/***
	 * 选择首次登记日期的监听器
	 */
	private android.app.DatePickerDialog.OnDateSetListener firstRegistDateSetListener =
			new android.app.DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// Both dates are built with the same deprecated constructor, so only their
					// order matters in the comparison below.
					Date dest=new Date(year,
							monthOfYear,
						dayOfMonth);
					Date cur = new Date(mCurdate.get(Calendar.YEAR),
							mCurdate.get(Calendar.MONTH),
							mCurdate.get(Calendar.DAY_OF_MONTH));
					if(showType!=YEAR_MONTH){				
				    // A rejected pick resets destDate to the creation date and shows it, rather
				    // than keeping the earlier choice.
				    if (dest.after(cur)) {
				    	destDate.setTime(mCurdate.getTime());
				    	updateDisplay(mCurdate);
				    	errerMsg.setCode(-1);
				    	errerMsg.setMsg("选择的日期不能大于当前日期,请重新选择");
				    	
					}else {
						
						destDate.set(Calendar.YEAR, year);
				        destDate.set(Calendar.MONTH,monthOfYear);
				        destDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
				        updateDisplay(destDate);
					    errerMsg.setCode(0);
				    	errerMsg.setMsg("正确");
					}
					}else{
						destDate.set(Calendar.YEAR, year);
				        destDate.set(Calendar.MONTH,monthOfYear);
				        destDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
				        updateDisplay(destDate);
					    errerMsg.setCode(0);
				    	errerMsg.setMsg("正确");
					}
                    // The listener is told the picked values even when the pick was rejected, and
                    // before the toast appears.
                    if(onInsDatePickListner!=null){
                    	onInsDatePickListner.onInsDateSet(view, year, monthOfYear, dayOfMonth);
                    }
                    if(errerMsg.getCode()==-1){
						PagerHelper.showToast(mContext, errerMsg.getMsg());	
					}
				}
			};
	/**
	 * Result of the latest pick: code -1 for a rejected date, 0 for an accepted one.
	 */
	private ErrerMsg errerMsg=new ErrerMsg();
	/** datePickerDialog是当前页面dialog对象*/
	MyDatePickerDialog datePickerDialog = null;
	/**图片日历控件设置显示的默认日期**/
    private void updateDisplay(Calendar calendar) {
        // showType 0 is EFFECTIVE, where the label shows the start and the start plus one year
        // minus one day as HTML. Months are shown one-based without padding, so month index 0
        // shows as 1.
        if(showType==0){
            setValue(Html.fromHtml(getDisplayDateFormat(getMyDate(calendar),getEndTime(calendar))));
        } else {
            if(showType==YEAR_MONTH){
                setValue(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1));
            }else {
                setValue(getMyDate(calendar));
            }
        }
    }
	/**
	 * Replaces the built-in listener, so picks then skip the range check, the display update and
	 * the OnInsDatePickListner call.
	 */
	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		this.firstRegistDateSetListener = listener;  
	}
	/**
	 * 返回以显示文本为值的表单项
	 */
	public Object getCompomentValue(){
		// Unlike getValue, this uses the label's displayed text, so in EFFECTIVE mode the value is
		// the HTML-derived sentence, not the comma pair.
		EInsFormItemValue editValue = new EInsFormItemValue();
		editValue.setValue(super.getValue().trim());
		editValue.setKey(this.getCodeName());
		return editValue;
	}
	@Override
	public String getValue() {
        if(showType==0){
            // EFFECTIVE yields the start and end joined by a comma; the start is unpadded, while
            // dateFormat pads the end.
            return getMyDate(destDate) + ","+ getEndTime(destDate);
        } else {
            if(showType==YEAR_MONTH){
                return destDate.get(Calendar.YEAR)+"-"+(destDate.get(Calendar.MONTH) + 1);
            }else {
                return  getMyDate(destDate);
            }
        }
	}
    /**
     * No zero padding: month index 0 with day 5 gives year-1-5.
     */
    private String getMyDate(Calendar instance) {
         return (instance.get(Calendar.YEAR) + "-"
                 + (instance.get(Calendar.MONTH) + 1) + "-" + instance
                 .get(Calendar.DAY_OF_MONTH));
    }
	public String getEndTime(Calendar myCalendar){

		// Works on a copy of the given calendar, adding a year and then removing a day, so a start
		// on the first of a month ends on the last day of the previous month a year later.
		Calendar calendar;
		calendar=Calendar.getInstance();
		calendar.setTime(myCalendar.getTime());
		calendar.add(Calendar.YEAR, 1);
		calendar.add(Calendar.DATE, -1);
		String timef = dateFormat.format(calendar.getTime());
		return timef;

	}

    /**
     * Formats the chosen date with the caller's pattern instead of the fixed ones used elsewhere.
     */
    public String getFormatDate(SimpleDateFormat sdf){

		return sdf.format(destDate.getTime());
		}

	class ErrerMsg {
		 int code;
		String msg;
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
	}
	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// Keeps the title at year and month as the wheels move, matching the year-month title
			// set on open; super is not called.
			setTitle(year+"年"+(month+1)+"月");
		}
	}


	/**
	 * Depth-first search returning the first DatePicker under group, or null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	private NumberPicker findNumberPicker(ViewGroup viewGroup) {
		// Depth-first like findDatePicker but without its null guard; only a NumberPicker whose
		// maximum is 30 or 31, taken as the day column, is returned.
		for(int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
			View child = viewGroup.getChildAt(i);
			Log.w("DatePic", "@@##findNumberPicker:"+child.toString());
			if(child instanceof NumberPicker) {
				Log.w("DatePic", "@@##findNumberPicker value:"+((NumberPicker) child).getMaxValue());
				int max = ((NumberPicker) child).getMaxValue();
				if(max==30||max==31){
				return (NumberPicker)child;}
			}
			else if(child instanceof ViewGroup) {
				NumberPicker result = findNumberPicker((ViewGroup)child);
				if(result != null)
					return result;
			}
		}
		return null;
	}
	@Override
	public void initWithModel(FormItemModel item) {
		super.initWithModel(item);
		// EFFECTIVE when the model marks the item as an effective period, DATE otherwise.
		if(item.isEffective()){
		setShowType(0);
		}else{
		setShowType(1);
		}
	}

	public interface OnInsDatePickListner {
		void onInsDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
