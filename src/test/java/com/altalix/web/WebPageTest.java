/*
 * Tests that the personal centre's Cordova page reaches the app's plugins and that the information
 * centre opens its web page. exec calls the bridge the way page script would, through the
 * _cordovaNative interface, and returns a callback id made of the service name and a counter. A
 * plugin's answer shows up as the last JavaScript evaluated on the WebView, which the tests search
 * for that id.
 */
package com.altalix.web;

import android.webkit.WebView;
import android.widget.TextView;

import com.altalix.zzb.ZZBConfig;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.R;
import com.draberia.exhihall.activity.InformationCenterActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre's page calls the app's plugins. */
public class WebPageTest extends AppTest {
    /**
     * Keeps callback ids distinct within a test, e.g. ZZbAppPlugin0, then ZZbAppPlugin1.
     */
    private int calls;

    /** Calls a plugin as the page's script does (cordova.exec) and returns the callback id. */
    private String exec(CordovaWebView web, String service, String action, JSONArray args) {
        String id = service + (calls++);
        ((CordovaWebView.ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative"))
                .exec(service, action, id, args.toString());
        // One host step lets the plugin run before the caller reads its effects.
        host.step();
        return id;
    }

    private CordovaWebView openPersonalCentre() {
        login().findViewById(R.id.ll_my_person).performClick();
        ZZBWebviewActivity page = host.waitFor(ZZBWebviewActivity.class, 5000);
        CordovaWebView web = (CordovaWebView) page.findViewById(R.id.cwv_webview);
        String url = page.getIntent().getStringExtra(ZZBWebviewActivity.EXTRA_INIT_URL);
        // The page is opened at the user-center page on the test server.
        assertEquals(server.url("/web/user-center.html"), url);
        // the page loads as a WebView loads it
        web.getWebViewClient().onPageStarted(web, url, null);
        web.getWebViewClient().onPageFinished(web, url);
        host.run(600);
        return web;
    }

    @Test
    public void personalCentrePageCallsAppAndRequestPlugins() throws Exception {
        CordovaWebView web = openPersonalCentre();
        ZZBWebviewActivity page = (ZZBWebviewActivity) host.top();
        assertEquals("个人中心", ((TextView) page.findViewById(R.id.tv_header_title)).getText().toString());

        exec(web, "ZZbAppPlugin", "setAppTitle", new JSONArray().put("我的资料"));
        exec(web, "ZZbAppPlugin", "showToast", new JSONArray().put("资料已更新"));
        // setAppTitle replaces the header title and showToast shows the given text.
        assertEquals("我的资料", ((TextView) page.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals("资料已更新", ShadowToast.getTextOfLatestToast());

        // The arguments are the URL, the request body and a third object; the answer must carry
        // the body's nickname back to the page.
        final String id = exec(web, "ZZbRequestPlugin", "execute", new JSONArray().put(server.url("/web/profile"))
                .put(new JSONObject().put("agentCode", "A001").put("nickname", "小王"))
                .put(new JSONObject().put("name", "个人中心")));
        final ShadowWebView shadow = shadowOf(web);
        host.until("the answer on the page", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // String.valueOf turns a not-yet-evaluated null into "null", so the poll returns
                // false instead of failing.
                return String.valueOf(shadow.getLastEvaluatedJavascript()).contains(id);
            }
        });
        assertTrue(shadow.getLastEvaluatedJavascript().contains("\"nickname\":\"小王\""));
    }

    @Test
    public void informationCentreOpensWithTheAgentsOffice() {
        login().findViewById(R.id.btn_info_center).performClick();
        InformationCenterActivity page = host.waitFor(InformationCenterActivity.class, 5000);
        String office = ZZBConfig.getInstance().get("businessOffice");
        assertTrue(office.length() > 0);
        // The page URL is the configured base URL with the office id from ZZBConfig as bid.
        assertEquals(app.getString(R.string.diverse_car_info_url) + "?bid=" + office,
                ((WebView) page.findViewById(R.id.wb_webview)).getUrl());
    }

    @Test
    public void unknownPluginActionAnswersAnError() {
        CordovaWebView web = openPersonalCentre();
        String id = exec(web, "ZZbAppPlugin", "openWallet", new JSONArray());
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        // An unknown action is answered through the callback with the id, false for success, and
        // an "Invalid action" message.
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"" + id + "\",false,"));
        assertTrue(answer, answer.contains("Invalid action"));
    }
}
