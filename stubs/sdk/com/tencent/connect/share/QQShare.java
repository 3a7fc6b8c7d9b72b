/*
 * Stand-in for the Tencent QQ open SDK's QQShare: the keys of a QQ share's parameters.
 */
package com.tencent.connect.share;

public class QQShare {

    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
}
