/*
 * Loading dialog with a title, a cancel button and six images that fade one after another.
 * initViews loads one alpha animation per image and attaches the first. The shared listener's end
 * handler then advances mIndex and starts the next image's animation, so the chain runs once from
 * image 0 to image 5 and stops. setTitle keeps the text so onCreate can put it into the layout's
 * own title view. The context key is stored only so callers can link cancellation to a group of
 * requests.
 */
package com.altalix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberia.zzb.R;

public class WaitingDialog extends AlertDialog {
	private String TAG = "WaitingDialog";
	ImageView[] mImageView;
	Animation[] mAlphaAnima;
	int mIndex;
	TextView mTextView;
	Context context;
	/**
	 * Shared by all six animations; mIndex reaches 6 after the last one ends, and the bounds check
	 * then stops the chain.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			Log.d(TAG, "onAnimationStart  "  + animation.toString());
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			Log.d(TAG, "onAnimationRepeat  " + animation.toString());
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			Log.d(TAG, "onAnimationEnd  "  + animation.toString());
			mIndex++;
			if(mIndex>=0 && mIndex<mImageView.length){
				mImageView[mIndex].startAnimation(mAlphaAnima[mIndex]);
			}
		}
	};
	/**
	 * Only the themed constructor stores context, which initViews uses to load the animations.
	 */
	protected WaitingDialog(Context context) {
		super(context);
	}
	
	public WaitingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertdlg_waiting);
		
		initViews();
		Button btnCancel = (Button)findViewById(R.id.btn_cancle);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancel() runs any OnCancelListener the caller set, such as the one InsPager
				// installs.
				cancel();
			}
		});
		mTextView = (TextView)findViewById(R.id.tv_dlg_title);
		// Uses the title saved by setTitle, so setTitle must be called before show for it to
		// appear here.
		mTextView.setText(mTitle);
		setCanceledOnTouchOutside(false);
	}
	public void onStart() {
		super.onStart();
	}
	
	public void initViews() {
		mImageView = new ImageView[6];
		mImageView[0] = (ImageView)findViewById(R.id.imageView1);
		mImageView[1] = (ImageView)findViewById(R.id.imageView2);
		mImageView[2] = (ImageView)findViewById(R.id.imageView3);
		mImageView[3] = (ImageView)findViewById(R.id.imageView4);
		mImageView[4] = (ImageView)findViewById(R.id.imageView5);
		mImageView[5] = (ImageView)findViewById(R.id.imageView6);
		
		mAlphaAnima = new Animation[6];
		for (int j = 0; j < 6; j++) {
			mAlphaAnima[j] = AnimationUtils.loadAnimation(context, R.anim.alpha_loading);
			// Fill-after keeps each image at its final alpha, so faded images stay faded. With
			// repeat count 0, each animation ends once, firing onAnimationEnd once per image.
			mAlphaAnima[j].setFillAfter(true);
			mAlphaAnima[j].setRepeatCount(0);
			mAlphaAnima[j].setRepeatMode(Animation.REVERSE);
			if (j == 5){
				// Only the sixth image gets 3000 ms; the others keep the duration from the
				// animation resource.
				mAlphaAnima[j].setDuration(3000);
			}else if (j == 6){
				mAlphaAnima[j].setDuration(4000);
			}
			mAlphaAnima[j].setAnimationListener(animationListener);
			Log.d(TAG, "setAnimation  " + mAlphaAnima[j]);
		}
		
		mIndex = 0;
		// Attaches the first animation rather than starting it directly; the listener starts the
		// rest with startAnimation.
		mImageView[mIndex].setAnimation(mAlphaAnima[mIndex]); // 启动第一个动画
		
	}
	
	private CharSequence mTitle;
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Saved for onCreate, which copies it into mTextView.
		mTitle = title;
	}
	
	public void setMessage(CharSequence message) {
		super.setMessage(message);
	}
	
	private String mContextKey;
	public void setContextKey(String context) {
		mContextKey = context;
		
	}
	public String getContextKey() {
		return mContextKey;
	}
	
	
	public void updateTitle(String title){
		// This does nothing before onCreate, because mTextView is still null then, and it does not
		// update mTitle.
		if(title!=null && mTextView != null){
			mTextView.setText(title);
		}
	}
}
