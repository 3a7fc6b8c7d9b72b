/*
 * Shows a two-level dialog for picking an insurance company and then entering car query details,
 * and reports the outcome to the caller through CarInsuredInterface with an integer type code and
 * a Bundle. The constructor inflates the layout, sizes it and wires the buttons, so the dialog is
 * ready before show(). Tapping a grid cell in level 1 calls dealChoosed, which creates mBundle,
 * stores the company id, hides level 1 and fills level 3 (inside level 2) with the company's
 * ability form. The back button and showAnim move between the levels, and each submit path fills
 * mBundle, fires the callback and dismisses.
 */
package com.draberia.aep.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altalix.utils.DensityUtil;
import com.draberia.aep.adapter.DialogCarInsuredAdapter;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.QueryCar;
import com.draberia.aep.bean.RegisteredRobot;
import com.draberia.aep.insforms.CarInsureUtils;
import com.draberia.aep.insforms.InsureCompoment;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.ui.DialogInsuredGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Level 1 is the scrolling company grid; level 2 holds the chosen-company header plus the level 3
 * container that receives the generated form.
 */
public class CarInsuredDialog extends Dialog {
	private LinearLayout mLayout;
	private Animation animIn, animOut;
	private LayoutInflater inflater;
	private TextView mTvChoosedCompany, mTvChoosedContent;
	private ImageView mImgChoosed;
	private Button mBtnGoback;
	/**
	 * Created fresh for each company choice in dealChoosed; the submit listeners add their keys to
	 * it, so they rely on a company having been chosen first.
	 */
	private Bundle mBundle;

	private ScrollView mLayoutLevel1;
	private LinearLayout mLayoutLevel2;
	private LinearLayout mLayoutLevel3;

	CarInsureUtils mCarInsureUtils = null;

	private Context mContext;
	private ArrayList<RegisteredRobot.RegAbilities> mAblilities;
	/**
	 * Used once to prefill the VIN and engine fields, then set to null so later openings keep
	 * whatever the user typed.
	 */
	QueryCar mInitQuerycar;
	private CarInsuredInterface mInsuredInterface;

	/**
	 * Type codes sent by this dialog: 0 for a position past the company list (null bundle), 1 for
	 * the "unknown" buttons, 2 or 3 for a policy number by spinner position, 4 for engine number
	 * plus VIN, 5 for vehicle type, and 11 for ability-form values.
	 */
	public interface CarInsuredInterface {
		void onSetInsuredBundleResult(int type, Bundle mBundle);
	}

	public CarInsuredDialog(Context context, ArrayList<RegisteredRobot.RegAbilities> ablilities,
			CarInsuredInterface itf, QueryCar initQuerycar) {
		super(context, R.style.myDialogTheme1);
		mContext = context;
		mAblilities = ablilities;
		mInsuredInterface = itf;
		mInitQuerycar = initQuerycar;

		mCarInsureUtils = new CarInsureUtils(mContext);

		initView();
		setListener();
	}

	/**
	 * Dialog content width in pixels, also used to give each grid cell a third of it.
	 */
	private int mWidth;

	private void initView() {
		setCanceledOnTouchOutside(false);
		inflater = LayoutInflater.from(mContext);
		mLayout = (LinearLayout) inflater.inflate(R.layout.dialog_car_insured, null);

		mLayoutLevel1 = (ScrollView) mLayout.findViewById(R.id.dialog_car_level1);
		mLayoutLevel2 = (LinearLayout) mLayout.findViewById(R.id.dialog_car_level2);
		mLayoutLevel3 = (LinearLayout) mLayout.findViewById(R.id.dialog_car_level3);

		mLayoutLevel1.setVisibility(View.VISIBLE);
		mLayoutLevel2.setVisibility(View.GONE);

		mImgChoosed = (ImageView) mLayout.findViewById(R.id.dialog_car_iv_choosed);
		mTvChoosedCompany = (TextView) mLayout.findViewById(R.id.dialog_car_tv_choosed_company);
		mTvChoosedContent = (TextView) mLayout.findViewById(R.id.dialog_car_tv_choosed_content);

		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		// Leaves 20 dp of margin; for example 1080 px at density 3 gives 1080 - 60 = 1020 px, so
		// grid cells are 340 px wide.
		mWidth = (int) (d.widthPixels - 20 * d.density);
		Log.w("CarInsure", "@@##mWidth:" + mWidth);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(mLayout, params);

	}

