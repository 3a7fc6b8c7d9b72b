/*
 * Checks the login flow against the local server. With the sign-in app installed and signed in,
 * one click reaches a home screen configured from the server's answers. The other tests cover a
 * cancelled sign-in, a missing sign-in app, a config error, and a version the server refuses,
 * which ends in a download through the update screen. The helpers poll the host for a dialog's
 * message and scan the server's log of received requests by module and id.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altalix.zzb.ZZBConfig;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.R;
import com.draberia.update.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.android.AppCenter;
import standin.server.LoginCommands;
import standin.server.Msm;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void loginThroughSignInAppReachesHomeConfiguredFromServer() {
        // login() clicks through from the login screen, and assertConfiguredFromServer then checks
        // what the app stored from the server's answers.
        InsuranceHomeActivity home = login();
        assertConfiguredFromServer(home);
        // the header is one row
        View header = home.getFragmentManager().findFragmentById(R.id.fm_header_fragment).getView();
        // The header fragment's view must be one 48 dp row; at a density of 1.5 that is
        // Math.round(72.0) = 72 pixels.
        assertEquals(Math.round(48 * app.getResources().getDisplayMetrics().density), header.getHeight());
    }

    @Test
    public void signedOutLoginGoesThroughSignInScreen() {
        // With the sign-in app signed out and set to cancel, the first click must go to its
        // sign-in screen. The app's own login screen stays on top, and no config is requested.
        appCenter.signedIn = false;
        appCenter.cancelsSignIn = true;
        LoginActivity login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        assertFalse(login.findViewById(R.id.ck_savepwd).isShown());
        login.findViewById(R.id.btn_login).performClick();
        host.run(500);
        // The first intent handed to other apps targets the LoginActivity class inside the sign-in
        // app's package.
        assertEquals(AppCenter.PACKAGE + ".LoginActivity", host.toOtherApps.get(0).getComponent().getClassName());
        assertSame(login, host.top());
        assertFalse(received("DEPLOY/Config"));

        // Once the sign-in app stops cancelling, a second click on the same screen completes the
        // login.
        appCenter.cancelsSignIn = false;
        login.findViewById(R.id.btn_login).performClick();
        assertConfiguredFromServer(host.waitFor(InsuranceHomeActivity.class, 20000));
    }

    /**
     * Used by both successful logins. Every server URL the app keeps must point into the local
     * server's paths. The permission, eid, zone and name must match the sign-in app's values, and
     * the server must have bound a push channel for the agent's code.
     */
    private void assertConfiguredFromServer(InsuranceHomeActivity home) {
        ZZBConfig config = ZZBConfig.getInstance(app);
        assertEquals(server.url("/msm"), config.getZZBServer());
        assertEquals(server.url("/album/"), config.getAlbumServer());
        assertEquals(server.url("/atm"), config.get("atm_server"));
        assertEquals(server.url("/web/"), config.get("web_server"));
        assertEquals(server.url("/query"), config.get("query_server"));
        assertTrue(config.getAuthorition().hasPermission("MLD"));
        assertEquals(appCenter.eid, config.get("eid"));
        assertEquals(appCenter.orgCityId, home.getIntent().getStringExtra("zoneid"));
        assertEquals(appCenter.fullName, home.getIntent().getStringExtra("name"));
        // The name row joins the full name and the plate name; for example, "A" and "B" give "A
        // (所属B)".
        assertEquals(appCenter.fullName + " (所属" + appCenter.plateName + ")",
                ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        // The push channel may be bound after the home screen opens, so this polls for up to 5 s.
        host.until("push channel bound", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return server.part(LoginCommands.class).channels.containsKey(appCenter.code);
            }
        });
    }

    @Test
    public void withoutSignInAppLoginOnlyAsksToInstallIt() {
        // Removing the package from the shadow package manager leaves the app with no sign-in app
        // to call.
        shadowOf(app.getPackageManager()).removePackage(AppCenter.PACKAGE);
        LoginActivity login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_login).performClick();
        host.run(500);

        assertEquals("掌中保已全面升级，需更新才能继续使用！", dialogMessage());
        assertSame(login, host.top());
        // The received log must be empty, so the refusal happens before any request is made.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void configErrorShowsServerText() {
        // Only the next DEPLOY/Config request is answered with error 1001 and the text the dialog
        // must then show.
        server.answerNext("DEPLOY/Config", StandInServer.error(1001, "该机构尚未开通"));
        LoginActivity login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_login).performClick();
        waitForDialog("该机构尚未开通");

        host.run(300);
        assertSame(login, host.top());
        // The function list must not be fetched after a config error.
        assertFalse(received("ATM/GetFunctionAPI"));
    }

    @Test
    public void versionOutsideServerRangeMustUpdateAndDownloadsTheApp() {
        // Setting the server's minimum version code to 3469 puts the installed app outside the
        // accepted range, and the dialog text carries that number.
        server.part(LoginCommands.class).minVersionCode = 3469;
        LoginActivity login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_login).performClick();
        waitForDialog("版本:V3469 \n当前版本过低，请升级后使用");
        host.run(300);
        assertSame(login, host.top());
        assertFalse(received("ATM/GetFunctionAPI"));

        // the phone's SD card, with room for the download
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering 100000 total, free and available blocks for the external storage directory
        // gives the update screen room for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // the update screen is run here, not by the host, to see the installer intent it hands on
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url("/download/app.apk"), intent.getStringExtra("url"));
        // nothing at the download URL yet
        Robolectric.buildActivity(UpdateActivity.class, intent).setup();
        waitForDialog(app.getString(R.string.download_fail));

        // A fixed seed of 7 makes the 40000 random bytes the same on each run; the server then
        // serves them as the update.
        byte[] apk = new byte[40000];
        new Random(7).nextBytes(apk);
        server.part(LoginCommands.class).update = apk;
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        Intent installer;
        // The looper is idled in 50 ms steps, for up to 10 s of wall time, until the update screen
        // starts the installer intent.
        long end = System.currentTimeMillis() + 10000;
        while ((installer = shadowOf(update).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file behind the installer's data URI must hold all 40000 bytes.
        assertEquals(apk.length, new File(installer.getData().getPath()).length());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载进度100%", ((TextView) update.findViewById(R.id.result)).getText().toString());
        assertTrue(update.isFinishing());
    }

    /**
     * Polls for up to 10 s until the latest showing dialog carries exactly this message.
     */
    private void waitForDialog(final String message) {
        host.until("dialog " + message, 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return message.equals(dialogMessage());
            }
        });
    }

    /**
     * Compares "module/id" of each received request with the command, ignoring case. The log is
     * held by its monitor while it is scanned.
     */
    private boolean received(String command) {
        synchronized (server.received) {
            for (Msm request : server.received) {
                if (command.equalsIgnoreCase(request.module + "/" + request.id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
