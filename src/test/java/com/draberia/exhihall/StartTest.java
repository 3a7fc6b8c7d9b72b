/*
 * Drives the app from its launcher entry across two launches. The first launch shows the licence
 * screen; agreeing moves on through the splash screen to login and must leave the "exit" flag true
 * in the package-named preferences. After the host is closed, a second launch goes to the splash
 * screen.
 */
package com.draberia.exhihall;

import android.app.Activity;

import com.draberia.exhihall.activity.LicenseAgreementActivity;
import com.draberia.exhihall.activity.LoginActivity;
import com.draberia.exhihall.activity.SplashScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsLicenceThenSplashThenLogin() {
        Activity first = host.launch();
        assertTrue(first instanceof LicenseAgreementActivity);
        assertFalse(first.isFinishing());

        first.findViewById(R.id.agree_license_btn).performClick();
        // The host waits up to 5 s for the splash screen, then up to 15 s more for login.
        host.waitFor(SplashScreenActivity.class, 5000);
        host.waitFor(LoginActivity.class, 15000);
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("exit", false));

        // once agreed, the launcher goes straight on to the splash
        host.close();
        host.launch();
        host.waitFor(SplashScreenActivity.class, 5000);
    }
}
