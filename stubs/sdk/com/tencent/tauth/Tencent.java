/*
 * Stand-in for the Tencent QQ open SDK's Tencent (QQ sign-in and share). Plain: no QQ client is
 * there, so a share ends in the listener's onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
    }
}
