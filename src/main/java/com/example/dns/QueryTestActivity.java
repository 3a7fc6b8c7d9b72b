/*
 * Resolves a typed host through 114DNS and fetches the URL at the first resolved IP using
 * HttpClient or HttpUrlConnection. Three buttons post commands to a single background
 * HandlerThread. The lookup command stores url, host and address in fields that the two fetch
 * commands reuse, so a fetch depends on an earlier successful lookup. Because one thread handles
 * the commands in order, a fetch queued after a lookup sees that lookup's result. Each command
 * sends one reply to a main-thread handler, which fills either the IP list or the HTML viewer.
 */
package com.example.dns;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.altalix.album.R;
import com.example.util.Common;
import com.tencent.dns.HttpClientTest;
import com.tencent.dns.HttpUrlConnectionTest;
import com.tencent.dns.Tencent;

import java.net.InetAddress;

public class QueryTestActivity extends Activity {

    /**
     * Every command runs on this one thread, and it is the only thread that writes url, host and
     * address.
     */
    private HandlerThread dnsThread = new HandlerThread("114dns");
    private Handler dnsHandler;
    private TextView simCardSp = null;
    private TextView htmlViewer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_test);
        final TextView ipListView = (TextView)findViewById(com.draberia.zzb.R.style.edittext_input_style);
        final TextView domainTextView = (TextView)findViewById(com.draberia.zzb.R.style.bj_textview_style);
        simCardSp = (TextView)findViewById(com.draberia.zzb.R.style.cxtb_text_view_style);
        htmlViewer = (TextView) findViewById(R.style.charstyle_top);
        // The no-argument constructor binds to the looper of the calling thread, which here is the
        // main thread running onCreate.
        final Handler mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                // These constants are declared at the end of the class with the values 0, 1 and 2.
                case COMMAND_CODE_DNS_QUERY:
                    ipListView.setText((String)msg.obj);
                    break;
                case COMMAND_CODE_HTTP_URL_CONNECTION_TEST:
                // Both fetch commands reply with a Spanned built by Common.getSpanned.
                case COMMAND_CODE_HTTP_CLIENT_TEST:
                    Spanned sp = (Spanned)msg.obj;
                    htmlViewer.setText(sp);
                    break;
                }
            }
        };

        dnsThread.start();
        dnsHandler = new Handler(dnsThread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Message m = mainHandler.obtainMessage();
                String msgString = null;
                switch (msg.what) {
                case COMMAND_CODE_DNS_QUERY://执行解析
                    url = domainTextView.getText().toString().trim();
                    urlAppendSuffix();
                    // The host is taken from the normalized URL, so the scheme is not part of it.
                    host = Common.getHostName(url);
                    long startTime = System.currentTimeMillis();
                    Log.e("dnstest", "###开始解析：" + startTime);
                    address = Tencent.getHostByNameFrom114DNS(QueryTestActivity.this, host);
                    long endTime = System.currentTimeMillis();
                    Log.e("dnstest", "###解析完毕：" + endTime + ", 耗时:" + (endTime - startTime));
                    // Each resolved address goes on its own line; a null or empty result shows the
                    // failure text instead.
                    if (address != null && address.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < address.length; i++) {
                            sb.append(address[i].getHostAddress());
                            sb.append("\n");
                        }
                        msgString = sb.toString();
                    }
                    else {
                        // address stays null or empty here, so any later fetch reports an empty IP
                        // list until a lookup succeeds.
                        msgString = "查询失败"; 
                    }
                    m.what = COMMAND_CODE_DNS_QUERY;
                    m.obj = msgString;
                    break;
                case COMMAND_CODE_HTTP_CLIENT_TEST://执行HttpClient测试
                    if (address != null && address.length > 0) {
                        String urlOpted = url.replace(host, address[0].getHostAddress());
                        // Lines are joined with <br/> because the whole string is passed to
                        // Common.getSpanned.
                        msgString = "请求链接:" + urlOpted + "<br/><br/>";
                        msgString += HttpClientTest.testUrl(urlOpted, host);
                    }
                    else {
                        msgString = "请求失败：IP列表为空";
                    }
                    m.what = COMMAND_CODE_HTTP_CLIENT_TEST;
                    m.obj = Common.getSpanned(msgString);
                    break;
                case COMMAND_CODE_HTTP_URL_CONNECTION_TEST://执行HttpUrlConnectionTest
                    if (address != null && address.length > 0) {
                        String urlOpted = url.replace(host, address[0].getHostAddress());
                        msgString = "请求链接:" + urlOpted + "<br/><br/>";
                        msgString += HttpUrlConnectionTest.testUrl(urlOpted, host);
                    }
                    else {
                        msgString = "请求失败：IP列表为空"; 
                    }
                    m.what = COMMAND_CODE_HTTP_URL_CONNECTION_TEST;
                    m.obj = Common.getSpanned(msgString);
                    break;
                }
                // Sent after every case, so each command produces exactly one reply.
                m.sendToTarget();
            }
        };

        findViewById(com.draberia.exhihall.R.style.conf_teigxt_name_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Carrier and local IP are refreshed before every action.
                setSpName();
                // A placeholder until the reply for this command replaces it.
                ipListView.setText("查询中...");
                Message m = dnsHandler.obtainMessage();
                m.what = COMMAND_CODE_DNS_QUERY;
                m.sendToTarget();
            }
        });
        findViewById(com.draberia.zzb.R.style.form_row_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSpName();
                htmlViewer.setText("请求中[HttpUrlConnection]...");
                Message m = dnsHandler.obtainMessage();
                m.what = COMMAND_CODE_HTTP_URL_CONNECTION_TEST;
                m.sendToTarget();
            }
        });
        findViewById(com.draberia.zzb.R.style.history_item_text_view_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSpName();
                htmlViewer.setText("请求中[HttpClient]...");
                Message m = dnsHandler.obtainMessage();
                m.what = COMMAND_CODE_HTTP_CLIENT_TEST;
                m.sendToTarget();
            }
        });
        // Fills in the carrier information before any button is pressed.
        setSpName();// 显示运营商信息
    }

    @Override
    protected void onDestroy() {
        // Quitting drops commands still queued on the worker.
        dnsThread.quit();
        super.onDestroy();
    }

    private void setSpName() {
        String info = "sim卡运营商:" + Common.getSPName(this);
        info += "\n手机IP："+Common.getLocalIPAddress();
        simCardSp.setText(info);
    }
    public static final int COMMAND_CODE_DNS_QUERY = 0;
    public static final int COMMAND_CODE_HTTP_CLIENT_TEST = 1;
    public static final int COMMAND_CODE_HTTP_URL_CONNECTION_TEST = 2;
    /**
     * Shared state between the lookup and fetch commands.
     */
    private String url = "";
    private String host = "";
    private InetAddress[] address = null;
    private void urlAppendSuffix() {
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            url = "http://" + url;
        }
    }
}
