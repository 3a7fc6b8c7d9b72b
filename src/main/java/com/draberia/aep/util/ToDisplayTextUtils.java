/*
 * Joins the names of the drivers in a DriverPersonInfo into one string, each followed by two
 * spaces (e.g. "A  B  "). Entries without a name are skipped, and a null info or row list yields
 * "".
 */
package com.draberia.aep.util;

import com.draberia.aep.bean.DriverPersonInfo;

public class ToDisplayTextUtils
{
	public static String fromDriverPersonInfo(DriverPersonInfo driverInfo)
	{
		StringBuffer sb = new StringBuffer();
		if (driverInfo != null)
		{
			if (driverInfo.getRow() != null)
			{
				for (int i = 0; i < driverInfo.getRow().size(); i++)
				{
					DriverPersonInfo.OneDriver driver = (DriverPersonInfo.OneDriver) driverInfo.getRow().get(i);
					if (driver != null && driver.getPersonInfo() != null && driver.getPersonInfo().getPersonName() != null)
					{
						sb.append(driver.getPersonInfo().getPersonName());
						sb.append("  ");
					}
				}
			}
		}

		return sb.toString();
	}
}
