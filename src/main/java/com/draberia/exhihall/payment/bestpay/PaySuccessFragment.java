/*
 * Only inflates the BestPay success layout; it holds no state or logic.
 */
package com.draberia.exhihall.payment.bestpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draberia.exhihall.R;

/**
 * 支付成功页面
 */
public class PaySuccessFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the true flag has no effect.
		return inflater.inflate(R.layout.bestpay_success, null, true);
	}
}
