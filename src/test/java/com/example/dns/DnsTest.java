package com.example.dns;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.draberia.exhihall.AppTest;
import com.draberia.zzb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DnsTest extends AppTest {
    /**
     * Set on the first openTab call, so later calls in the same test skip launching the main
     * screen and repeating the tab checks.
     */
    private ShadowTabHost tabs;

    /** Starts the DNS launcher; Robolectric's TabActivity keeps the tabs' intents, the host opens them. */
    private Activity openTab(String tag) {
        if (tabs == null) {
            MainActivity main = (MainActivity) host.start(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName()));
            tabs = shadowOf(main.getTabHost());
            assertEquals("DNS测试", shadowOf(tabs.getSpecByTag("QUERYTEST")).getIndicatorLabel());
            assertEquals("耗时对比", shadowOf(tabs.getSpecByTag("COSTTEST")).getIndicatorLabel());
            assertEquals("QUERYTEST", tabs.getCurrentTabSpec().getTag());
        }
        // The tab's content intent goes to the host with no request code, so its activity is
        // pushed onto the host's back stack like one started from outside the app.
        return host.start(shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent());
    }

    @Test
    public void queryAndCostCompareResolveLocalhostAndFetchByIp() {
        server.route("/hello", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws Exception {
                exchange.send(200, "text/html", "hello");
            }
        });
        String url = "localhost:" + server.port() + "/hello";
        String fetched = "请求链接:http://127.0.0.1:" + server.port() + "/hello\n\nhello";
        QueryTestActivity query = (QueryTestActivity) openTab("QUERYTEST");
        ((TextView) query.findViewById(R.style.bj_textview_style)).setText(url);
        query.findViewById(R.style.conf_teigxt_name_style).performClick();
        waitForText((TextView) query.findViewById(R.style.edittext_input_style), "127.0.0.1\n");
        TextView html = (TextView) query.findViewById(R.style.charstyle_top);
        query.findViewById(R.style.form_row_style).performClick();
        waitForText(html, fetched);
        // The next wait only checks a prefix, so the old text would pass at once unless it is
        // cleared first.
        html.setText("");
        query.findViewById(R.style.history_item_text_view_style).performClick();
        waitForText(html, fetched);

        CostTestActivity cost = (CostTestActivity) openTab("COSTTEST");
        ((TextView) cost.findViewById(R.style.bj_textview_style)).setText(url);
        cost.findViewById(R.style.S1_TextAppearance).performClick();
        waitForText((TextView) cost.findViewById(R.style.bottom_bar_text),
                "URL:http://127.0.0.1:" + server.port() + "/hello\n");
        assertEquals("hello", ((TextView) cost.findViewById(R.style.charstyle_top)).getText().toString());
    }

    @Test
    public void emptyHostFieldFailsTheQuery() {
        QueryTestActivity query = (QueryTestActivity) openTab("QUERYTEST");
        query.findViewById(R.style.conf_teigxt_name_style).performClick();
        waitForText((TextView) query.findViewById(R.style.edittext_input_style), "查询失败");
        query.findViewById(R.style.form_row_style).performClick();
        waitForText((TextView) query.findViewById(R.style.charstyle_top), "请求失败：IP列表为空");
    }

    private void waitForText(final TextView view, final String text) {
        // Each failed check steps the main looper, so results posted by background threads arrive.
        // After 10000 ms of real time it throws AssertionError.
        host.until(text, 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return view.getText().toString().startsWith(text);
            }
        });
    }
}
