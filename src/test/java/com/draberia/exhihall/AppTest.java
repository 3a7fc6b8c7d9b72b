package com.draberia.exhihall;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.altalix.zzb.ZZBConfig;
import com.draberia.exhihall.activity.InsuranceHomeActivity;
import com.draberia.exhihall.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.android.AppCenter;
import standin.android.AppHost;
import standin.android.StandInMediaStore;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app on a phone: the back-end stand-in on a free loopback port with the app's server
 * setting pointed at it, the companion sign-in app installed, and the host that runs the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected StandInServer server;
    protected AppCenter appCenter;
    protected AppHost host;

    /** The app's singletons that hold the Application or its files: each test has a new one. */
    private static final String[][] SINGLETONS = {
            {"com.altalix.zzb.ZZBConfig", "mZZBConfig"},
            {"com.draberia.aep.util.DicUtils", "helper"},
            {"com.draberia.aep.db.RegionDBHelper", "db"},
            {"com.draberia.aep.db.RegionDBHelper", "databaseHelper"},
            {"com.draberia.aep.db.InsInsureConfigDbHelper", "db"},
            {"com.draberia.exhihall.payment.bestpay.PayATMRequest", "instance"},
            {"com.altalix.imgmgr.util.ImageManager2", "sInstance"},
            {"com.altalix.imgmgr.request.CosImageRequest", "instance"},
            {"com.altalix.imgmgr.request.ImageRequest", "gImageRequest"},
            {"com.altalix.insforms.view.InsFormsEventCenter", "gCenter"},
            {"com.draberia.aep.request.ProviderRequest", "gProviderRequest"},
            {"com.draberia.aep.request.QuoteRequest", "gInstance"},
            {"com.draberia.aep.request.MultiQuoteRequest", "gMultiQuoteRequest"},
            {"com.draberia.aep.request.ImageRquest", "gImageRquest"},
            {"com.draberia.exhihall.activity.JumpToActivity", "mQueryResultDialog"}};

    @Before
    public void startApp() throws Exception {
        // Clearing these fields makes each getInstance build a new object for this test's
        // Application; it has to happen before ZZBConfig.getInstance below, or that call would
        // return the previous test's instance.
        for (String[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
        }
        app = RuntimeEnvironment.getApplication();
        // Port 0 picks a free loopback port; the URLs below are built from it.
        server = new StandInServer().start(0);
        // Set before any screen starts, so every request the app sends reaches this server's /msm
        // path.
        ZZBConfig.getInstance(app).putToPreference("app_server", server.url("/msm"));
        // The cos.upload.url property points at the same server's /cos path.
        System.setProperty("cos.upload.url", server.url("/cos"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInMediaStore.install();
        host = new AppHost();
        // The host is created first because AppCenter.install takes it.
        appCenter = AppCenter.install(app, host);
    }

    @After
    public void stopApp() {
        // Screens are closed first, while the server still answers their requests.
        host.close();
        server.stop();
    }

    /** Logs in from the login screen as the agent the sign-in app holds; returns the home screen. */
    protected InsuranceHomeActivity login() {
        LoginActivity login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_login).performClick();
        // Fails unless the home screen appears within 20 seconds.
        return host.waitFor(InsuranceHomeActivity.class, 20000);
    }

    /** The message of the dialog on top, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, which also counts as no dialog.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        if (dialog instanceof AlertDialog) {
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            return message == null ? null : message.toString();
        }
        // Dialogs other than AlertDialog are read through their android.R.id.message text view, if
        // they have one.
        TextView text = (TextView) dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** A finger's tap at the view's top left, through its own touch handling. */
    protected static void tap(View view) {
        // Down and up share one timestamp at (5, 5) in the view's coordinates; dispatching them
        // runs the view's touch listeners, which performClick skips.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
