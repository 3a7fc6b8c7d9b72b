/*
 * Keeps device and app identity values in static fields and packs them into a RequestParams with
 * two entries, MSM_DEVICE and MSM_APP. init copies the app values from an IAppInfo and takes the
 * screen size from an Activity, while the setters can replace any single value at any time.
 * getRequestParams reads the fields when it is called, so a value set after init shows up in every
 * later request. If init has never run, the app entry carries fixed literal values instead.
 */
package com.draberia.base;

import android.app.Activity;

import com.draberia.async.RequestParams;

/**
 * Summary: 请求参数封装类
 * <p/>
 */
public class RequestParamBuilder {

    public final static String POST_KEY_HEADER = "MSM_HEADER";

    public final static String HEADER_CMD_MODULE = "CmdModule";
    public final static String HEADER_CMD_TYPE = "CmdType";
    public final static String HEADER_CMD_ID = "CmdId";
    public final static String HEADER_CMD_VER = "CmdVer";
    public final static String HEADER_TOKEN = "Token";

    public final static String POST_KEY_PARAM = "MSM_PARAM";

    //*******************设备信息*****************
    public final static String POST_KEY_DEVICE = "MSM_DEVICE";

    /**
     * Field names used inside the MSM_DEVICE entry; the last three take values only from the
     * matching setters.
     */
    public final static String DEVICE_OS_NAME = "OSName";
    public final static String DEVICE_OS_VERSION = "OSVersion";
    public final static String DEVICE_OS_MODEL = "Model";
    public final static String DEVICE_OS_SCREEN_SIZE = "ScreenSize";
    public final static String DEVICE_UUID = "DEVICE_UUID";
    public final static String DEVICE_USRE = "DEVICE_USER";
    public final static String DEVICE_IMEI = "DEVICE_IMEI";

    //*********************应用信息*****************
    public final static String POST_KEY_APP = "MSM_APP";

    /**
     * Field names used inside the MSM_APP entry.
     */
    public final static String APP_APP_ID = "AppId";
    public final static String APP_VERSION_CODE = "VersionCode";
    public final static String APP_VERSION_NAME = "VersionName";
    public final static String APP_MSM_VCODE = "MSMVCode";
    public final static String APP_MSM_VNAME = "MSMVName";
    public final static String APP_APP_SERVER = "AppServer";

    /**
     * Set only by init; getRequestParams checks it to choose between the cached app fields and the
     * fixed fallback values.
     */
    private static IAppInfo mIAppInfo;
    //*******************设备信息***********************************
    private static String mUUID, mUser, mIMEI, mScreenSize;
    //*******************app信息***********************************
    private static String mAppId, mVersionCode, mVersionName, mMSMVCode, mMSMVName, mAppServer;

    /**
     * All state and methods are static, so no instance is ever needed.
     */
    private RequestParamBuilder() {

    }

    /**
     * init also writes mScreenSize, so a value set here before init is replaced.
     */
    public static void setmScreenSize(String scrSize) {
        mScreenSize = scrSize;
    }

    /**
     * appInfo must not be null, because its getters are called right away. Its values are copied
     * once, so later changes inside appInfo are not seen unless init runs again.
     */
    public static void init(Activity activity, IAppInfo appInfo) {

        RequestParamBuilder.mIAppInfo = appInfo;
        mAppId = RequestParamBuilder.mIAppInfo.getAppId();
        mVersionCode = RequestParamBuilder.mIAppInfo.getVersionCode();
        mVersionName = RequestParamBuilder.mIAppInfo.getVersionName();
        mMSMVCode = RequestParamBuilder.mIAppInfo.getMSMVCode();
        mMSMVName = RequestParamBuilder.mIAppInfo.getMSMVName();
        mAppServer = RequestParamBuilder.mIAppInfo.getAppServer();


        mScreenSize = DeviceInfo.getScreenSize(activity);

    }

    public static String getmUUID() {
        return mUUID;
    }

    public static void setmUUID(String mUUID) {
        RequestParamBuilder.mUUID = mUUID;
    }

    public static String getmUser() {
        return mUser;
    }

    public static void setmUser(String mUser) {
        RequestParamBuilder.mUser = mUser;
    }

