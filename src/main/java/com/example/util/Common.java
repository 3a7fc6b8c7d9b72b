/*
 * Static helpers that read a URL's host, turn HTML text into styled spans, ask the telephony
 * service for the SIM operator's name, and walk the network interfaces for a local IPv4 address.
 */
package com.example.util;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Helpers of the DNS test screens.
 */
public class Common {

    public static String getHostName(String url) {
        // Gives null when the text has no host part, e.g. a relative path such as "a/b".
        return Uri.parse(url).getHost();
    }

    public static Spanned getSpanned(String html) {
        return Html.fromHtml(html);
    }

    /**
     * Name of the SIM card's operator.
     */
    public static String getSPName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    /**
     * First IPv4 address of the device that is not a loopback one; null when there is none.
     */
    public static String getLocalIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces falls through to the null result below.
            e.printStackTrace();
        }
        return null;
    }
}
