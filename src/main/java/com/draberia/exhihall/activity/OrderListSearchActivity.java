/*
 * Lets the user pick an order status and a date range from two spinners. The search button returns
 * the choices to the caller as the extras "orderStatus" and "searchDate" with RESULT_OK, then
 * closes. getStartDate is static so that OrderListFliper can use the same date mapping.
 */
package com.draberia.exhihall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;

import com.altalix.insforms.InsSpinner;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.exhihall.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderListSearchActivity extends BaseActivity {

	protected String mZoneId;
	protected String mName;

	private String mOrderStatus;
	/**
	 * A null status means no status filter. Picking position 0 puts a null "orderStatus" extra
	 * into the result.
	 */
	public static final String ORDER_ALL = null;
	public static final String ORDER_NTP = "NTP";
	public static final String ORDER_PAI = "PAI";
	public static final String ORDER_SCC = "SCC";
	public static final String ORDER_FLR = "FLR";
	private String msearchDate;
	InsSpinner ins_spn_searchDate;
	InsSpinner ins_spn_orderStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search_ui);
		initData();

		ins_spn_orderStatus = (InsSpinner) findViewById(R.id.ins_spn_orderStatus);
		ins_spn_orderStatus.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions 0 to 4 map to all, NTP, PAI, SCC and FLR. Any other position keeps the
				// previous value.
				switch (position) {

				case 0:
					mOrderStatus = ORDER_ALL;
					break;
				case 1:
					mOrderStatus = ORDER_NTP;
					break;
				case 2:
					mOrderStatus = ORDER_PAI;
					break;
				case 3:
					mOrderStatus = ORDER_SCC;
					break;
				case 4:
					mOrderStatus = ORDER_FLR;
					break;
				default:
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ins_spn_searchDate = (InsSpinner) findViewById(R.id.ins_spn_searchDate);
		ins_spn_searchDate
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (position >= 0 && position <= 3) {
							msearchDate = OrderListSearchActivity
									.getStartDate(position);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		ins_spn_searchDate.setSelected(2);

		Button btn_ensure = (Button) findViewById(R.id.btn_ensure);
		btn_ensure.setText("搜索");
		btn_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("orderStatus", mOrderStatus);
				data.putExtra("searchDate", msearchDate);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	// 初始化信息
	private void initData() {
		setHeaderInfo(this);
	}

	/**
	 * Reads "zone_id" from preferences on the first call and caches it, with an empty string if it
	 * is absent. getName does the same with "full_name".
	 */
	public String getZoneId() {
		if (null == mZoneId) {
			mZoneId = getAEPSharedPreferences().getString("zone_id",
					"");
		}
		return mZoneId;
	}

	public String getName() {
		if (null == mName) {
			mName = getAEPSharedPreferences().getString("full_name",
					"");
		}
		return mName;
	}

	/**
	 * Positions 0, 1, 2 and 3 move today back by 2 days, 6 days, 1 month and 1 year, and format
	 * the result as yyyy-MM-dd. Any other position returns null. For example, on the 10th,
	 * position 1 gives the 4th. Calendar is lenient by default, so on March 1 position 0 sets DATE
	 * to -1, which becomes February 27 in a non-leap year.
	 */
	public static String getStartDate(int pos) {
		Date today = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = null;
		if (pos == 0) {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 2);
			startDate = dateFormat
					.format(new Date(calendar.getTimeInMillis()));
		} else if (pos == 1) {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);
			startDate = dateFormat
					.format(new Date(calendar.getTimeInMillis()));
		} else if (pos == 2) {
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			startDate = dateFormat
					.format(new Date(calendar.getTimeInMillis()));
		} else if (pos == 3) {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
			startDate = dateFormat
					.format(new Date(calendar.getTimeInMillis()));
		}
		return startDate;
	}
}
