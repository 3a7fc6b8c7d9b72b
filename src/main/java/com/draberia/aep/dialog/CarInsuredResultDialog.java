/*
 * Builds a query-result dialog from an inflated layout that shows an optional heading, a message,
 * an icon and up to two buttons. Each of the three constructors applies the same theme and hands
 * its arguments to init. init decides which buttons show, fills the views and then sizes the
 * window. The window width is set only after setContentView, to 90% of the default display's
 * width.
 */
package com.draberia.aep.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.aep.zhanye.R;

/**
 * 查询结果
 *
 */
public class CarInsuredResultDialog extends Dialog {
	/**
	 * Drawable ids for the finding, success and failure states, meant to be passed by callers as
	 * resId.
	 */
	public static final int ICON_FINDING = R.drawable.tips_finding;
	public static final int ICON_SUCCESS = R.drawable.tips_success;
	public static final int ICON_FAIL = R.drawable.tips_fail;
	
	/**
	 * 不需要任何按钮。
	 */
	public CarInsuredResultDialog(Context context, String head, String content, int resId) {
		super(context, R.style.myDialogTheme1);
		// Passing false hides the whole button row, so the null texts and listeners are never
		// used.
		init(false, context, head, content, resId, null, null, null, null);
	}
	
	/**
	 * 只有左按钮
	 */
	public CarInsuredResultDialog(Context context, String head, String content, int resId,
			String leftBnText, View.OnClickListener leftBnOnClickListener) {
		super(context, R.style.myDialogTheme1);
		init(true, context, head, content, resId, leftBnText, null, leftBnOnClickListener, null);
	}
	
	/**
	 * 两个按钮    手动录入    再次查询
	 */
	public CarInsuredResultDialog(Context context, String head, String content, int resId,
			View.OnClickListener leftBnOnClickListener, View.OnClickListener rightBnOnClickListener) {
		super(context, R.style.myDialogTheme1);
		// Both texts are fixed and non-empty here, so this form shows both buttons.
		init(true, context, head, content, resId, "手动录入", "再次查询", leftBnOnClickListener, rightBnOnClickListener);
	}
	
	private void init(Boolean needButton, Context context, String head, String content, int resId, 
			String leftBnText, String rightBnText,
			View.OnClickListener leftBnOnClickListener, View.OnClickListener rightBnOnClickListener){
		View v = LayoutInflater.from(context).inflate( R.layout.dialog_car_insured_result, null);
		TextView tvHead = (TextView) v.findViewById(R.id.dialog_car_result_tv_head);
		TextView tvContent = (TextView) v.findViewById(R.id.dialog_car_result_tv_content);
		LinearLayout llButton = (LinearLayout) v.findViewById(R.id.dialog_car_result_ll);
		Button bnLeft = (Button) v.findViewById(R.id.dialog_car_result_bn_left);
		Button bnRight = (Button) v.findViewById(R.id.dialog_car_result_bn_right);
		ImageView ivIcon = (ImageView) v.findViewById(R.id.dialog_car_result_iv);
		//隐藏按钮栏
		if(!needButton){
			llButton.setVisibility(View.GONE);
		}else {//显示
			// A null or empty text hides the button even when a listener is given. With an empty
			// left text and no right text, the row stays visible but holds no buttons.
			if(!TextUtils.isEmpty(leftBnText)){
				bnLeft.setVisibility(View.VISIBLE);
				bnLeft.setText(leftBnText);
				bnLeft.setOnClickListener(leftBnOnClickListener);
			}else{
				bnLeft.setVisibility(View.GONE);
			}
			
			
			if(!TextUtils.isEmpty(rightBnText)){
				bnRight.setVisibility(View.VISIBLE);
				bnRight.setText(rightBnText);
				bnRight.setOnClickListener(rightBnOnClickListener);
			}else{
				bnRight.setVisibility(View.GONE);
			}
			
			
		}
		// A null or empty heading hides the title view instead of showing blank text.
		if(TextUtils.isEmpty(head)){
			tvHead.setVisibility(View.GONE);
		}else {
			tvHead.setText(head);
		}
		tvContent.setText(content);
		ivIcon.setImageResource(resId);
		// 获取屏幕
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// 设置Dialog宽度适应屏幕宽度0.9
		this.setContentView(v);
		// The attributes are read after setContentView. On a display 1080 pixels wide, the width
		// becomes (int)(1080 * 0.9) = 972.
		WindowManager.LayoutParams lParams = this.getWindow().getAttributes();  
		lParams.width = (int) (display.getWidth() * 0.9);
		this.getWindow().setAttributes(lParams);
	}
}
