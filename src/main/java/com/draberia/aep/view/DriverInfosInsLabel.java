/*
 * Label for a quote's driver list. It supplies the intent that opens QuoteInputDriverActivity with
 * the driver JSON stored on the label, and it handles the activity's result by storing new JSON
 * and showing a display text. getDriver turns the stored JSON back into a DriverPersonInfo.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.InsLabel;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.zhanye.quoteInput.QuoteInputDriverActivity;

import java.util.ArrayList;

public class DriverInfosInsLabel extends InsLabel {

	public DriverInfosInsLabel(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public DriverInfosInsLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private Context mContext;
	
	private void init() {

		setInsClickListener(new InsLabel.InsLabelListerner() {

			@Override
			public void onClick(int result, Intent data) {
				// Only RESULT_OK updates the label; any other result keeps the stored JSON and the
				// shown text as they were.
				if (result == Activity.RESULT_OK) {
					String driverInfos = data.getStringExtra("driverInfos");
					String displayText = data.getStringExtra("displayText");
					// The JSON is stored under the same "driverInfos" key that getIntent and
					// getDriver read, before the display text is chosen.
					putString("driverInfos", driverInfos);
					// The display text is rendered as HTML. Without it, a fixed fallback text is
					// shown instead.
					if ((displayText != null) && (driverInfos.length() > 0)) {
						Spanned orderInfoSP = Html.fromHtml(displayText);
						setValue(orderInfoSP);
					} else {
						setValue("与上年投保一致");
					}
				}
			}

			@Override
			public Intent getIntent() {
				Intent intent = new Intent(mContext, QuoteInputDriverActivity.class);
				
				String driverInfos = getString("driverInfos");
				// The extra is attached only for non-empty stored JSON, so the first open starts
				// the activity with no driver data.
				if ((driverInfos != null) && (driverInfos.length() > 0)) {
					intent.putExtra("driverInfos", driverInfos);
				}
				
				return intent;
			}

			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	public void setValue(String value) {
		super.setValue(value);
	}
	
	/**
	 * When parsing throws, the result is a new DriverPersonInfo with three empty OneDriver rows,
	 * so callers still get a populated list.
	 */
	public DriverPersonInfo getDriver() {
		DriverPersonInfo driver;
		try {
			String driversObjJSONStr = getString("driverInfos");
			driver = JSONObject.parseObject(driversObjJSONStr,
					DriverPersonInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			driver = new DriverPersonInfo();
			ArrayList<DriverPersonInfo.OneDriver> drivers = new ArrayList<DriverPersonInfo.OneDriver>();
			for (int i = 0; i < 3; i++) {
				drivers.add(new DriverPersonInfo.OneDriver());
			}
			driver.setRow(drivers);
		}
		return driver;
	}
}
