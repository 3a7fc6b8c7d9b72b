/*
 * Stand-in for SystemBarTint's SystemBarTintManager. Plain: the status bar is not tinted.
 */
package com.readystatesoftware.systembartint;

import android.app.Activity;

public class SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
    }

    public void setStatusBarTintEnabled(boolean enabled) {
    }
}
