/*
 * Extends the slide-button insurance form field with a "same as last year" checkbox, built from
 * its own layout. init inflates that layout into this view, then initWidget looks up the label,
 * the slide button and the checkbox and applies the left and right texts from styled attributes.
 * The requiredInsConfig flag and the checkbox visibility are linked. setRequiredInsConfig hides
 * and unchecks the checkbox when the flag is true and shows it when false. setCheckBoxVisiable
 * refuses to show the checkbox while the flag is set.
 */
package com.altalix.insforms.ext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.altalix.insforms.InsSlipeButton;
import com.altalix.views.ViewSlipeButton;
import com.draberia.zzb.R;

public class InsBisInsSlipeButton extends InsSlipeButton {

	/**
	 * Looked up in initWidget; the listener and check setters below skip their work while it is
	 * null.
	 */
	CheckBox ck_same_last_year;
	boolean requiredInsConfig;//必买险配置项指定


	public InsBisInsSlipeButton(Context context) {
		super(context);
	}

	public InsBisInsSlipeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		// The layout must be inflated into this view before initWidget runs, since its
		// findViewById calls look up children of that layout.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ins_form_bis_ins_slipebutton, this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Ins_Form_SlipeButton);
		initWidget(typedArray);
	}

	@Override
	protected void initWidget(TypedArray typedArray ){
		mTextLabel = (TextView) findViewById(R.id.tv_ins_label);
		mViewSlpieButton = (ViewSlipeButton) findViewById(R.id.isb_ins_slipe_btn);
		ck_same_last_year = (CheckBox) findViewById(R.id.ck_same_last_year);

		if( typedArray != null )
		{
			// The left name becomes the off text and the right name the on text; the TypedArray is
			// recycled only when one was obtained.
			String leftName = typedArray.getString(R.styleable.Ins_Form_SlipeButton_leftname);
			String rightName = typedArray.getString(R.styleable.Ins_Form_SlipeButton_rightname);
			setOffText(leftName);
			setOnText(rightName);
			typedArray.recycle();
		}
	}

	public static final String SEL_VALUE_DOT_BUY = "不购买";
	public static final String SEL_VALUE_BUY = "购买";


	public void setCheckBoxVisiable( boolean b )
	{
		View ll_checkbox = findViewById(R.id.ll_checkbox);
		// The checkbox and its container are shown and enabled only when asked and no
		// required-insurance config is set; in every other case both are hidden and disabled.
		if( b && (!requiredInsConfig) )
		{
			ck_same_last_year.setVisibility(View.VISIBLE);
			ll_checkbox.setEnabled(true);
			ll_checkbox.setVisibility(View.VISIBLE);
		}
		else
		{
			ck_same_last_year.setVisibility(View.GONE);
			ll_checkbox.setEnabled(false);
			ll_checkbox.setVisibility(View.GONE);
		}
	}

	public void setCheckBoxListener( CompoundButton.OnCheckedChangeListener checkBoxListener )
	{
		if( ck_same_last_year != null )
		{
			ck_same_last_year.setOnCheckedChangeListener(checkBoxListener);
		}
	}


	public void setIsSameLastYear(boolean is)
	{
		if( ck_same_last_year != null )
		{
			ck_same_last_year.setChecked(is);
		}
	}

	public boolean isSameLastYear()
	{
		// A hidden checkbox counts as not the same as last year; a visible one reports its checked
		// state.
		return ck_same_last_year.getVisibility()==GONE?false:( ck_same_last_year!=null?ck_same_last_year.isChecked():true );
	}

	@Override
	public Object getCompomentValue() {
		return null;
	}

	public boolean isRequiredInsConfig() {
		return requiredInsConfig;
	}

	public void setRequiredInsConfig(boolean requiredInsConfig) {
		this.requiredInsConfig = requiredInsConfig;
		//设置必买项时，不能勾选与上年一致
		if( requiredInsConfig )
		{
			setCheckBoxVisiable(false);
			// Clearing the check means the box comes back unchecked if a later call with false
			// shows it again.
			ck_same_last_year.setChecked(false);
		}
		else
		{
			setCheckBoxVisiable(true);
		}
	}

	public void setSelValue( String str )
	{
		// A null value leaves the slide button's current selection unchanged.
		if( str != null )
		{
			mViewSlpieButton.setSelValue(str);
		}
	}

}
