/*
 * Form component that inflates a layout with one button into itself. initWithModel sets the button
 * text and code name, derives a view id from the code, and, when the model has a callback name,
 * wires a click to fire that event through the component listener. Both constructors inflate
 * first, so mButton exists before any model is applied.
 */
package com.altalix.insforms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.altalix.model.FormItemModel;
import com.draberia.zzb.R;

public class InsButton  extends InsCompoment{
	Button mButton;
	Context mContext;
	public InsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initWidget(context);
	}

	public InsButton(Context context) {
		super(context);
		
		initWidget(context);
	}

	private void initWidget(Context context){
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Attaches the inflated layout to this view, so findViewById on the next line finds the
		// button.
		inflater.inflate(R.layout.ins_form_button, this);
		mButton = (Button) findViewById(R.id.btn_ensure);
	}

	@Override
	public void setValue(CharSequence chars) {
		super.setValue(chars);
	}

	@Override
	public String getValue() {
		return super.getValue();
	}
	
	public Object getCompomentValue(){
		return super.getCompomentValue();
	}
	
	public void setCompomentValue(Object object){
		
		super.setCompomentValue(object);
	}


	@Override
	public void initWithModel(FormItemModel model) {
		super.initWithModel(model);
		
		if(model.getName() != null){
			mButton.setText(model.getName());
		}
		
		if(model.getCode() != null){
			setCodeName(model.getCode());
			
			//生成ID
			setId((Math.abs(model.getCode().hashCode())));
		}
		
		final String callback = model.getCallback();
		// A null or empty callback leaves the button with no click handler.
		if( !TextUtils.isEmpty(callback)){
			mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// insComomentListner is read when the click happens, so it only needs to be
					// set before the first click.
					insComomentListner.triggerEvent(callback, null);
				}
			});
		}
	}
}
