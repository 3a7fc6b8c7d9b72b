/*
 * Cell holding a button that, when clicked, broadcasts a click event whose source is the cell's
 * code. getView lazily builds a centered horizontal layout around the button. initStyle applies
 * background color, the edit icon and alignment, takes the code from the style, and installs the
 * click listener. setValue can replace the code with one parsed from a JSON value.
 */
package com.altalix.insforms.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draberia.zzb.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按钮列，点击时发送事件
 */
public class ViewTableColBtn extends ViewTableCol {

	Button mButton;
	LinearLayout mLLayout;
	String mCode;
	
	public ViewTableColBtn(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView() {
		// Built once; later calls return the same layout, so mButton and mLLayout are non-null
		// after the first call.
		if( mButton == null )
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			mLLayout = new LinearLayout(ctx);
			mLLayout.setOrientation(LinearLayout.HORIZONTAL);
			mLLayout.setGravity(Gravity.CENTER);
			mLLayout.setLayoutParams(params);

			mButton = new Button(ctx);
			mLLayout.addView(mButton);
		}
		return mLLayout;
	}

	@Override
	public void setValue(String v ) {
		if( mButton == null ) getView();
		if( v != null )
		{
			try {
				JSONObject json = new JSONObject( v );
				System.out.println("src :"+v);
				// The value must be a JSON object with a "code" string, e.g. {"code":"edit"} sets
				// mCode to edit; malformed JSON or a missing key is printed and leaves the code
				// unchanged.
				mCode = json.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void initStyle(ModelItemStyle style) {
		View v = getView();
		if( style.getBackground() != null )
		{
			// Color.parseColor takes forms such as #RRGGBB; an unparseable string throws
			// IllegalArgumentException, which is not caught here.
			v.setBackgroundColor(Color.parseColor( style.getBackground() ));
		}
		if( style.getSrc() != null ){
			
		}

		mButton.setBackgroundResource(R.drawable.icon_modify);
		if( style.getAlign() != null ){
			// Alignment values other than left, right or center keep the gravity already on the
			// layout, which is centered on first build.
			if( style.getAlign().equals("left") ){
				mLLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
			else if( style.getAlign().equals("right") ){
				mLLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
			else if( style.getAlign().equals("center") ){
				mLLayout.setGravity(Gravity.CENTER);
			} 
		}
		
		// The style's code overwrites any code set earlier by setValue; the listener reads mCode
		// at click time, so a later setValue still changes the source sent.
		mCode = style.getCode();
		System.out.println("mCode = "+mCode);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeanEvent event = new BeanEvent();
				event.name="click";
				event.source=mCode;
				event.param="";
				postEvent(event);
			}
		});
	}

}