	private void setListener() {
		mBtnGoback = (Button) mLayout.findViewById(R.id.dialog_car_bn_goback);
		mBtnGoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Level 1 is gone only while a company's form is showing, so the button steps back
				// to the grid there and closes the dialog otherwise.
				if (mLayoutLevel1.getVisibility() == View.GONE) {
					showAnim(false);
				} else {
					CarInsuredDialog.this.dismiss();
				}
			}
		});

		DialogInsuredGridView gridView = (DialogInsuredGridView) mLayout.findViewById(R.id.dialog_insured_company);
		gridView.setAdapter(new DialogCarInsuredAdapter(mAblilities, mContext, mWidth / 3, DensityUtil.density));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DialogCarInsuredAdapter adapter = (DialogCarInsuredAdapter) parent.getAdapter();
				dealChoosed(position, adapter);
			}
		});
	}

	/**
	 * 处理用户选择: 超出公司列表的位置直接返回结果并关闭, 否则展开第二层并显示该公司的查询界面
	 */
	private void dealChoosed(int position, DialogCarInsuredAdapter adapter) {
		// Positions past the last company, such as an extra grid cell, close the dialog with type
		// 0 and no bundle.
		if (position > mAblilities.size() - 1) {
			mInsuredInterface.onSetInsuredBundleResult(0, null);
			dismiss();
		} else {
			Object object = adapter.getItem(position);
			RegisteredRobot.RegAbilities regAbilities = null;
			// If the item is not a RegAbilities, regAbilities stays null and getAbilities throws
			// inside the try; the exception is printed and the dialog stays on level 2.
			if(object instanceof RegisteredRobot.RegAbilities){
				regAbilities = (RegisteredRobot.RegAbilities)object;
			}
			mBundle = new Bundle();
			
			String companyId = adapter.getId(position);
			mImgChoosed.setImageResource(InsuranceLocalImageIcon.getInsureceIconResId(companyId));
			mTvChoosedCompany.setText("你选择了：" + InsuranceLocalImageIcon.getInsureceName(companyId));

			mBundle.putString("company", companyId);
			try {
				// 1..展开第二层view
				mLayoutLevel1.setVisibility(View.GONE);
				mLayoutLevel2.setVisibility(View.VISIBLE);

				// 2..初始化第二层要显示的view,并且显示
				mLayoutLevel3.removeAllViews();
				List<RegisteredRobot.Abilitie> data = new ArrayList<RegisteredRobot.Abilitie>(regAbilities.getAbilities());
				final View view = mCarInsureUtils.createAbilitiesView( data);

				Button btnUnknown = (Button) view.findViewById(R.id.dialog_car_bn_sure0);
				btnUnknown.setOnClickListener(new UnknowListener());
				Button btnLanuchQuery = (Button) view.findViewById(R.id.dialog_car_bn_sure1);
				btnLanuchQuery.setOnClickListener(new View.OnClickListener() {
					/**
					 * 获得当前页面的被输入的内容
					 */
					@Override
					public void onClick(View v) {
						// Only fields on the child the flipper currently shows are collected;
						// fields on other pages are not put into the bundle.
						ViewFlipper displayView = (ViewFlipper) view.findViewById(R.id.viewFlipper);
						int index = displayView.getDisplayedChild();
						if (displayView.getChildCount() > 0) {
							LinearLayout indexView = (LinearLayout) displayView.getChildAt(index);
							for (int i = 0; i < indexView.getChildCount(); i++) {
								View iView = indexView.getChildAt(i);
								if (iView instanceof InsureCompoment) {
									InsureCompoment compoment = (InsureCompoment) iView;
									// Each InsureCompoment adds its own key, so a key that matches
									// "company" would replace the company id.
									mBundle.putString(compoment.getKey(), compoment.getValue().toString());
								}
							}
						}
						mInsuredInterface.onSetInsuredBundleResult(11, mBundle);

						CarInsuredDialog.this.dismiss();
					}
				});

				mLayoutLevel3.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * true slides level 1 out to the left and level 2 in from the right, false reverses it; the
	 * button label changes to match the level being shown.
	 */
	private void showAnim(Boolean isLevel1) {
		if (isLevel1) {
			mBtnGoback.setText("重选公司");
			animIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_translate_right2middle);
			animOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_translate_middle2left);
			mLayoutLevel1.setAnimation(animOut);
			mLayoutLevel2.setAnimation(animIn);

			mLayoutLevel1.setVisibility(View.GONE);
			mLayoutLevel2.setVisibility(View.VISIBLE);

		} else {
			mBtnGoback.setText("返\t\t回");
			animIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_translate_left2middle);
			animOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_translate_middle2right);
			mLayoutLevel1.setAnimation(animIn);
			mLayoutLevel2.setAnimation(animOut);

			mLayoutLevel2.setVisibility(View.GONE);
			mLayoutLevel1.setVisibility(View.VISIBLE);
		}
		// New animations are loaded on each call and started only after both views have their
		// visibility set.
		animIn.start();
		animOut.start();
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * 根据类型生成第二层的查询界面
	 */
	final class InitLevel2Layout {
		private int[] ids = { R.layout.dialog_car_write_bills, R.layout.dialog_car_write_bill,
				R.layout.dialog_car_seek };
		private View addLayout;

		public InitLevel2Layout(int type, Boolean isHas) {

			addLayout = inflater.inflate(ids[type], null);

			mLayoutLevel3.removeAllViews();
			switch (type) {
			case 0:
				initLevel2Bills();
				break;
			case 1:
				initLevel2Bill(isHas);
				break;
			case 2:
				initLevel2Seek();
				break;
			}
			// Full width and centred horizontally so the inflated form lines up with level 3
			// before the slide-in runs.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.gravity = Gravity.CENTER_HORIZONTAL;
			mLayoutLevel3.addView(addLayout, ll);

			showAnim(true);
		}

		private void initLevel2Bills() {
			mTvChoosedContent.setText("请提交以下任意一组查询条件：");

			// Spinner 选框
			final Spinner spinner = (Spinner) addLayout.findViewById(R.id.sp_policy_type);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
					new String[] { "商业险保单号", "交强险保单号" });
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			final EditText editPolicyNum = (EditText) addLayout.findViewById(R.id.edit_dialog_input_policy_num);
			final EditText editVIN = (EditText) addLayout.findViewById(R.id.edit_dialog_input_vin);
			final EditText editEngineNum = (EditText) addLayout.findViewById(R.id.edit_dialog_input_engine_num);

			RadioGroup radioGroup = (RadioGroup) addLayout.findViewById(R.id.rg_dialog_group);
			final RadioButton radioButtonPolicy = (RadioButton) addLayout.findViewById(R.id.rb_title_policy);
			// The radio choice decides which fields are visible and, in the submit listener, which
			// type code and keys are sent.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rb_title_policy) {
						editVIN.setVisibility(View.GONE);
						editEngineNum.setVisibility(View.GONE);
						spinner.setVisibility(View.VISIBLE);
						editPolicyNum.setVisibility(View.VISIBLE);
					} else {
						editVIN.setVisibility(View.VISIBLE);
						editEngineNum.setVisibility(View.VISIBLE);
						spinner.setVisibility(View.GONE);
						editPolicyNum.setVisibility(View.GONE);
					}
				}
			});
			// 用初始车辆信息预填车架号和发动机号, 只使用一次
			if (mInitQuerycar != null) {
				String vin = mInitQuerycar.getCarSpecificVin();
				String engineNum = mInitQuerycar.getCarSpecificEngineNum();
				if (vin != null && vin.length() > 0) {
					editVIN.setText(vin);
				}
				if (engineNum != null && engineNum.length() > 0) {
					editEngineNum.setText(engineNum);
				}
				mInitQuerycar = null;
			}

			// Button
			Button btnUnknown = (Button) addLayout.findViewById(R.id.dialog_car_bn_sure0);
			btnUnknown.setOnClickListener(new UnknowListener());// 不知道：退出

			Button btnLanuchQuery = (Button) addLayout.findViewById(R.id.dialog_car_bn_sure1);

			btnLanuchQuery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Policy mode sends key "bill" with type 2 for the first spinner entry and 3
					// for the second; the other mode sends engine number as "bunch1" and VIN as
					// "bunch2" with type 4.
					if (radioButtonPolicy.isChecked()) {
						mBundle.putString("bill", editPolicyNum.getText().toString());
						if (spinner.getSelectedItemPosition() == 0) {
							mInsuredInterface.onSetInsuredBundleResult(2, mBundle);
						} else {
							mInsuredInterface.onSetInsuredBundleResult(3, mBundle);
						}
					} else {
						mBundle.putString("bunch1", editEngineNum.getText().toString());
						mBundle.putString("bunch2", editVIN.getText().toString());
						mInsuredInterface.onSetInsuredBundleResult(4, mBundle);
					}
					CarInsuredDialog.this.dismiss();

				}
			});
		}

		private void initLevel2Bill(Boolean isHas) {
			mTvChoosedContent.setText("请提交以下查询条件：");
			// Spinner 选框
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.dialog_car_insured_tv_bill_choose);
			final Spinner spinner = (Spinner) addLayout.findViewById(R.id.dialog_car_write_sp0);

			TextView textView = (TextView) addLayout.findViewById(R.id.dialog_car_write_et2);
			final EditText editText = (EditText) addLayout.findViewById(R.id.dialog_car_write_et3);

			Button button0 = (Button) addLayout.findViewById(R.id.dialog_car_bn_sure2);
			button0.setOnClickListener(new UnknowListener());

			Button button1 = (Button) addLayout.findViewById(R.id.dialog_car_bn_sure3);
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isHas is captured here but the spinner entries are added below, so they are
					// in place before any click can happen.
					if (isHas) {
						mBundle.putString("bill", editText.getText().toString());
						// 根据spinner的位置来判断提交内容
						if (spinner.getSelectedItemPosition() == 0) {
							mInsuredInterface.onSetInsuredBundleResult(2, mBundle);
						} else {
							mInsuredInterface.onSetInsuredBundleResult(3, mBundle);
						}
					} else {
						// Sends the selected vehicle type text under "type" with code 5; the
						// hidden edit text is not read in this branch.
						mBundle.putString("type", spinner.getSelectedItem().toString());
						mInsuredInterface.onSetInsuredBundleResult(5, mBundle);
					}
					CarInsuredDialog.this.dismiss();
				}
			});
			if (isHas) {
				textView.setText("通过保单号查询");
				// 添加保单号类型
				adapter.addAll("商业险保单号", "交强险保单号");
			} else {
				textView.setText("请选择车辆类型");
				editText.setVisibility(View.GONE);
				// 车辆类型
				adapter.addAll(mContext.getResources().getStringArray(R.array.ins_plate_type));

			}
			spinner.setAdapter(adapter);
		}

		/**
		 * The seek layout has one button, and it sends type 1 like the other "unknown" buttons.
		 */
		private void initLevel2Seek() {
			mTvChoosedContent.setText("可以立即启动云查询");
			View view = addLayout.findViewById(R.id.dialog_car_bn_sure);
			view.setOnClickListener(new UnknowListener());
		}
	}

	/**
	 * mBundle can still be null here if no company has been chosen; it is passed to the callback
	 * as it stands.
	 */
	class UnknowListener implements android.view.View.OnClickListener {

		public UnknowListener() {
		}

		public void onClick(View v) {
			try {
				mInsuredInterface.onSetInsuredBundleResult(1, mBundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CarInsuredDialog.this.dismiss();
		}
	}

}
