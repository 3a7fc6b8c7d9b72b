/*
 * Stand-in for Baidu Frontia's FrontiaApplication. Plain: the stand-in push service needs no
 * set-up at application start.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
