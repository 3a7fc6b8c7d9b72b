/*
 * Stand-in for the WeChat open SDK's WXTextObject: a text to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
