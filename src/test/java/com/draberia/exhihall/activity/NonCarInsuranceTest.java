/*
 * Opens the non-car insurance web page from the home screen after login. It checks that the URL is
 * built from the agent's stored token, office and eid, and that a PDF link is handed to a viewer
 * intent while the page stays loaded. It also checks that a load error replaces the page with the
 * app's own asset error page.
 */
package com.draberia.exhihall.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.altalix.zzb.ZZBConfig;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The non-car insurance page from the home screen. */
public class NonCarInsuranceTest extends AppTest {

    @Test
    public void nonCarPageOpensWithTheAgentsTokenAndHandsPdfsToAViewer() {
        login().findViewById(R.id.btn_non_instance).performClick();
        DiverseCarInsActivity page = host.waitFor(DiverseCarInsActivity.class, 5000);
        WebView web = (WebView) page.findViewById(R.id.wb_webview);
        ZZBConfig config = ZZBConfig.getInstance();
        String office = config.get("businessOffice");
        String url = web.getUrl();
        assertTrue(config.get("token").length() > 0 && office.length() > 0);
        // The query repeats the businessOffice value as bid.
        assertEquals(app.getString(R.string.host_3_bb) + "?token=" + config.get("token") + "&businessOffice="
                + office + "&eid=" + config.get("eid") + "&bid=" + office, url);

        // a policy's PDF link opens in the viewer; the page stays
        String pdf = url.substring(0, url.indexOf("index.html")) + "pdf/policy.pdf";
        web.getWebViewClient().shouldOverrideUrlLoading(web, pdf);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(pdf, viewer.getDataString());
        assertEquals(url, web.getUrl());

        // a page that fails to load shows the app's own error page
        web.getWebViewClient().onReceivedError(web, -6, "net::ERR_CONNECTION_REFUSED", url);
        host.step();
        assertEquals("file:///android_asset/404Error/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("重新加载"));
    }
}
