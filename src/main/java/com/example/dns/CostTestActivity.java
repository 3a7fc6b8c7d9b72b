/*
 * Times a page request made through either the system resolver or 114DNS. A click builds a
 * TestEntity holding the URL, host and start time and posts it to a background HandlerThread,
 * tagged with the chosen resolver. That thread times the lookup, swaps the host in the URL for the
 * first resolved IP and fetches the page. It then sends the same entity to a main-thread handler,
 * which prints the timings and renders the page text. Both buttons stay disabled from the click
 * until the result arrives, so only one test runs at a time.
 */
package com.example.dns;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draberia.zzb.R;
import com.example.util.Common;
import com.tencent.dns.HttpUrlConnectionTest;
import com.tencent.dns.Tencent;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class CostTestActivity extends Activity {
    private TextView ldnsTestResult = null;
    private TextView dns114TestResult = null;
    private TextView htmlViewer = null;
    private EditText hostInput = null;
    private Button ldnsButton = null;
    private Button dns114Button = null;

    /**
     * Created with the activity; it must be started in onCreate before its looper is used.
     */
    private HandlerThread httpRequestThread = new HandlerThread("httpRequest");
    private Handler httpRequestHandler;
    /**
     * Used inside the worker's handleMessage. It is assigned before any click can post work,
     * because the listeners are attached only at the end of onCreate.
     */
    private Handler mainHandler;

    /**
     * Message codes set by the click listener; both handlers switch on them to choose the resolver
     * and the result view.
     */
    private final int TEST_VIA_LDNS = 0;
    private final int TEST_VIA_114DNS = 1;

    /**
     * Written by the click listener and normalized by urlAppendSuffix before it is copied into a
     * TestEntity.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.altalix.album.R.layout.activity_album);
        ldnsTestResult = (TextView) findViewById(R.style.bottom_bar_item_style);
        dns114TestResult = (TextView) findViewById(R.style.bottom_bar_text);
        htmlViewer = (TextView) findViewById(com.altalix.album.R.style.charstyle_top);
        hostInput = (EditText) findViewById(R.style.bj_textview_style);
        // Must run before getLooper below; on a thread that has not started, getLooper returns
        // null.
        httpRequestThread.start();

        httpRequestHandler = new Handler(httpRequestThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TestEntity te = (TestEntity) msg.obj;
                InetAddress[] address = null;
                // The reply copies what and obj, so the main handler gets the same entity and
                // knows which result view to fill.
                Message m = mainHandler.obtainMessage();
                m.obj = msg.obj;
                m.what = msg.what;

                //开始解析地址
                te.rslStartTime = System.currentTimeMillis();
                switch (msg.what) {
                    case TEST_VIA_LDNS:
                        try {
                            // An UnknownHostException leaves address null, so the request below
                            // falls back to the hostname.
                            address = InetAddress.getAllByName(te.host);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TEST_VIA_114DNS:
                        address = Tencent.getHostByNameFrom114DNS(CostTestActivity.this, te.host);
                        break;
                }
                te.rslEndTime = System.currentTimeMillis();

                //如果对host进行了解析，且解析的结果可用，则将url中域名替换成IP
                if (address != null && address.length > 0) {
                    te.url = te.url.replace(te.host, address[0].getHostAddress());
                    te.resultVaule = HttpUrlConnectionTest.testUrl(te.url, te.host);
                }
                //如果未对host进行解析，或解析结果不可用，则url还是使用域名，用HttpUrlConnection请求
                else {
                    te.resultVaule = HttpUrlConnectionTest.testUrl(te.url, null);
                }

                // Taken after the request, so getDuration covers the lookup plus the fetch.
                // Example: start 1000, lookup 1005 to 1045, end 1300 gives a lookup time of 40 and
                // a total of 300 ms.
                te.endTime = System.currentTimeMillis();
                m.sendToTarget();
            }
        };

        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Re-enables the buttons that the click listener disabled.
                dns114Button.setClickable(true);
                ldnsButton.setClickable(true);
                TestEntity te = (TestEntity) msg.obj;
                String result = "URL:" + te.url + "\n";
                result += "开始时间:" + te.startTime + "\n";//程序逻辑触发的时间
                result += "  >>开始解析时间:" + te.rslStartTime + "\n";//开始使用选定的DNS方式进行解析的时间
                result += "  >>解析结束时间:" + te.rslEndTime + "\n";
                result += "  >>解析耗时:" + te.getResolveDuration() + "\n";
                result += "结束时间:" + te.endTime + "\n";
                result += "总耗时:" + te.getDuration() + " 毫秒";
                switch (msg.what) {
                    case TEST_VIA_LDNS:
                        ldnsTestResult.setText(result);
                        break;
                    case TEST_VIA_114DNS:
                        dns114TestResult.setText(result);
                        break;
                }

                // The entity's url now holds the IP form whenever resolution succeeded.
                Spanned sd = Common.getSpanned(te.resultVaule);
                htmlViewer.setText(sd);
            }
        };
        ldnsButton = (Button) findViewById(R.style.S1_ButtonAppearance);
        dns114Button = (Button) findViewById(R.style.S1_TextAppearance);
        ldnsButton.setOnClickListener(clickListener);
        dns114Button.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        httpRequestThread.quit();
        // Quitting the worker drops queued tests, and clearing mainHandler stops pending results
        // from reaching views after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocks a second test until mainHandler re-enables both buttons.
            dns114Button.setClickable(false);
            ldnsButton.setClickable(false);
            url = CostTestActivity.this.hostInput.getText().toString().trim();
            urlAppendSuffix();
            TestEntity te = new TestEntity();
            te.url = url;
            te.startTime = System.currentTimeMillis();
            te.host = Common.getHostName(url);
            Message m = httpRequestHandler.obtainMessage();
            // An obtained Message has what 0 by default, so a click from any other view runs the
            // LDNS path.
            switch (v.getId()) {
                case R.style.S1_ButtonAppearance://ldns
                    ldnsTestResult.setText("开始时间:" + te.startTime);
                    m.what = TEST_VIA_LDNS;
                    break;
                case R.style.S1_TextAppearance://114dns
                    dns114TestResult.setText("开始时间:" + te.startTime);
                    m.what = TEST_VIA_114DNS;
                    break;
            }
            m.obj = te;
            m.sendToTarget();
        }
    };

    private void urlAppendSuffix() {
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            url = "http://" + url;
        }
    }

    /**
     * Holds the timings for one test. The click listener fills it on the main thread, the worker
     * fills it next, and the main handler reads it; the Message handoffs keep these steps in
     * order.
     */
    private class TestEntity {
        public String url;//请求的URL
        public String host;//URL的HOST
        public long startTime;//开始时间
        public long rslStartTime;//开始解析DNS的时间
        public long rslEndTime;//解析DNS结束的时间
        public long endTime;//获取到数据，结束时间
        public long getResolveDuration() {
            return rslEndTime - rslStartTime;
        }
        public long getDuration() {
            return endTime - startTime;
        }
        public String resultVaule;//请求到的结果值

    }
}
