/*
 * Stand-in for the Tencent HTTPDNS library (com.tencent.dns.Tencent), written for this app's DNS
 * test screens. It resolves through the machine's own resolver instead of the 114 DNS service.
 */
package com.tencent.dns;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Tencent {

    /** Returns the host's addresses, or null when it has none (an empty name has none). */
    public static InetAddress[] getHostByNameFrom114DNS(Context context, String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            return InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }
}
