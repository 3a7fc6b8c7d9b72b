/*
 * Stand-in for the Tencent HTTPDNS library's HttpClientTest (com.tencent.dns), written for this
 * app's DNS test screens: a GET through Apache HttpClient, with the original host name sent in the
 * Host header when the url names an IP.
 */
package com.tencent.dns;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientTest {

    /** Returns the response body, or the error when the request fails. */
    public static String testUrl(String url, String host) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(url);
            if (host != null) {
                get.setHeader("Host", host);
            }
            HttpResponse response = client.execute(get);
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            return e.toString();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