    public static String getmIMEI() {
        return mIMEI;
    }

    public static void setmIMEI(String mIMEI) {
        RequestParamBuilder.mIMEI = mIMEI;
    }


    /**
     * Each call builds a new RequestParams. Each entry's value is what
     * ParamLine.getNameValuePairValue makes from the pairs added under that entry's key.
     */
    public static RequestParams getRequestParams(Activity activity) {
        if (null == mIAppInfo) {
        }
        RequestParams requestParams = new RequestParams();

        // device
        ParamLine pl = new ParamLine(POST_KEY_DEVICE);
        pl.putExtraParam(DEVICE_OS_NAME, DeviceInfo.getOSName());
        pl.putExtraParam(DEVICE_OS_VERSION, DeviceInfo.getSDKVersion());
        // Brand and model are joined by one space, so brand "A" and model "B" give "A B".
        pl.putExtraParam(DEVICE_OS_MODEL, DeviceInfo.getBrand() + " " + DeviceInfo.getModel());
        pl.putExtraParam(DEVICE_OS_SCREEN_SIZE, mScreenSize);
        pl.putExtraParam(DEVICE_UUID, mUUID);
        pl.putExtraParam(DEVICE_USRE, mUser);
        pl.putExtraParam(DEVICE_IMEI, mIMEI);

        requestParams.put(pl.getKey(), pl.getNameValuePairValue());

        // app
        ParamLine pl2 = new ParamLine(POST_KEY_APP);
        // The test looks at mIAppInfo rather than at each field, so after init a setter that
        // clears a field sends that empty value and not the fallback.
        if (null != mIAppInfo) {

            pl2.putExtraParam(APP_APP_ID, mAppId);
            pl2.putExtraParam(APP_VERSION_CODE, mVersionCode);
            pl2.putExtraParam(APP_VERSION_NAME, mVersionName);
            pl2.putExtraParam(APP_MSM_VCODE, mMSMVCode);
            pl2.putExtraParam(APP_MSM_VNAME, mMSMVName);
            pl2.putExtraParam(APP_APP_SERVER, mAppServer);

        } else {
            // Used only when init was never called.
            pl2.putExtraParam(APP_APP_ID, "fhbx");
            pl2.putExtraParam(APP_VERSION_CODE, "3");
            pl2.putExtraParam(APP_VERSION_NAME, "v0.03");
            pl2.putExtraParam(APP_MSM_VCODE, "3");
            pl2.putExtraParam(APP_MSM_VNAME, "v0.03");
            pl2.putExtraParam(APP_APP_SERVER, "100");
        }

        requestParams.put(pl2.getKey(), pl2.getNameValuePairValue());

        return requestParams;
    }

    public static RequestParams getRequestParams() {
        // The cast picks the Activity overload instead of calling this method again.
        return getRequestParams((Activity) null);
    }

    public static String getmAppId() {
        return mAppId;
    }

    /**
     * Like the other app setters, this value is overwritten the next time init runs.
     */
    public static void setmAppId(String mAppId) {
        RequestParamBuilder.mAppId = mAppId;
    }

    public static String getmVersionCode() {
        return mVersionCode;
    }

    public static void setmVersionCode(String mVersionCode) {
        RequestParamBuilder.mVersionCode = mVersionCode;
    }

    public static String getmVersionName() {
        return mVersionName;
    }

    public static void setmVersionName(String mVersionName) {
        RequestParamBuilder.mVersionName = mVersionName;
    }

    public static String getmMSMVCode() {
        return mMSMVCode;
    }

    public static void setmMSMVCode(String mMSMVCode) {
        RequestParamBuilder.mMSMVCode = mMSMVCode;
    }

    public static String getmMSMVName() {
        return mMSMVName;
    }

    public static void setmMSMVName(String mMSMVName) {
        RequestParamBuilder.mMSMVName = mMSMVName;
    }

    public static String getmAppServer() {
        return mAppServer;
    }

    public static void setmAppServer(String mAppServer) {
        RequestParamBuilder.mAppServer = mAppServer;
    }

    public static String getmScreenSize() {
        return mScreenSize;
    }

}
