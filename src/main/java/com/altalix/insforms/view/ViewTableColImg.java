/*
 * Cell showing an image in a centered horizontal layout. getView builds the layout and image view
 * once and reuses them. initStyle sets an optional background color, shows the info icon whenever
 * the style has any src, and aligns the image left, right or center.
 */
package com.altalix.insforms.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draberia.zzb.R;

/**
 * 图片列
 */
public class ViewTableColImg extends ViewTableCol{

	ImageView mImageView;
	LinearLayout mLLayout;
	
	public ViewTableColImg(Context ctx ) {
		super(ctx);
	}

	@Override
	public View getView() {
		if( mImageView == null )
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT
					);
			mLLayout = new LinearLayout(ctx);
			mLLayout.setOrientation(LinearLayout.HORIZONTAL);
			mLLayout.setGravity(Gravity.CENTER);
			mLLayout.setLayoutParams(params);
			
			mImageView = new ImageView(ctx);
			mLLayout.addView(mImageView);
		}

		return mLLayout;
	}


	@Override
	public void setValue( String src ) {
		// Only makes sure the view exists; the given source is not applied to the image.
		if( mImageView == null ) getView();
	}

	@Override
	public void initStyle(ModelItemStyle style) {
		// Calling getView first guarantees mImageView and mLLayout exist before they are used
		// below.
		View v = getView();
		if( style.getBackground() != null )
		{
			v.setBackgroundColor(Color.parseColor( style.getBackground() ));
		}
		// Any non-null src shows the same bundled icon; the src text itself does not pick the
		// image.
		if( style.getSrc() != null ){
			mImageView.setImageResource(R.drawable.icon_common_info);
		}
		
		// Alignment values other than left, right or center keep the gravity already on the
		// layout.
		if( style.getAlign() != null ){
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
		
	}
	
}
