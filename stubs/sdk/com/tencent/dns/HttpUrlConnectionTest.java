/*
 * Stand-in for the Tencent HTTPDNS library's HttpUrlConnectionTest (com.tencent.dns), written for
 * this app's DNS test screens: a GET through HttpURLConnection, with the original host name sent
 * in the Host header when the url names an IP.
 */
package com.tencent.dns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlConnectionTest {

    /** Returns the response body, or the error when the request fails. */
    public static String testUrl(String url, String host) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (host != null) {
                conn.setRequestProperty("Host", host);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
