/*
 * Stand-in for the WeChat open SDK's IWXAPI: the link to the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
