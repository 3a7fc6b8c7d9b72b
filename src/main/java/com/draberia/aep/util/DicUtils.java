/*
 * Turns codes into display values. Certificate and gender codes become fixed labels, zone ids
 * become region names from a region database, company ids become icons and names, and city ids
 * become licence-plate prefixes read from an XML asset. A region lookup takes the zone's own
 * record and then its parent's, and joins the parent's name before its own. The database helper is
 * cached in a static field shared by every region lookup.
 */
package com.draberia.aep.util;

import android.content.Context;
import android.widget.Toast;

import com.draberia.aep.bean.FhRegion;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.db.RegionDBHelper;
import com.draberia.aep.zhanye.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DicUtils {

    /**
     * Set on the first region lookup and reused by all later ones.
     */
    protected static RegionDBHelper helper;

    public DicUtils() {

    }

    /**
     * get有效证件类型名称
     */
    public static String getCertNameBy(String certTpye) {
        // Null and unknown codes return "".
        if (certTpye != null ) {
            if(certTpye .equals("1")){//身份证
                return "身份证";
            }else if(certTpye .equals("2")){//户口本
                return "户口本";
            }else if(certTpye .equals("3")){//驾照
                return "驾照";
            }else if(certTpye .equals("4")){//军官证  /士兵证
                return "军官证 /士兵证";
            }else if(certTpye .equals("5")){//护照
                return "护照";
            }else if(certTpye .equals("6")){//澳回乡证/台胞证
                return "澳回乡证/台胞证";
            }else if(certTpye .equals("99")){//其他证件
                return "其他证件";
            }
        }
        return "" ;
    }
    
    
    /**
     * get被保人性别名称
     */
    public static String getGenderName(String gender) {
        // Codes 3 and 99 give the same unknown label. Null, empty and unknown codes return "".
        if (gender != null && gender.length() > 0) {
            if(gender.equals("1")){
                return "男";
            }else if(gender.equals("2")){
                return "女";
            }else if(gender.equals("99")){
                return "未知";
            }else if(gender.equals("3")){
                return "未知";
            }else if(gender.equals("4")){
                return "保密";
            }
        }
        return "";
    }
    
    
    /**
     * get联盟代码名称
     */
    public static String getAddressName(Context context, String zoneId) {
        // Returns null rather than "" when an input is missing or either region record is not
        // found.
        if (zoneId == null || context == null) {
            return null;
        }
        
        FhRegion cityInfo = getRegion(context, zoneId);//联盟Code
        
        if (cityInfo  == null) {
            return null;
        }
        
        // The name is the parent region followed by the zone's own region, with no separator.
        FhRegion provinceInfo = getRegion(context, cityInfo.getParent_code());//省份Code
        if(provinceInfo == null)
            return null;
        
        String pr = provinceInfo.getRegion();  //省份
        String c = cityInfo.getRegion();//市
        return pr + c;
    }
    
    
    /**
     * 根据id获取保险公司图标
     * @param companyId
     * @return
     */
    public static Integer getImageId(String companyId) {
        // A null or empty id, or an id whose resource id is 0, falls back to R.drawable.test.
        if (companyId == null || "".equals(companyId)) {
            return R.drawable.test;
        }
        
        Integer imageId = Integer.valueOf(InsuranceLocalImageIcon.getInsureceIconResId(companyId));
        if (imageId != null && imageId == 0) {
            return R.drawable.test;
        }
        return InsuranceLocalImageIcon.getInsureceIconResId(companyId);
    }
    
    /**
     * 根据id获取保险公司名称
     * @param companyId
     * @return
     */
    public static String getCompanyName(String companyId) {
        if (companyId == null || "".equals(companyId)) {
        	  // A null or empty id gives a fixed placeholder name instead of a lookup.
        	  return "保险公司名称";
        }
        return InsuranceLocalImageIcon.getInsureceName(companyId);
    }
    
    

    /**
     * 获取投保地的字典对象
     * @param context
     * @param zoneId
     * @return
     */
    public static InsureAddress getInsureAddress(Context context, String zoneId) {
        // Always returns an address object. When data is missing it comes back unfilled rather
        // than null.
        InsureAddress address = new InsureAddress();
        if (zoneId == null || context == null) {
            return address;
        }
        
        FhRegion unionInfo = getRegion(context, zoneId);//联盟Code
        
        if (unionInfo  == null) {
            return address;
        }
        
        // The parent record supplies the province code and name; the zone record supplies the city
        // code and name.
        FhRegion cityInfo = getRegion(context, unionInfo.getParent_code());//省份Code
        if(cityInfo == null) {
            return address;
        }
        
        String pr = cityInfo.getRegion();  //省份
        String c = unionInfo.getRegion();//市
        String ungionName = pr + c;
        
        address.setUngionName(ungionName);
        address.setCityCode(unionInfo.getCode());
        address.setCityName(c);
        address.setProvinceCode(cityInfo.getCode());
        address.setProvinceName(pr);

        return address;
    }
    
    /**
     * The first call stores the RegionDBHelper singleton in the static field.
     */
    private static FhRegion getRegion(Context context, String zoneid) {
        if (helper == null)
            helper = getHelper(context);
        return helper.getAddressInfoByZoneId(zoneid);
    }

    private static RegionDBHelper getHelper(Context context) {
        if (helper == null) {
            helper = RegionDBHelper.getInstance();
        }
        return helper;
    }
    
    /**
     * 获取车牌字头
     * @param context
     * @param cityId
     * @return
     */
    public static String getPlateNumHead(Context context, String cityId) {
        // The XML asset is parsed again on every call. An id absent from the map gives null, not
        // "".
        HashMap<String, String> carList = installCarHead(context);
        String headStr = "";
        if (carList != null) {
            headStr = carList.get(cityId);
            carList.clear();
        }
        return headStr;
    }

    private static HashMap<String, String> installCarHead(Context context) {
        HashMap<String, String> retMap = new HashMap<String, String>();
        try {
            InputStream inputStream = context.getAssets().open("car_license.xml");
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            if (doc == null) {
                Toast.makeText(context, "加载本地车牌字头字典错误", Toast.LENGTH_SHORT).show();
                retMap = null;
            } else {
                NodeList nodeList = doc.getDocumentElement()
                        .getElementsByTagName("item");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Each item element's trimmed code and short texts form one map entry; a
                    // repeated code keeps the later value.
                    Element ele = (Element) nodeList.item(i);
                    String code = ((Element) ele.getElementsByTagName("code")
                            .item(0)).getTextContent().trim();
                    String shortIme = ((Element) ele.getElementsByTagName(
                            "short").item(0)).getTextContent().trim();
                    retMap.put(code, shortIme);
                }
            }
        } catch (IOException e) {
            // On a missing asset or a parse error the map comes back empty, so every lookup yields
            // null.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return retMap;
    }
}
