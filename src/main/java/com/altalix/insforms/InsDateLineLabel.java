/*
 * Shows a labelled pair of start and end date fields, and tapping either field opens a date picker
 * that starts on today's date. Both pickers report to one shared listener, and mIndex tells that
 * listener which field to fill; each field's click handler sets mIndex just before its dialog
 * opens. The listener rejects a start after the end, or an end before the start, with a toast and
 * leaves the field unchanged. In fast mode, choosing a start while the end is unset fills the end
 * with the start plus one year minus one day. The two texts are read back joined by "|" in fast
 * mode or " - " otherwise, and setValue accepts only the "|" form.
 */
package com.altalix.insforms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.model.FormItemModel;
import com.draberia.zzb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InsDateLineLabel extends InsCompoment{
	TextView mTextLabel;
	TextView mStart;
	TextView mEnd;
	/**
	 * Set in initWidget to today's date with the time of day removed, by formatting it and parsing
	 * it back through sdf.
	 */
	Date mToday=null;
	ImageView mImageArraow;

	InsLabelListerner mListerner;
    /**
     * Reset to the current moment on every field tap, and read only for the year, month and day
     * that seed the picker.
     */
    Calendar mCurCalendar = Calendar.getInstance(Locale.CHINA);//当前时间
    /**
     * Receives each picked year, month and day; set leaves its hour, minute and second as they
     * were, so dest carries a time of day while dates parsed from the fields sit at midnight.
     */
    Calendar destCalendar = Calendar.getInstance(Locale.CHINA);
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Which field the shared picker listener fills: 0 for start, any other value for end.
	 */
	int mIndex=0;
	/**
	 * TYPE_FAST turns on the automatic end date and the "|" separator in getValue.
	 */
	int mType=TYPE_NOMAL;
	public static final int TYPE_NOMAL=0;
	public static final int TYPE_FAST=1;
	public static final int STATE_START=0;
	public static final int STATE_END=1;
	public void setType(int mType) {
		this.mType = mType;
	}
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			destCalendar.set(year, monthOfYear, dayOfMonth);
			Date dest =	destCalendar.getTime();
			if (mIndex==0) {

				// The end counts as unset when it is empty or equals the prompt text, which
				// getValue also maps to empty.
				String end= getEndValue();
				if (TextUtils.isEmpty(end)||"请选择日期".equals(end)) {
					if (mType==TYPE_FAST) {
						//终保日期自动设为起保日期加一年减一天
						mEnd.setText(getDefaultEndTime(destCalendar));
					}
				}else {
		        // If the end text can't be parsed, endDate stays null, the order check is skipped
		        // and the start is accepted.
		        Date endDate=null;
		        try {
					 endDate = sdf.parse(end);
				} catch (Exception e) {
					e.printStackTrace();
				}
		        if (endDate!=null) {
		        	// A rejected start returns before setText, so the start field keeps its
		        	// previous text.
		        	if (dest.after(endDate)) {
		        		Toast.makeText(mContext, "开始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
		        		return;
					}
				}
				}
				mStart.setText(sdf.format(dest));
			}else {

				// Only an empty start skips the check here; any other start that fails to parse
				// leaves startDate null, so the end is accepted.
				String start= getStartValue();
				if (!TextUtils.isEmpty(start)) {

		        Date startDate=null;
		        try {
		        	startDate = sdf.parse(start);
				} catch (Exception e) {
					e.printStackTrace();
				}
		        if (startDate!=null) {
		        	if (dest.before(startDate)) {
		        		Toast.makeText(mContext, "结束日期不能少于开始日期", Toast.LENGTH_SHORT).show();
		        		return;
					}
				}
				}
				mEnd.setText(sdf.format(dest));
			}
		}
	};
	/**
	 * Inflates the layout into this view before initWidget, because initWidget looks up the label,
	 * the fields and the arrow by id; with no attributes, no styled settings are applied.
	 */
	public InsDateLineLabel(Context context) {
		super(context);
		mContext = context;
		LayoutInflater layoutInflater = 
		(LayoutInflater)context.getSystemService
		(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ins_form_date_line_label, this);
		initWidget(null);
	}
	public InsDateLineLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater layoutInflater = 
		(LayoutInflater)context.getSystemService
		(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ins_form_date_line_label, this);
		// The styled attributes are read in initWidget, which recycles the array once it is done.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, 
		R.styleable.Ins_Form_Label);
		initWidget(typedArray);
	}

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	Context mContext;
	private void initWidget(TypedArray typedArray){
		mToday = new Date();
		try{
			// Formatting and then parsing drops the time of day, leaving midnight of today.
			mToday=sdf.parse(sdf.format(mToday));
		}catch(Exception e){
			e.printStackTrace();
		}
		mTextLabel = (TextView)findViewById(R.id.tv_ins_label);
		mStart = (TextView)findViewById(R.id.tv_ins_start);
        mEnd = (TextView)findViewById(R.id.tv_ins_end);

		mStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.w("InsDateLine", "@@##start onClick!");
				// Marks the start field as the target before the dialog opens; the picker starts
				// on today, not on the field's current date.
				mIndex=0;
				Date mydate = new Date();
				mCurCalendar.setTime(mydate);
				int year=mCurCalendar.get(Calendar.YEAR);
				int month=mCurCalendar.get(Calendar.MONTH);
				int day=mCurCalendar.get(Calendar.DAY_OF_MONTH);
				MyDatePickDialog dialog = new MyDatePickDialog(mContext, onDateSetListener, 
						  				 year, 
								  	   month, 
								  		 day);
				dialog.show();
			}
			});
        mEnd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same as the start handler except for index 1, which sends the pick to the end
				// branch of the listener.
				mIndex=1;
				Date mydate = new Date();
				mCurCalendar.setTime(mydate);
				int year=mCurCalendar.get(Calendar.YEAR);
				int month=mCurCalendar.get(Calendar.MONTH);
				int day=mCurCalendar.get(Calendar.DAY_OF_MONTH);
				MyDatePickDialog dialog = new MyDatePickDialog(mContext, onDateSetListener, 
						  				 year, 
								  	   month, 
								  		 day);
				dialog.show();
			}
		});
        mImageArraow=(ImageView)findViewById(R.id.img_ins_arrow_right);
        if(typedArray!=null){
		String label=typedArray.getString(R.styleable.Ins_Form_Base_name); 
		if(label!=null)
			mTextLabel.setText(label);
		// The width defaults to -1, and only a positive width replaces the label's layout params,
		// keeping the label vertically centred.
		int labelWidh = typedArray.getDimensionPixelSize(R.styleable.Ins_Form_Label_labelWidth,-1);
		if(labelWidh>0){
		RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(labelWidh,RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        mTextLabel.setLayoutParams(mParams);		
	        }
	    //allowEdit	
	    boolean enable=typedArray.getBoolean(R.styleable.Ins_Form_Base_enable, true);
        this.setEnabled(enable);
        //required
		boolean must=typedArray.getBoolean(R.styleable.Ins_Form_Label_required, false);
		this.setRequired(must);

		int refImgId=typedArray.getResourceId(R.styleable.Ins_Form_Label_img, 0);
		// A zero resource id leaves the arrow's image as inflated.
		setRightImgResId(refImgId);
		typedArray.recycle();
        }
	}
