/*
 * Stand-in for the Tencent COS SDK's HttpHeader: the connection settings. The server itself comes
 * from the system property "cos.upload.url" (see CosHttp), so the host given here is not used.
 */
package com.tencent.cos.bean;

public class HttpHeader {

    private int timeOut;

    public void setHost(String host) {
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
