/*
 * Radio row built from the my_radio_button layout: an inner RadioButton, a tip label, and a label
 * beside the button. Checked state lives only in the inner RadioButton. Its changes are forwarded
 * through the RadioLayout listener, which MyRadioGroup installs when the row is added so that it
 * can uncheck the previous row.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberia.aep.zhanye.R;

public class MyRadioButton extends RadioLayout {
	
	
	Context mContext;
	RadioButton mRadioButton;
	TextView mChooseTv;
	TextView mTextView;

	public MyRadioButton(Context context) {
		super(context);
		init(context);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {

		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.my_radio_button, this);
		mRadioButton = (RadioButton) findViewById(R.id.my_radioButton);
		mChooseTv = (TextView) findViewById(R.id.best_choose_tv);
		mTextView = (TextView) findViewById(R.id.right_view);
		// The outer view is passed on, not buttonView, so MyRadioGroup.check uses this row's id
		// and finds it with findViewById.
		mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener stays null until the row is added to a MyRadioGroup or one is set
				// directly, so earlier changes are dropped.
				if(buttonView instanceof RadioButton && mOnRadioButtonCheckedChangedListener!=null){
					mOnRadioButtonCheckedChangedListener.onCheckedChanged(MyRadioButton.this, isChecked);
				}
			}
		});
	}
	public void setChooseTips(String tips){
		// A null or empty tip hides the label with GONE, so it takes no layout space.
		if(!TextUtils.isEmpty(tips)){
			mChooseTv.setVisibility(View.VISIBLE);
			mChooseTv.setText(tips);
		}else{
			mChooseTv.setVisibility(View.GONE);
		}
	}
	public void setRightTips(String tips){
		if(!TextUtils.isEmpty(tips)){
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(tips);
		}else{
			mTextView.setVisibility(View.GONE);
		}
	}
	
	public void setTextColor(int color){
		mRadioButton.setTextColor(color);
	}
	/**
	 * TextView.setTextSize(float) reads the value as scaled pixels (sp).
	 */
	public void setTextSize(int size){
		mRadioButton.setTextSize(size);
	}
	public void setRightText(String rightText ,boolean isUnderLine){
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(rightText);
		// setFlags replaces the paint's whole flag set with only the underline flag. Calling again
		// with false does not remove an earlier underline.
		if(isUnderLine){
			TextPaint tp =mTextView.getPaint();
			tp.setFlags(TextPaint.UNDERLINE_TEXT_FLAG );
		}
	}
	public void setRightBackground(int resId){
		mTextView.setBackgroundResource(resId);
	}
	public void setRightOnClickListener(OnClickListener listener){
		mTextView.setOnClickListener(listener);
	}
	public void setRightTextSize(int size){
		mTextView.setTextSize(size);
	}
	public void setRightTextColor(int color){
		mTextView.setTextColor(color);
	}
	public void setRightTextLayoutParam(int verb){
		// verb is a RelativeLayout rule such as RIGHT_OF, anchored to the inner button's id. These
		// new params replace the label's existing layout params.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(verb, mRadioButton.getId());
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		mTextView.setLayoutParams(rl);
	} 
	public void setText(String text){
		mRadioButton.setText(text);
	}
	public String getText(){
		return mRadioButton.getText().toString();
	}
	@Override
	public boolean isChecked() {
		return mRadioButton.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		mRadioButton.setChecked(checked);
	}

	@Override
	public void toggle() {
		mRadioButton.toggle();
	}
}
