/*
 * Stand-in for the Baidu push SDK's PushSettings. Plain: the stand-in service has no debug log to
 * switch.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    public static void enableDebugMode(Context context, boolean debugEnabled) {
    }
}
