/*
 * The start command (see README), not a test: it runs the app as a phone would, under
 * Robolectric with the app's own Application and manifest. It starts the back-end stand-in on
 * the port the app's server setting names (with the app's package as the update it offers) and
 * the companion sign-in app, taps the launcher, and acts as the user: agrees to the licence,
 * waits out the splash, taps login and arrives at the home screen. A PNG of each screen that
 * comes up goes to target/screens.
 */
package standin;

import android.app.Activity;
import android.os.Environment;

import com.draberia.exhihall.R;
import com.draberia.exhihall.activity.InsuranceHomeActivity;
import com.draberia.exhihall.activity.LicenseAgreementActivity;
import com.draberia.exhihall.activity.LoginActivity;
import com.draberia.exhihall.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.android.AppCenter;
import standin.android.AppHost;
import standin.android.StandInMediaStore;
import standin.server.LoginCommands;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer().start(StandInServer.DEFAULT_PORT);
        try {
            System.setProperty("cos.upload.url", server.url("/cos"));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            StandInMediaStore.install();
            AppHost host = new AppHost().savingScreensTo(new File(System.getProperty("screens", "target/screens")));
            AppCenter.install(RuntimeEnvironment.getApplication(), host);
            // the update the config offers: the app's own package as this build made it
            server.part(LoginCommands.class).update = Files.readAllBytes(
                    Paths.get(RuntimeEnvironment.getApplication().getPackageResourcePath()));
            Activity licence = host.launch();
            if (licence instanceof LicenseAgreementActivity && !licence.isFinishing()) {
                licence.findViewById(R.id.agree_license_btn).performClick();
            }
            host.waitFor(SplashScreenActivity.class, 10000);
            LoginActivity login = host.waitFor(LoginActivity.class, 20000);
            login.findViewById(R.id.btn_login).performClick();
            host.waitFor(InsuranceHomeActivity.class, 20000);
            host.run(1000);
            System.out.println("home screen reached; screens in " + new File("target/screens").getAbsolutePath());
            host.close();
        } finally {
            server.stop();
        }
    }
}
