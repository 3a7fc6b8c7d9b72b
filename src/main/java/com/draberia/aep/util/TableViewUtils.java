/*
 * Builds the read-only table sections (ModelTablePart) for a vehicle insurance order summary:
 * vehicle data, commercial cover, compulsory cover and vehicle tax, price totals, payment,
 * delivery, people, effective dates and other details. Each section starts with a "header" row
 * holding a "title" column. It then adds either two-column "s1" rows (name/value) or three-column
 * "insureTitle"/"insureItem" rows (name/value/price). Cover rows come from the InsureConfig item
 * list, which is split between the commercial and compulsory sections by item code. Price figures
 * are read from the insureData.quoteResult object of the enquiry JSON. Each section builder
 * catches any exception, prints the stack trace and returns null, so callers must expect a null
 * part.
 */
package com.draberia.aep.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.altalix.insforms.view.ModelTablePart;
import com.altalix.insforms.view.ModelTableRow;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.bean.VehicleModelInfo;
import com.draberia.aep.zhanye.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TableViewUtils
{
	/**
	 * Builds the header plus ten "s1" rows. All rows are created first and then added in r1..r10
	 * order, which fixes the display order. A null vehicle or a null model info throws inside the
	 * try, so the method returns null.
	 */
	public static ModelTablePart createCarInfoPart(VehicleInfo vehicle)
	{
		try
		{
			//车辆信息
			VehicleModelInfo model = vehicle.getVehicleModelInfo();
			ModelTablePart carPart = new ModelTablePart();
			{
				ModelTableRow carPart_title = new ModelTableRow("header");
				carPart_title.addCol("title", "车辆信息");
				carPart.setHeaderRow(carPart_title);

				ModelTableRow r1 = new ModelTableRow("s1");
				r1.addCol("name", "车牌号码");
				r1.addCol("value", vehicle.getPlateNumber());

				ModelTableRow r2 = new ModelTableRow("s1");
				r2.addCol("name", "品牌型号");
				// Tries three sources in turn: the license model code, then the model name, then
				// vehicle.getBrandCN(). A value that is null, empty or the literal "{}" counts as
				// missing. For example, a code of "{}" with an empty model name falls through to
				// the Chinese brand name.
				String brandName = model.getLicenseModelCode();
				if (brandName == null || brandName.length() == 0 || brandName.equals("{}"))
					brandName = model.getModelName();
				if (brandName == null || brandName.length() == 0 || brandName.equals("{}"))
					brandName = vehicle.getBrandCN();
				r2.addCol("value", brandName);

				ModelTableRow r3 = new ModelTableRow("s1");
				r3.addCol("name", "车辆配置");
				VehicleModelInfo vehicleModelInfo = vehicle.getVehicleModelInfo();
				String dis = vehicleModelInfo.getDisplacement();
				// Starts at 0 so that an unparseable model displacement (a parse exception, which
				// is only logged) triggers the vehicle-level fallback below.
				float displaceFloat = 0;
				try
				{
					displaceFloat = Float.parseFloat(dis);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// A parsed value of exactly 0 also falls back to vehicle.getDisplacement(). If
				// both sources fail, the row shows 0.0.
				if (displaceFloat == 0)
				{
					String displace = vehicle.getDisplacement();

					try
					{
						displaceFloat = Float.parseFloat(displace);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Divides the stored figure by 1000 for display. For example, "1598" parses to
				// 1598f and is shown as 1.598 followed by "L" and three spaces.
				r3.addCol("value", "排气量" + (displaceFloat / 1000.0f) + "L   "); //排气量

				ModelTableRow r4 = new ModelTableRow("s1");
				r4.addCol("name", "车主");
				// Without owner info the row still appears, but it has only its name column.
				if (vehicle.getOwnerInfo() != null)
				{
					r4.addCol("value", vehicle.getOwnerInfo().getPersonName());
				}

				ModelTableRow r5 = new ModelTableRow("s1");
				r5.addCol("name", "发动机号");
				r5.addCol("value", vehicle.getEngineNo());

				ModelTableRow r6 = new ModelTableRow("s1");
				r6.addCol("name", "车辆识别代码");
				r6.addCol("value", vehicle.getVin());

				ModelTableRow r7 = new ModelTableRow("s1");
				r7.addCol("name", "车辆初登日期");
				r7.addCol("value", vehicle.getFirstRegisterDate());

				ModelTableRow r8 = new ModelTableRow("s1");
				r8.addCol("name", "核定载人数");
				r8.addCol("value", vehicle.getRatedPassengerCapacity());

				ModelTableRow r9 = new ModelTableRow("s1");
				r9.addCol("name", "核定载质量");
				r9.addCol("value", vehicle.getTonnage());

				ModelTableRow r10 = new ModelTableRow("s1");
				r10.addCol("name", "整备质量");
				r10.addCol("value", vehicle.getWholeWeight());

				carPart.addRowData(r1);
				carPart.addRowData(r2);
				carPart.addRowData(r3);
				carPart.addRowData(r4);
				carPart.addRowData(r5);
				carPart.addRowData(r6);
				carPart.addRowData(r7);
				carPart.addRowData(r8);
				carPart.addRowData(r9);
				carPart.addRowData(r10);
			}
			return carPart;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while building the section discards the whole section rather than
			// returning a partial one.
			return null;
		}
	}

	//商业保险计划
	@SuppressLint("DefaultLocale")
	public static ModelTablePart createBusiInsurePart(JSONObject vehicleEnquiryObj, InsureConfig insureConfig)
	{
		try
		{
			ModelTablePart part = new ModelTablePart();
			{
				ModelTableRow part_title = new ModelTableRow("header");
				part_title.addCol("title", "商业保险计划");
				part.setHeaderRow(part_title);

				// With no InsureConfig, the part holds only the header and whatever totals
				// createBussPriceTotal adds.
				if (insureConfig != null)
				{
					ModelTableRow insure_title = new ModelTableRow("insureTitle");
					insure_title.addCol("name", "保险责任(主险)");
					insure_title.addCol("value", "保险金额/承保限额(元)");
					insure_title.addCol("price", "保费(元）");
					part.addRowData(insure_title);

					ArrayList<InsureConfig.EnsureItem> items = insureConfig.getInsureItems().getRow();
					for (int i = 0; i < items.size(); i++)
					{
						InsureConfig.EnsureItem item = items.get(i);
						// The first pass lists main cover only. It skips any code containing NCF
						// in any letter case, plus VehicleTax and VehicleCompulsoryIns. For
						// example, "ncfX" uppercases to "NCFX" and is left for the second pass,
						// and the last two codes go to createCompulsoryInsPart.
						if (item.getCode().toUpperCase().contains("NCF")
								|| item.getCode().equalsIgnoreCase("VehicleTax")//车船税
								|| item.getCode().equalsIgnoreCase("VehicleCompulsoryIns")) //交强险
						{
							continue;
						}

						// Only items whose translated result exists and has a maxpay get a row.
						// Items without a maxpay are left out of both passes.
						InsureConfig.EnsureItem retItem = InsureConfig.traslateMaxpayName(item);
						if (retItem != null && retItem.getMaxpay() != null)
						{
							ModelTableRow insureItem = new ModelTableRow("insureItem");
							insureItem.addCol("name", retItem.getName());
							insureItem.addCol("value", retItem.getMaxpay());
							insureItem.addCol("price", retItem.getPrice());
							part.addRowData(insureItem);
						}
					}

					// The add-on title row is always added once the config exists, even when no
					// NCF item follows it.
					ModelTableRow insureNCF_title = new ModelTableRow("insureTitle");
					insureNCF_title.addCol("name", "保险责任(附加险)");
					insureNCF_title.addCol("value", "保险金额/承保限额(元)");
					insureNCF_title.addCol("price", "保费(元）");
					part.addRowData(insureNCF_title);

					for (int i = 0; i < items.size(); i++)
					{
						InsureConfig.EnsureItem item = items.get(i);
						// The second pass walks the same list and picks only the NCF codes, so
						// each item appears in at most one of the two passes.
						if (item.getCode().toUpperCase().contains("NCF"))
						{
							InsureConfig.EnsureItem retItem = InsureConfig.traslateMaxpayName(item);
							if (retItem != null && retItem.getMaxpay() != null)
							{
								ModelTableRow insureItem = new ModelTableRow("insureItem");
								insureItem.addCol("name", retItem.getName());
								insureItem.addCol("value", retItem.getMaxpay());
								insureItem.addCol("price", retItem.getPrice());
								part.addRowData(insureItem);
							}
						}
					}
				}

				// Runs even when insureConfig is null, appending the subtotal rows to the end of
				// this same part.
				createBussPriceTotal(vehicleEnquiryObj, part);
			}
			return part;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	//商业保险计划合计
	public static void createBussPriceTotal(JSONObject vehicleEnquiryObj, ModelTablePart part)
	{
		JSONObject priceObj = null;
		try
		{
			priceObj = vehicleEnquiryObj.getJSONObject("insureData").getJSONObject("quoteResult");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (priceObj != null)
		{
			try
			{
				//商业险小计
				if (priceObj.has("bussPrice"))
				{
					// The subtotal is shown exactly as stored. Unlike createInsurePriceSumPart, it
					// is not passed through getFormatText.
					String syxTotalPrice = priceObj.getString("bussPrice");
					ModelTableRow insureItem = new ModelTableRow("insureItem");
					insureItem.addCol("name", "");
					insureItem.addCol("value", "商业险小计(元):");
					insureItem.addCol("price", syxTotalPrice);
					part.addRowData(insureItem);
				}
				//商业险不计免赔
				if (priceObj.has("avoidLossAddon"))
				{
					String avoidLossAddon = priceObj.getString("avoidLossAddon");

					int avoidLossInt = 0;
					try
					{
						// The value is parsed as a float and truncated toward zero. "123.9" gives
						// 123, while "0.5" or unparseable text gives 0, and the row is then
						// skipped.
						avoidLossInt = (int) Float.parseFloat(avoidLossAddon);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					if (avoidLossInt > 0)
					{
						ModelTableRow insureItem = new ModelTableRow("insureItem");
						insureItem.addCol("name", "");
						insureItem.addCol("value", "商业险不计免赔(元):");
						insureItem.addCol("price", "" + avoidLossInt);
						part.addRowData(insureItem);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//保费缴纳总计
	public static ModelTablePart createInsurePriceSumPart(JSONObject vehicleEnquiryObj)
	{
		try
		{
			ModelTablePart part = new ModelTablePart();
			{
				ModelTableRow part_title = new ModelTableRow("header");
				part_title.addCol("title", "保费缴纳总计");
				part.setHeaderRow(part_title);

				ModelTableRow insure_title = new ModelTableRow("insureTitle");
				insure_title.addCol("name", "商业险保费(元)");
				insure_title.addCol("value", "交强险保费(元)");
				insure_title.addCol("price", "车船税(元）");
				part.addRowData(insure_title);

				JSONObject priceObj = null;
				try
				{
					priceObj = vehicleEnquiryObj.getJSONObject("insureData").getJSONObject("quoteResult");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (priceObj != null)
				{
					try
					{
						// One "insureSum" row whose columns line up with the title row above:
						// commercial, compulsory, tax. A missing key leaves that column out, but
						// the row is still added.
						ModelTableRow insureItemPrice = new ModelTableRow("insureSum");
						if (priceObj.has("bussPrice"))
							insureItemPrice.addCol("name", getFormatText(priceObj.getString("bussPrice")));
						if (priceObj.has("trafficPrice"))
							insureItemPrice.addCol("value", getFormatText(priceObj.getString("trafficPrice")));
						if (priceObj.has("taxPrice"))
							insureItemPrice.addCol("price", getFormatText(priceObj.getString("taxPrice")));
						part.addRowData(insureItemPrice);

						// The total row has no name column, so its label sits in the value column.
						if (priceObj.has("totalPrice"))
						{
							String totalPrice = priceObj.getString("totalPrice");
							ModelTableRow totalPriceItem = new ModelTableRow("insureItem");
							totalPriceItem.addCol("value", "总计(元):");
							totalPriceItem.addCol("price", getFormatText(totalPrice));
							part.addRowData(totalPriceItem);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			return part;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces null, "{}" or exactly "0" with "--". Any other text, such as "0.00" or "1200.5", is
	 * returned unchanged.
	 */
	private static String getFormatText(String text)
	{
		if (text == null || text.equalsIgnoreCase("{}") || "0".equals(text))
		{
			return "--";
		}
		else
		{
			return text;
		}
	}

	/**
	 * Uses the same InsureConfig item list as createBusiInsurePart, keeping only the two codes
	 * that the commercial section skips.
	 */
	public static ModelTablePart createCompulsoryInsPart(InsureConfig insureConfig)
	{
		try
		{
			ModelTablePart part = new ModelTablePart();
			{
				ModelTableRow part_title = new ModelTableRow("header");
				part_title.addCol("title", "交强险与车船税");
				part.setHeaderRow(part_title);

				if (insureConfig != null)
				{
					ModelTableRow insure_title = new ModelTableRow("insureTitle");
					insure_title.addCol("name", "保险责任");
					insure_title.addCol("value", "保险金额/承保限额(元)");
					insure_title.addCol("price", "保费(元）");
					part.addRowData(insure_title);

					ArrayList<InsureConfig.EnsureItem> items = insureConfig.getInsureItems().getRow();
					for (int i = 0; i < items.size(); i++)
					{
						InsureConfig.EnsureItem item = items.get(i);
						InsureConfig.EnsureItem retItem = InsureConfig.traslateMaxpayName(item);
						// traslateMaxpayName runs for every item, but a row is added only when the
						// original code is VehicleTax or VehicleCompulsoryIns (any letter case)
						// and a maxpay is present.
						if (retItem != null && retItem.getMaxpay() != null && (item.getCode().equalsIgnoreCase("VehicleTax") || item.getCode().equalsIgnoreCase("VehicleCompulsoryIns")))
						{
							ModelTableRow insureItem = new ModelTableRow("insureItem");
							insureItem.addCol("name", retItem.getName());
							insureItem.addCol("value", retItem.getMaxpay());
							insureItem.addCol("price", retItem.getPrice());
							part.addRowData(insureItem);
						}
					}
				}
			}
			return part;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null paymentMethod throws inside the try, so the method returns null.
	 */
	public static ModelTablePart createPaymentInfoPart(PaymentMethod paymentMethod)
	{
		try
		{
			ModelTablePart part = new ModelTablePart();
			{
				ModelTableRow carPart_title = new ModelTableRow("header");
				carPart_title.addCol("title", "支付信息");
				part.setHeaderRow(carPart_title);

				ModelTableRow r1 = new ModelTableRow("s1");
				r1.addCol("name", "支付方式");
				r1.addCol("value", paymentMethod.getName());

				part.addRowData(r1);
			}
			return part;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Five "s1" rows, added in the fixed order r1..r5. A null deliverInfo makes the method return
	 * null.
	 */
	public static ModelTablePart createDeliverInfoPart(DeliverInfo deliverInfo)
	{
		try
		{
			ModelTablePart part = new ModelTablePart();
			{
				ModelTableRow carPart_title = new ModelTableRow("header");
				carPart_title.addCol("title", "配送信息");
				part.setHeaderRow(carPart_title);

				ModelTableRow r1 = new ModelTableRow("s1");
				r1.addCol("name", "收件人姓名");
				r1.addCol("value", deliverInfo.getPersonName());

				ModelTableRow r2 = new ModelTableRow("s1");
				r2.addCol("name", "收件人地址");
				r2.addCol("value", deliverInfo.getReceiveAddress());

				ModelTableRow r3 = new ModelTableRow("s1");
				r3.addCol("name", "手机号码");
				r3.addCol("value", deliverInfo.getReceiveMobile());

				ModelTableRow r4 = new ModelTableRow("s1");
				r4.addCol("name", "邮编");
				r4.addCol("value", deliverInfo.getReceivePostcode());

				ModelTableRow r5 = new ModelTableRow("s1");
				r5.addCol("name", "备注");
				r5.addCol("value", deliverInfo.getRemark());

				part.addRowData(r1);
				part.addRowData(r2);
				part.addRowData(r3);
				part.addRowData(r4);
				part.addRowData(r5);
			}
			return part;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds each row as soon as it is built. A null vehicleInfo makes the method return null, while
	 * a null businessOffice does not.
	 */
	public static ModelTablePart createOtherPart(VehicleInfo vehicleInfo, BusinessOffice businessOffice)
	{
		try
		{
			ModelTablePart part = new ModelTablePart();
			{
				ModelTableRow title = new ModelTableRow("header");
				title.addCol("title", "其它信息");
				part.setHeaderRow(title);

				ModelTableRow r0 = new ModelTableRow("s1");
				r0.addCol("name", "行驶区域");
				r0.addCol("value", vehicleInfo.getDrivingRegion());
				part.addRowData(r0);

				ModelTableRow r11 = new ModelTableRow("s1");
				r11.addCol("name", "指定驾驶人");
				r11.addCol("value", vehicleInfo.getDriverInfoList());
				part.addRowData(r11);

				ModelTableRow r1 = new ModelTableRow("s1");
				r1.addCol("name", "出单网点");
				// With no office, an empty value keeps the row visible instead of leaving out its
				// value column.
				if (businessOffice != null)
					r1.addCol("value", businessOffice.getName());
				else
					r1.addCol("value", "");
				part.addRowData(r1);
			}
			return part;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static ModelTablePart createInsEffectDatePart(InsureConfig insureConfig)
	{
		try
		{
			ModelTablePart part = new ModelTablePart();
			{
				ModelTableRow part_title = new ModelTableRow("header");
				part_title.addCol("title", "保险生效日期");
				part.setHeaderRow(part_title);

				if (insureConfig != null)
				{
					//商业险
					if (insureConfig.getBusinessInsEffectDate() != null)
					{
						String displyText = "自" + insureConfig.getBusinessInsEffectDate() + "零时起到" + insureConfig.getBusinessInsInvalidDate() + "二十四时止";
						ModelTableRow row = new ModelTableRow("s1");
						row.addCol("name", "商业险生效日期");
						row.addCol("value", displyText);
						part.addRowData(row);
					}

					//交强险
					if (insureConfig.getTrafficInsEffectDate() != null)
					{
						String displyText = "自" + insureConfig.getTrafficInsEffectDate() + "零时起到" + insureConfig.getTrafficInsInvalidDate() + "二十四时止";
						ModelTableRow row = new ModelTableRow("s1");
						row.addCol("name", "交强险生效日期");
						row.addCol("value", displyText);
						part.addRowData(row);
					}

				}

			}
			return part;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static ModelTablePart createInsuredPersonPart(InsuredPersonInfo insuredPerson)
	{
		// A null insured person returns null straight away, without building an empty section.
		if (insuredPerson == null)
			return null;

		// The person data lives in the bean's row, which is passed to the shared builder.
		return createPersonPart(insuredPerson.getRow(), "被保险人信息", "InsuredPerson");

	}

	public static ModelTablePart createApplicantInfoPart(AgentInfoBean.PersonInfo applicantInfo)
	{
		return createPersonPart(applicantInfo, "投保人信息", "ApplicantInfo");
	}

	public static ModelTablePart createBeneficiariyPersonPart(AgentInfoBean.PersonInfo beneficiariyPersonInfo)
	{
		return createPersonPart(beneficiariyPersonInfo, "索赔权益人信息", "BeneficiariyPersonInfo");
	}

	/**
	 * Shared by the insured person, applicant and beneficiary wrappers, which differ only in the
	 * title passed. It builds six "s1" rows in a fixed order.
	 */
	public static ModelTablePart createPersonPart(AgentInfoBean.PersonInfo personInfo, String title, String code)
	{
		try
		{
			ModelTablePart part = new ModelTablePart();
			{
				ModelTableRow carPart_title = new ModelTableRow("header");
				carPart_title.addCol("title", title);
				part.setHeaderRow(carPart_title);

				// When the credential is null, the certificate type and number rows keep only
				// their name columns.
				AgentInfoBean.Credential credential = personInfo.getCredential();

				ModelTableRow r1 = new ModelTableRow("s1");
				r1.addCol("name", "姓名");
				if (personInfo.getPersonName() != null)
					r1.addCol("value", personInfo.getPersonName());

				ModelTableRow r2 = new ModelTableRow("s1");
				r2.addCol("name", "性别");
				if (personInfo.getGenderName() != null)
					r2.addCol("value", personInfo.getGenderName());

				ModelTableRow r3 = new ModelTableRow("s1");
				r3.addCol("name", "证件类型");
				if (credential != null)
				{
					r3.addCol("value", credential.getCertTypeName());
				}

				ModelTableRow r4 = new ModelTableRow("s1");
				r4.addCol("name", "证件号码");
				if (credential != null)
				{
					r4.addCol("value", credential.getCertNumber());
				}

				ModelTableRow r5 = new ModelTableRow("s1");
				r5.addCol("name", "手机号码");
				String mobile = personInfo.getMobile();
				// Falls back to the telephone when the mobile is null or empty. The telephone may
				// itself be null.
				if (mobile == null || mobile.length() == 0)
				{
					mobile = personInfo.getTelephone();
				}
				r5.addCol("value", mobile);

				ModelTableRow r6 = new ModelTableRow("s1");
				r6.addCol("name", "Email");
				r6.addCol("value", personInfo.getEmail());

				part.addRowData(r1);
				part.addRowData(r2);
				part.addRowData(r3);
				part.addRowData(r4);
				part.addRowData(r5);
				part.addRowData(r6);
			}
			return part;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Maps a region code to its display text through two parallel string resources: the entry at
	 * an index in the value array pairs with the entry at the same index in the display array. For
	 * example, a regionId equal to driverValue[2] returns drivingRegion[2].
	 */
	public static String getRegion(Context ctx, String regionId)
	{
		if (regionId != null)
		{
			String[] driverValue = ctx.getResources().getStringArray(R.array.array_driverRegion_value); //对应的code 和值
			String[] drivingRegion = ctx.getResources().getStringArray(R.array.array_driverRegion); //取键值

			for (int i = 0; i < driverValue.length; i++)
			{
				if (regionId.equals(driverValue[i]))
				{
					return drivingRegion[i];
				}
			}
			// An unknown code, like a null one, gives an empty string.
			return "";
		}
		else
		{
			return "";
		}
	}
}
