/*
 * Stand-in for Android's check of the intents given to startService/bindService (ContextImpl):
 * Robolectric refuses every implicit service intent, while Android refuses them only for apps
 * that target Android 5 (API 21) or later. The app targets 19, so its implicit service intents
 * (SyncPhotoInfoService, SyncPhotosService, PayEcoIntenService) start the service, as on a phone.
 */
package standin.android;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StandInContextImpl extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