/**
 * Date picker whose empty onStop skips DatePickerDialog's own stop handling.
 */
public static class MyDatePickDialog  extends DatePickerDialog{

	
	public MyDatePickDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
	public MyDatePickDialog(Context context, int theme, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year,monthOfYear, dayOfMonth);
	}
	
	@Override
	protected void onStop() {
		// override and don't call super.onStop()
	}

	
	}
    /**
     * get default end time
     **/
	private String getDefaultEndTime(Calendar myCalendar){
		
        // Works on a copy, so the caller's calendar is not moved. For a start on the first of a
        // month, adding a year and taking away a day gives the last day of the previous month, a
        // year on.
        Calendar calendar;  
        calendar=Calendar.getInstance();  
        calendar.setTime(myCalendar.getTime());  
        calendar.add(Calendar.YEAR, 1);
        calendar.add(Calendar.DATE, -1);
        String timef = dateFormat.format(calendar.getTime());
		return timef;
		
	}
	/**
	 * Same one-year-minus-one-day step as getDefaultEndTime, returned as a Calendar instead of
	 * text.
	 */
	private Calendar getEndCalendar(Calendar myCalendar){
		
        Calendar calendar;  
        calendar=Calendar.getInstance();  
        calendar.setTime(myCalendar.getTime());  
        calendar.add(Calendar.YEAR, 1);
        calendar.add(Calendar.DATE, -1);
        return calendar;
		
	}
	
    public void setRequired(boolean must){
    	// Only true adds the required icon; false clears mRequired but leaves any icon already
    	// set.
    	if (must) {
	        Drawable requiredDrawable= getResources().getDrawable(R.drawable.img_required);
	        mTextLabel.setCompoundDrawablesWithIntrinsicBounds(null,null,requiredDrawable,null); 
		}
    	mRequired=must;
    }
	public void setLabelWidth(int labelWidh){
		RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(labelWidh,RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        mTextLabel.setLayoutParams(mParams);
	}
	public void setRightImgResId(int retImgId){
		if(retImgId!=0)
			this.mImageArraow.setImageResource(retImgId);
	}
	public void setStartValue(CharSequence text){
		if(!TextUtils.isEmpty(text)) {
			try {
				// Parsing and then formatting with the same pattern normalises the text, padding a
				// one-digit month or day to two digits. Unparseable text is logged and the field
				// keeps its text, and empty input changes nothing.
				mStart.setText(dateFormat.format(dateFormat.parse(text.toString())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	public void setEndValue(CharSequence end){

		if(!TextUtils.isEmpty(end)) {
			try {
				mEnd.setText(dateFormat.format(dateFormat.parse(end.toString())));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	public void setColor(int color){
		mStart.setHintTextColor(getResources().getColor(color));
		mEnd.setHintTextColor(getResources().getColor(color));
	}
	public void setName(CharSequence text){
		mTextLabel.setText(text);
	}
	public void setHint(String text) {
		mStart.setHint(text);
		mEnd.setHint(text);
	}
	public void setTextColor(int color) {
		mStart.setTextColor(color);
		mEnd.setTextColor(color);
	}

	public String getValue(){
		String start=mStart.getText().toString().trim();
		String end=mEnd.getText().toString().trim();
		// The prompt text counts as empty, so a pair showing it in both fields reads as "|" in
		// fast mode and " - " otherwise.
		if (start==null||"请选择日期".equals(start)) {
			start="";
		}
		if (end==null||"请选择日期".equals(end)) {
			end="";
		}
		if (mType==TYPE_FAST) {
			return start+"|"+end;
		}else {
			return start+" - "+end;
		}
	}
	public String getStartValue()
	{return mStart.getText().toString();}
	public String getEndValue()
	{return mEnd.getText().toString();}
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		// Disabling turns off clicks on the row and on both date fields, so neither picker opens;
		// the final visibility call hides the arrow in both cases.
		ViewGroup viewgroup = (ViewGroup)findViewById(R.id.l_ins_row);
		if(enabled){
	            mImageArraow.setVisibility(View.VISIBLE);  
	            viewgroup.setClickable(true);
		} 
	     else{

				viewgroup.setClickable(false);  
	            mImageArraow.setVisibility(View.INVISIBLE); 
		}
	       mImageArraow.setVisibility(View.GONE);
	       mStart.setClickable(enabled);
	       mEnd.setClickable(enabled);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void setClickable(boolean clickable)
	{
		// Forwards clickability to the inner row rather than to this view, and does nothing if the
		// row is absent.
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.l_ins_row);
		if(viewGroup!=null)
			viewGroup.setClickable(clickable);
	}

	@Override
	public Object getCompomentValue() {
		// Pairs the joined start and end text from getValue with the item's code name as key.
		EInsFormItemValue editValue = new EInsFormItemValue();
		editValue.setValue(getValue().trim());
		Log.w("View", "@@get value check:"+getValue().trim());
		editValue.setKey(getCodeName());
		return editValue;
	}

	@Override
	public void setCompomentValue(Object object) {
		// Null is ignored; a wrapped value is unwrapped, and any other object passes its toString
		// to setValue.
		if(object!=null){
			if(object instanceof EInsFormItemValue){
			EInsFormItemValue editValue = (EInsFormItemValue)object;
			String valueStr =	editValue.getValue().toString();
			setValue(valueStr);
			}
			else setValue(object.toString());
			}
	}

	public void setValue(String value) {
		//格式为 开始日期|结束日期
		if(value.contains("|")){
			String[] strs=value.split("\\|");
			if (strs!=null&&strs.length>0) {
				setStartValue(strs[0]);
				if (strs.length>1) {
					setEndValue(strs[1]);
				}
			}
		}
	}

    /**
     * Unlike setEnabled, this changes only this view's enabled flag and leaves the row, the fields
     * and the arrow as they are.
     */
    public void setEnable(boolean enabled) {
		super.setEnabled(enabled);
	}

	public interface InsLabelListerner{
    	void onClick(int requestCode,Intent intent);
    	void onClick(View v);
    	Intent getIntent();
    }
	@Override
	public void initWithModel(FormItemModel item) {
		super.initWithModel(item);
		if(item.getCode()!=null)
		setId(Math.abs(item.getCode().hashCode()));
		if(item.getName()!=null) setName(item.getName());
		if(item.getCode()!=null) setCodeName(item.getCode());
		if(item.getTips()!=null)setTips(item.getTips());
		if(item.getStyle()!=null)
		try{
			int intS=Integer.parseInt(item.getStyle());
		setShowstyle(intS);
		}catch(Exception e){}
		// An initial value takes precedence; the hint is applied only when there is no value.
		if(!TextUtils.isEmpty(item.getValue())) setValue(item.getValue());
		else if(!TextUtils.isEmpty(item.getHint())) setHint(item.getHint());
		
		if(item.isRequired())setmRequired(true);
		final String callback=item.getCallback();
		if(!TextUtils.isEmpty(item.getCallback())){
			// A non-empty callback makes a tap on the whole control send that callback name, with
			// null data, to the component listener.
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					insComomentListner.triggerEvent(callback, null);
				}
			});
		}
	}
	
}
