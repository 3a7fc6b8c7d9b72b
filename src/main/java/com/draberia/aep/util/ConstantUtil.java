/*
 * Shared constant values: a multi-quote key, two platform codes, and short flags telling which
 * kind of photo an upload refers to.
 */
package com.draberia.aep.util;

public class ConstantUtil {
    public final static String MULTIQUOTE_ID = "MULTI_QUOTE_ID";
    public final static String XIANG_PLATFORM = "1243100000";
    public final static String XIANG_A_PLATFORM = "1243000000";
    public final static short APPLICANTOR_PHOTO_FLAG = 2;//投保人照片标志
    public final static short INSURED_PHOTO_FLAG = 1;//被保人照片标志
    public final static short DRIVER_LICENSE_PHOTO_FLAG = 0;//行驶证照片标志
    public final static short CAROWNER_PHOTO_FLAG = 3;//车主照片标志
}
