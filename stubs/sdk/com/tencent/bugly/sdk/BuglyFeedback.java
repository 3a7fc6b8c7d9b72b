/*
 * Stand-in for the Tencent Bugly SDK's BuglyFeedback (crash and feedback reports). Plain: nothing
 * is collected or shown.
 */
package com.tencent.bugly.sdk;

import android.app.Activity;

public class BuglyFeedback {

    private static final BuglyFeedback INSTANCE = new BuglyFeedback();

    public static BuglyFeedback getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
    }
}
