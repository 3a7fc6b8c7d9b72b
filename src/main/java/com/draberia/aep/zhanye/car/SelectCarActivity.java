package com.draberia.aep.zhanye.car;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;

import java.io.Serializable;

public class SelectCarActivity extends BaseActivity {
	private final static String TAG = SelectCarActivity.class.getSimpleName();

	public static final String EXTRA_INIT_CAR = "initCar";

	SelectVehicleFragment mSelectVehicleFragment;
	ManualInputVehicleFragment mManualInputVehicleFragment;
	/**
	 * The fragment on screen now; switchContent compares against it and updates it.
	 */
	Fragment mTmpFragment = null;
	boolean hasVehicleTax;
	String vehicleDemagePrice;
	String carOwnerSocialCode;

	enum SelectType {
		INPUT_TYPE, SEARCH_TYPE
	};

	private SelectType mIndexSelectType = SelectType.SEARCH_TYPE;
	boolean isNewCar = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			FragmentManager fm = getFragmentManager();
			Fragment restored;
			while ((restored = fm.findFragmentById(R.id.layout_main_fragment)) != null) {
				fm.beginTransaction().remove(restored).commit();
				fm.executePendingTransactions();
			}
		}

		setContentView(R.layout.activity_select_car);
		initValues();
	}

	private void initValues() {
		Intent i = getIntent();
		hasVehicleTax = i.getBooleanExtra("hasVehicleTax", false);
		vehicleDemagePrice = i.getStringExtra("VehicleDemagePrice");
		carOwnerSocialCode = i.getStringExtra("carOwnerSocialCode");
		isNewCar = i.getBooleanExtra("isNewCar", false);
		// 交强险直接传来的车辆信息可能会为空
		final String modeCode = i.getStringExtra("ModelCode");
		// If a vehicle object is passed, the activity opens straight on manual input; otherwise it
		// opens on the search list.
		final Serializable object = i.getSerializableExtra("VehicleInfo_object");
		if (object != null) {
			mIndexSelectType = SelectType.INPUT_TYPE;
			if (mManualInputVehicleFragment == null) {
				mManualInputVehicleFragment = new ManualInputVehicleFragment();
				mManualInputVehicleFragment
						.setCarFragmentListener(new CarFragmentListener() {
							@Override
							public void onStart() {
								mManualInputVehicleFragment.initData(object,
										modeCode, isNewCar);
							}

							@Override
							public void onDestroy() {
							}
						});
			}
			mManualInputVehicleFragment.setHasVehicleTax(hasVehicleTax);
			mManualInputVehicleFragment
					.setVehicleDemagePrice(vehicleDemagePrice);
			mManualInputVehicleFragment.carOwnerSocialCode = carOwnerSocialCode;
			switchContent(mTmpFragment, mManualInputVehicleFragment);
		} else {
			mIndexSelectType = SelectType.SEARCH_TYPE;
			switchSelectVehicleFragment(modeCode);
		}
	}

	public void setResult(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	public void switchSelectVehicleFragment(String modeCode) {
		mIndexSelectType = SelectType.SEARCH_TYPE;
		if (mSelectVehicleFragment == null) {
			mSelectVehicleFragment = new SelectVehicleFragment();
		}
		mSelectVehicleFragment.setModeCode(modeCode);
		switchContent(mTmpFragment, mSelectVehicleFragment);
	}

	public void switchInputVehicleFragment(final Object object,
			final String modelCode) {
		mIndexSelectType = SelectType.INPUT_TYPE;
		if (mManualInputVehicleFragment == null) {
			mManualInputVehicleFragment = new ManualInputVehicleFragment();
			mManualInputVehicleFragment
					.setCarFragmentListener(new CarFragmentListener() {
						@Override
						public void onStart() {
							mManualInputVehicleFragment.initData(object,
									modelCode, isNewCar);
						}

						@Override
						public void onDestroy() {
						}
					});
		} else {
			// A fragment that already exists gets its data at once, because its start callback
			// will not run again for a show.
			mManualInputVehicleFragment.initData(object, modelCode, isNewCar);
			mManualInputVehicleFragment.setModelCode(modelCode);
		}
		mManualInputVehicleFragment.setHasVehicleTax(hasVehicleTax);
		mManualInputVehicleFragment.carOwnerSocialCode = carOwnerSocialCode;
		switchContent(mTmpFragment, mManualInputVehicleFragment);
	}

	/**
	 * Fragments are hidden and shown rather than replaced, so each keeps its state. Asking for the
	 * current fragment again does nothing.
	 */
	public void switchContent(Fragment mFragmentOld, Fragment mFragmentNew) {
		Log.w(TAG, "@@##switchContent!");
		if (mTmpFragment != mFragmentNew) {
			mTmpFragment = mFragmentNew;
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			if (!mFragmentNew.isAdded()) // 先判断是否被add过
			{
				if (mFragmentOld == null) {
					transaction.add(R.id.layout_main_fragment, mFragmentNew)
							.commitAllowingStateLoss(); // add下一个到Activity中
				} else {
					transaction
							.hide(mFragmentOld)
							.add(R.id.layout_main_fragment, mFragmentNew)
							.commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
				}
			} else {
				if (mFragmentNew.isHidden()) // 判断是否被隐藏
				{
					// With no old fragment, a hidden fragment that is already added is added
					// again.
					if (mFragmentOld == null) {
						transaction.add(R.id.layout_main_fragment, mFragmentNew)
								.commitAllowingStateLoss();
					} else {
						transaction.hide(mFragmentOld).show(mFragmentNew)
								.commitAllowingStateLoss();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back from search returns to manual input if it was ever created; any other state closes
		// the activity.
		if (mIndexSelectType == SelectType.SEARCH_TYPE) {
			if (mManualInputVehicleFragment != null) {
				// 自动返回到输入页
				mIndexSelectType = SelectType.INPUT_TYPE;
				switchContent(mTmpFragment, mManualInputVehicleFragment);
			} else {
				finish();
			}
		} else if (mIndexSelectType == SelectType.INPUT_TYPE) {
			finish();
		} else {
			finish();
		}
	}
}
