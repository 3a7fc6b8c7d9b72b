/*
 * A compound view that shows three linked spinners for province, city and county/district, each
 * filled with FhRegion rows from RegionDBHelper. The code passed to getRegions acts as a parent
 * key: "0" gives the province list, a province code gives its cities, and a city code gives its
 * districts. Choosing a province reloads the cities and installs a city listener, and choosing a
 * city reloads the districts. setZoneid and setSelect preselect a stored address, and the two
 * getters read back the current names or codes.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.insforms.InsCompoment;
import com.draberia.aep.bean.FhRegion;
import com.draberia.aep.db.RegionDBHelper;
import com.draberia.aep.zhanye.R;

import java.util.List;

/**
 * 下拉列框省份联动
 */
public class SpinnerProvinceCity extends InsCompoment
{

	/**
	 * The spinners cascade: each lower spinner's list is loaded from the code of the item
	 * currently selected in the spinner above it.
	 */
	private Spinner sp_province, sp_city, sp_region;
	/**
	 * Holds the district list most recently loaded by setRegionAdapter, so setSelect can search it
	 * for a district code.
	 */
	List<FhRegion> regions;
	private RegionDBHelper regionDB;
	private Context mContext;
	private LinearLayout mParent;
	private List<FhRegion> cities;
	/**
	 * Set only by setZoneid; while it is non-null, every province change re-selects the city whose
	 * code equals it.
	 */
	private String zoneId;
	private TextView mLabel;
	/**
	 * One adapter is reused for every city reload; district adapters, by contrast, are rebuilt
	 * each time.
	 */
	ArrayAdapter<FhRegion> cityAdapter;

	/**
	 * Each callback receives the selected item's toString text, not its code.
	 */
	public interface SpinnerListner
	{
		void onSelectProvince(String province);

		void onSelectCity(String city);

		void onSelectRegion(String region);
	}

	private SpinnerListner mSpinnerListner;

	public SpinnerListner getmSpinnerListner()
	{
		return mSpinnerListner;
	}

	public void setmSpinnerListner(SpinnerListner mSpinnerListner)
	{
		this.mSpinnerListner = mSpinnerListner;
	}

