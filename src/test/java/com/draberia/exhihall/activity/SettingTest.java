package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.zhanye.quoteInput.QuoteWizardCase;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTest {

    @Test
    public void choosingAnotherServerChangesAppServer() {
        LoginActivity login = (LoginActivity) host.start(new Intent(app, LoginActivity.class));
        View copyright = login.findViewById(R.id.liner_copy);
        for (int i = 0; i < 5; i++) {
            copyright.performClick();
        }
        SettingActivity setting = host.waitFor(SettingActivity.class, 5000);
        assertTrue(QuoteWizardCase.texts((View) setting.findViewById(R.id.spb_recv_msg).getParent()).contains("接收消息"));
        InsLabel hostLabel = (InsLabel) setting.findViewById(R.id.ins_label_host);
        // The host label starts at the server's /msm address, the app server these tests run
        // against.
        assertEquals(server.url("/msm"), hostLabel.getValue());

        hostLabel.performClick();
        // Item 1 is R.string.host_2; the choice is stored in ZZBConfig under app_server and shown
        // on the label right away.
        shadowOf(latestAlert()).clickOnItem(1);
        ZZBConfig config = ZZBConfig.getInstance(app);
        assertEquals(app.getString(R.string.host_2), config.get("app_server"));
        assertEquals(app.getString(R.string.host_2), hostLabel.getValue());

        // the last item lets the user type the server
        hostLabel.performClick();
        // Item 4 opens an entry dialog whose view is an EditText; the main looper is idled after
        // confirming so the typed URL is saved before it is read.
        shadowOf(latestAlert()).clickOnItem(4);
        ((EditText) shadowOf(latestAlert()).getView()).setText(server.url("/msm"));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url("/msm"), config.get("app_server"));
        hostLabel.performClick();
        // Reopening the list shows the typed entry, item 4, as checked.
        assertEquals(4, latestAlert().getListView().getCheckedItemPosition());
    }

    @Test
    public void exchangeServerKeepsEditedUrls() {
        InsuranceHomeActivity home = login();
        home.findViewById(R.id.btn_exchange_server).performClick();
        ExchangeServerActivity exchange = host.waitFor(ExchangeServerActivity.class, 5000);
        InsEditText zzb = (InsEditText) exchange.findViewById(R.id.ins_label_zzb);
        InsEditText web = (InsEditText) exchange.findViewById(R.id.ins_label_web_server);
        assertEquals(server.url("/msm"), zzb.getValue());
        assertEquals(server.url("/web/"), web.getValue());

        // Both URLs are edited to /uat paths; ensure must return to the very same home instance,
        // after which ZZBConfig gives the zzb URL through getZZBServer() and the web URL under
        // web_server.
        zzb.setValue(server.url("/uat/msm"));
        web.setValue(server.url("/uat/web/"));
        exchange.findViewById(R.id.btn_ensure).performClick();
        assertSame(home, host.waitFor(InsuranceHomeActivity.class, 5000));
        ZZBConfig config = ZZBConfig.getInstance(app);
        assertEquals(server.url("/uat/msm"), config.getZZBServer());
        assertEquals(server.url("/uat/web/"), config.get("web_server"));
    }
}
