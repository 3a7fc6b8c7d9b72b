/*
 * Shows a full-screen, one-time tip for a new car-insurance feature, picking a background image by
 * type string and placing the tip area with left and top padding. showNewFunc reads a boolean per
 * type from the "NEW_FUNCS_TYPE" preferences and opens the dialog only while that flag is false.
 * Only the "no show" button sets the flag; the OK button just dismisses, so the tip can appear
 * again next time.
 */
package com.draberia.aep.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altalix.utils.DensityUtil;
import com.draberia.aep.zhanye.R;

public class CarInsuredNewFuncDialog extends Dialog implements View.OnClickListener {
	public static final String NEW_FUNCS_TYPE_COMPANY = "NEW_FUNCS_TYPE_COMPANY";
	public static final String NEW_FUNCS_TYPE_CHOICE = "NEW_FUNCS_TYPE_CHOICE";
	public static final String NEW_FUNCS_TYPE_BILL = "NEW_FUNCS_TYPE_BILL";
	public static final String NEW_FUNCS_TYPE_SEEK = "NEW_FUNCS_TYPE_SEEK";
	public static final String NEW_FUNCS_TYPE_SURE = "NEW_FUNCS_TYPE_SURE";

	private static final String NEW_FUNCS_TYPE = "NEW_FUNCS_TYPE";

	private Context context;
	private Button btnNoShow;
	private LinearLayout llTips, llBlack;
	private View layout_2;
	private String type;

	public CarInsuredNewFuncDialog(Context context, String type) {
		super(context, R.style.myDialogTheme);
		this.context = context;
		this.type = type;

		LayoutInflater inflater = LayoutInflater.from(context);
		layout_2 = inflater.inflate(R.layout.dialog_car_insured_newfunc, null);

		llBlack = (LinearLayout) layout_2.findViewById(R.id.dialog_car_insured_newfunc_ll);
		llTips = (LinearLayout) layout_2.findViewById(R.id.dialog_car_insured_newfunc_ll_tips);
		btnNoShow = (Button) layout_2.findViewById(R.id.dialog_car_insured_newfunc_noshow);
		btnNoShow.setOnClickListener(this);
		layout_2.findViewById(R.id.dialog_car_insured_newfunc_ok).setOnClickListener(this);

		init(type);

	}

	/**
	 * 根据类型设置背景图, 并通过padding定位提示内容
	 */
	private void init(String type) {
		setCanceledOnTouchOutside(false);
		int with = DensityUtil.width;
		int hight = DensityUtil.height;
		int little = ( int ) (50 * DensityUtil.density);

		if (type.equals(NEW_FUNCS_TYPE_COMPANY)) {
			llBlack.setBackgroundResource(R.drawable.car_new_func_company);
			with = with/2 - little / 2;
			hight = hight / 2 + little;
		} else if (type.equals(NEW_FUNCS_TYPE_CHOICE)) {
			llBlack.setBackgroundResource(R.drawable.car_new_func_choice);
			with = getRight()- little / 4;
			hight = hight / 2;
		} else if (type.equals(NEW_FUNCS_TYPE_BILL)) {
			llBlack.setBackgroundResource(R.drawable.car_new_func_bill);
			with = getRight()- little / 4;
			hight = hight / 2;
		} else if (type.equals(NEW_FUNCS_TYPE_SEEK)) {
			llBlack.setBackgroundResource(R.drawable.car_new_func_seek);
			with = getRight();
			hight = hight / 3 + little/2;
		} else if (type.equals(NEW_FUNCS_TYPE_SURE)) {
			llBlack.setBackgroundResource(R.drawable.car_new_func_sure);
			with = getRight();
			hight = hight / 3  - little/2;
		}
		// 2.显示
		setContentView(layout_2, new ViewGroup.LayoutParams(DensityUtil.width, ViewGroup.LayoutParams.FILL_PARENT));
		llTips.setPadding(with, hight, 0, 0);
	}

	/**
	 * 得到最右侧去掉一个填充值
	 */
	private int getRight() {
		float newFuncWidth = this.context.getResources().getDimension(R.dimen.dialog_car_insured_new_func_width);
		int result = (int) (DensityUtil.width - newFuncWidth - 20* DensityUtil.density);
		return result;
	}

	@Override
	public void onClick(View v) {
		if ((Button) v == btnNoShow) {
			saveShowRecord(type);
		}
		dismiss();
	}

	private void saveShowRecord(String type) {
		SharedPreferences sharp = this.context.getSharedPreferences(NEW_FUNCS_TYPE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharp.edit();
		editor.putBoolean(type, true);
		// commit writes synchronously, so the flag is saved before the dialog closes.
		editor.commit();
	}

	public static void showNewFunc(Context context, String type) {
		SharedPreferences sharp = context.getSharedPreferences(NEW_FUNCS_TYPE, Context.MODE_PRIVATE);
		Boolean isShowed = sharp.getBoolean(type, false);

		if (!isShowed) {
			new CarInsuredNewFuncDialog(context, type).show();
		}
	}
}
