/*
 * Stand-in for LeakCanary. Plain: no leak watching.
 */
package com.squareup.leakcanary;

import android.app.Application;

public class LeakCanary {

    public static void install(Application application) {
    }
}