	public SpinnerProvinceCity(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mParent = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.common_province_city, this);
		mLabel = (TextView) findViewById(R.id.tv_common_address);
		sp_province = (Spinner) mParent.findViewById(R.id.sp_common_province);
		sp_city = (Spinner) mParent.findViewById(R.id.sp_common_city);
		sp_region = (Spinner) mParent.findViewById(R.id.sp_common_region);
		regionDB = RegionDBHelper.getInstance();
		initWidget();
	}

	public void setVisible(int provinceVisible, int cityVisible,
			int regionVisible)
	{
		sp_province.setVisibility(provinceVisible);
		sp_city.setVisibility(cityVisible);
		sp_region.setVisibility(regionVisible);
	}

	public void setLabel(String title)
	{
		mLabel.setText(title);
	}

	/**
	 * The province is found through the parent code of the region returned for zoneId, and then
	 * the city is matched against zoneId itself.
	 */
	public void setZoneid(String zoneid)
	{
		this.zoneId = zoneid;
		List<FhRegion> provinces = regionDB.getRegions("0");
		FhRegion procince = regionDB.getProviceRegion(zoneId);
		setSelectProvince(provinces, procince);
		setSelectCity();
	}

	public SpinnerProvinceCity(Context context)
	{
		super(context);
		// mContext and the Spinners are assigned here before initWidget uses them.
		mContext = context;
		mParent = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.common_province_city, this);
		mLabel = (TextView) findViewById(R.id.tv_common_address);
		sp_province = (Spinner) mParent.findViewById(R.id.sp_common_province);
		sp_city = (Spinner) mParent.findViewById(R.id.sp_common_city);
		sp_region = (Spinner) mParent.findViewById(R.id.sp_common_region);
		regionDB = RegionDBHelper.getInstance();
		initWidget();
	}

	/**
	 * Builds the adapters top-down, because setCityAdapter and setRegionAdapter read the current
	 * selection of the spinner above.
	 */
	public void initWidget()
	{

		// 省绑定数据源
		List<FhRegion> provinces = regionDB.getRegions("0");
		ArrayAdapter<FhRegion> adapter1 = new ArrayAdapter<FhRegion>(mContext,
				android.R.layout.simple_spinner_item, provinces);
		sp_province.setAdapter(adapter1);
		adapter1.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

		// 市绑定
		setCityAdapter();
		// 县区绑定
		setRegionAdapter();

		setListener();
		// zoneId is still null when the constructors call this, so the preselection only runs if
		// initWidget is called again after setZoneid.
		if(zoneId!=null){
			FhRegion procince = regionDB.getProviceRegion(zoneId);
			setSelectProvince(provinces, procince);
			setSelectCity();
		}

	}

	private void setListener()
	{
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (mSpinnerListner != null)
				{
					mSpinnerListner.onSelectProvince(parent.getSelectedItem()
							.toString());
				}
				// 设置市绑定
				sp_city.setPrompt("请选择城市");

				// The city listener is attached only after a province selection fires, so city
				// changes reload districts only from then on.
				setCityAdapter();
				sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id)
					{
						if (mSpinnerListner != null)
						{
							mSpinnerListner.onSelectCity(parent
									.getSelectedItem().toString());
						}
						sp_region.setPrompt("请选择县区");
						// 设置县区绑定
						setRegionAdapter();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
				// The province change has just replaced the city list, so the city matching zoneId
				// must be looked up again in the new list.
				if (zoneId != null)
				{
					setSelectCity();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	/**
	 * Needs a province to be selected, because its code is read from the selected item.
	 */
	private void setCityAdapter()
	{
		// 设置市数据源
		cities = regionDB.getRegions(
				((FhRegion) sp_province.getSelectedItem()).getCode());
		if(cityAdapter==null){
			cityAdapter = new ArrayAdapter<FhRegion>(mContext,
					android.R.layout.simple_spinner_item, cities);
		}else{
			// Clearing and refilling keeps the spinner bound to the same adapter object across
			// province changes.
			cityAdapter.clear();
			cityAdapter.addAll(cities);
		}
		sp_city.setAdapter(cityAdapter);
		cityAdapter.notifyDataSetChanged();
		cityAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Needs a city to be selected; its code selects the districts shown.
	 */
	private void setRegionAdapter()
	{
		// 设置县区数据源
		regions = regionDB.getRegions(
				((FhRegion) sp_city.getSelectedItem()).getCode());
		ArrayAdapter<FhRegion> adapter3 = new ArrayAdapter<FhRegion>(mContext,
				android.R.layout.simple_spinner_item, regions);
		sp_region.setAdapter(adapter3);
		adapter3.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		adapter3.notifyDataSetChanged();

		// Every city change resets the district spinner to its first entry.
		sp_region.setSelection(0, true);
	}

	/**
	 * Matches the province whose code equals the given region's parent code; with a null region
	 * nothing changes.
	 */
	public void setSelectProvince(List<FhRegion> provinces, FhRegion province)
	{
		if (province != null)
		{
			for (int i = 0; i < provinces.size(); i++)
			{
				if (province.getParent_code()
						.equals(provinces.get(i).getCode()))
				{
					sp_province.setSelection(i, true);
					sp_province.setEnabled(true);
					break;

				}
			}
		}
	}

	/**
	 * The province listener is removed first, so setting the province does not trigger the
	 * automatic city reload and the city list is refreshed explicitly below. Each level is matched
	 * by exact code, and a level whose code is not found keeps its current selection.
	 */
	public void setSelect(String proCode, String cityCode, String regionCode)
	{
		// 暂停联动监听，依次直接设置省、市、县区
		sp_province.setOnItemSelectedListener(null);
		// The city listener is saved so it can be restored once all three levels are set.
		AdapterView.OnItemSelectedListener cityListener = sp_city
				.getOnItemSelectedListener();
		sp_city.setOnItemSelectedListener(null);

		// The province list is fetched again here, rather than read from the spinner's adapter,
		// and searched for proCode.
		List<FhRegion> provinces = regionDB.getRegions("0");
		for (int i = 0; i < provinces.size(); i++)
		{
			Log.w("SpinnerProCity", "@@##spinner province:" + cityCode + " "
					+ provinces.get(i).getCode());
			if (proCode.equals(provinces.get(i).getCode()))
			{
				sp_province.setSelection(i, true);
				break;
			}
		}
		Log.w("SpinnerProCity", "@@##spinner Procity:" + ((FhRegion) sp_province
				.getSelectedItem()).getRegion());

		// 设置市绑定
		setCityAdapter();
		// setCityAdapter has just replaced cities with the children of the chosen province, so
		// cityCode is searched among those.
		if (cities != null)
		{
			for (int i = 0; i < cities.size(); i++)
			{
				Log.w("SpinnerProCity", "@@##spinner cities:" + cityCode + " "
						+ cities.get(i).getCode());
				if (cityCode.equals(cities.get(i).getCode()))
				{
					sp_city.setSelection(i, true);
					break;
				}
			}
		}

		Log.w("SpinnerProCity", "@@##spinner city:" + ((FhRegion) sp_city
				.getSelectedItem()).getRegion());

		// 设置县区绑定
		setRegionAdapter();
		// regions now holds the children of the city selected above.
		for (int i = 0; i < regions.size(); i++)
		{
			Log.w("SpinnerProvCity", "@@##spinner regions:" + regionCode
					+ " - " + regions.get(i).getCode());
			if (regionCode.equals(regions.get(i).getCode()))
			{
				sp_region.setSelection(i);
				break;
			}
		}

		Log.w("SpinnerProCity", "@@##spinner city after region:" + ((FhRegion) sp_city
				.getSelectedItem()).getRegion());
		// 设置监听
		setListener();
		// setListener only adds a city listener when a province selection fires, so the listener
		// saved earlier is put back directly.
		sp_city.setOnItemSelectedListener(cityListener);
	}

	/**
	 * Needs zoneId to be non-null whenever cities is set, because zoneId is dereferenced on each
	 * comparison.
	 */
	public void setSelectCity(){
		if (cities != null)
		{
			for (int i = 0; i < cities.size(); i++)
			{
				if (zoneId.equals(cities.get(i).getCode()))
				{
					sp_city.setSelection(i, true);
					break;
				}
			}
		}
	}

	/**
	 * 获取页面选中的地区
	 * 
	 * @return String[] address =={"广东省","深圳市","福田区"}
	 */
	public String[] getSelectedAddress()
	{
		String province, city, region;
		province = sp_province.getSelectedItem().toString();
		city = sp_city.getSelectedItem().toString();
		// The district stays an empty string when the district spinner has no selected item.
		region=("");
		if (sp_region != null && sp_region.getSelectedItem() != null)
		{
			region = sp_region.getSelectedItem().toString();
		}
		String[] result = { province, city, region };
		return result;
	}

	/**
	 * 获取页面选中地区的区域码
	 *
	 */
	public String[] getSelectedAddressCode()
	{
		String province, city, region;
		// The province and city must both have a selection; only the district falls back to an
		// empty string.
		province = ((FhRegion) sp_province.getSelectedItem()).getCode()
				.toString();
		city = ((FhRegion) sp_city.getSelectedItem()).getCode().toString();
		region = ("");
		if (sp_region != null && sp_region.getSelectedItem() != null)
		{
			region = ((FhRegion) sp_region.getSelectedItem()).getCode()
					.toString();
		}
		String[] result = { province, city, region };
		return result;
	}

}
