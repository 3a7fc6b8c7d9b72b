/*
 * Resolves region records through a lazily fetched RegionDBHelper instance, builds a
 * province-plus-city string, and fills three cascading province, city and district spinners.
 * cityRegion and provinceRegion are shared state: getAddress sets them, and loadSpinner looks a
 * region up only when its field is still null. As a result, after getAddress, loadSpinner reuses
 * those cached regions and ignores its own zoneid.
 */
package com.draberia.aep.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.draberia.aep.bean.FhRegion;
import com.draberia.aep.db.RegionDBHelper;

public class BaseHelper {

	protected RegionDBHelper helper;
	protected FhRegion cityRegion;
	protected FhRegion provinceRegion;

	public RegionDBHelper getHelper() {
		if (helper == null)
			helper = RegionDBHelper.getInstance();
		return helper;
	}

	FhRegion getRegion(Activity context, String zoneid) {
		if (helper == null)
			helper = getHelper();
		// The region's parent code is what getAddress uses to reach the next level up.
		return helper.getAddressInfoByZoneId(zoneid);
	}

	/**
	 * 获取保险标的车ZoneId =880000: 北京市 北京市省市级 880100: 代表北京市市辖区 880101 东城区县级
	 * 
	 * 
	 * 如果没找到相关台账数据，返回为空
	 * */
	public String getAddress(Activity context, String zoneid) {
		String provinceNmae, cityName;
		String district = null;
		if (zoneid == null || context == null)
			return district;
		cityRegion = null;
		// The zone id resolves the city record; its parent code then resolves the province.
		cityRegion = getRegion(context, zoneid);

		if (cityRegion != null) {
			provinceRegion = null;
			provinceRegion = getRegion(context, cityRegion.getParent_code());
			if (provinceRegion != null) {
				provinceNmae = provinceRegion.getRegion();
				cityName = cityRegion.getRegion();
				// The names are joined with no separator; the result stays null if either lookup
				// fails.
				district = provinceNmae + cityName;
			}
		}
		return district;

	}

	public void loadSpinner(final Activity context, String zoneid,
			final Spinner sp_province, final Spinner sp_city,
			final Spinner sp_qu) {
		int province_default_id = 0;
		int city_default_id = 0;

		if (cityRegion == null) {
			cityRegion = getRegion(context, zoneid);
		}
		if (provinceRegion == null && cityRegion != null) {
			provinceRegion = getRegion(context, cityRegion.getParent_code());
		}

		if (cityRegion != null) {
			// The code must be a numeric string within int range, or parseInt throws.
			city_default_id = Integer.parseInt(String.valueOf(cityRegion
					.getCode()));
		}
		if (provinceRegion != null) {
			province_default_id = Integer.parseInt(String
					.valueOf(provinceRegion.getCode()));
		}

		sp_province.setPrompt("请选择省份");
		final SimpleCursorAdapter provinceAdapter = getSpinnerProvinceAdapter(
				context, province_default_id);

		// City entries are the province's children and district entries are the city's children;
		// missing regions leave both codes at 0.
		final SimpleCursorAdapter cityAdapter = getSpinnerAdapter(context,
				province_default_id);

		final SimpleCursorAdapter quAdapter = getSpinnerAdapter(context,
				city_default_id);

		if (provinceAdapter.getCount() > 0)
			sp_province.setAdapter(provinceAdapter);

		if (cityAdapter.getCount() > 0) {
			sp_city.setAdapter(cityAdapter);
			for (int i = 0; i < sp_city.getAdapter().getCount(); i++) {
				// Selects the city whose adapter item id equals the city code.
				if (sp_city.getItemIdAtPosition(i) == city_default_id) {
					sp_city.setSelection(i, true);
					break;
				}
			}
		}

		if (quAdapter != null && quAdapter.getCount() > 0) {
			sp_qu.setAdapter(quAdapter);
		} else {
			// With no district rows the spinner is disabled instead of left empty.
			sp_qu.setEnabled(false);
		}

		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				sp_city.setPrompt("请选择城市");
				// The city listener is installed only after the first province selection; it
				// reloads districts using the picked city's row id as the parent code.
				sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						sp_qu.setPrompt("请选择县区");
						if (getSpinnerAdapter(context, id) != null)
							sp_qu.setAdapter(getSpinnerAdapter(context, id));

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private SimpleCursorAdapter getSpinnerAdapter(Activity context, long code) {
		RegionDBHelper helper = getHelper();
		SimpleCursorAdapter adapter = helper.getListByParentCode(context,
				String.valueOf(code));
		return adapter;
	}

	private SimpleCursorAdapter getSpinnerProvinceAdapter(Activity context,
			long code) {
		RegionDBHelper helper = getHelper();
		SimpleCursorAdapter adapter = helper.getProvinceListByParentCode(
				context, String.valueOf(code));
		return adapter;
	}

}
