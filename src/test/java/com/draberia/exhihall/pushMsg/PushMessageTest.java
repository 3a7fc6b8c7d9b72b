/*
 * Exercises how the app handles push messages delivered as the push service's message broadcast.
 * Each push() builds a JSON message, broadcasts it to the app's package and lets the looper run.
 * The outcome is read from three places: the latest notification in the shadow
 * NotificationManager, the rows PushMsgDBHelper stored for the saved username, and the number of
 * update broadcasts sent. The tests then follow the notification, the message centre's tabs and
 * the remind alert screens. The message centre helpers find the list in the ViewFlipper's current
 * page and leave out its trailing footer row.
 */
package com.draberia.exhihall.pushMsg;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.android.pushservice.PushConstants;
import com.draberia.aep.zhanye.quoteResult.QuoteDetailInfoActivity;
import com.draberia.aep.zhanye.quoteResult.QuotePreliminaryActivity;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.R;
import com.draberia.exhihall.activity.InsuranceHomeActivity;
import com.draberia.exhihall.activity.LoginActivity;
import com.draberia.exhihall.activity.MsgCenterActivity;
import com.draberia.exhihall.activity.OrderDetailActivity;
import com.draberia.exhihall.activity.SettingActivity;
import com.draberia.exhihall.activity.ViewMessageActivity;
import com.draberia.exhihall.activity.ViewMessageOneBizIdActivity;

import org.baoxian.xmpp.app.BWPushMessage;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, the notification, the message centre and remind alerts. On a tall screen,
 * so that every row of the message centre is laid out whatever order equal times give.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class PushMessageTest extends AppTest {

    @Test
    public void pushedMessagesAreStoredNotifiedListedAndOpenTheirScreens() throws Exception {
        login();
        // Each push posts a notification titled with the message title, read back through
        // notifiedTitle once it appears.
        push("Notice", "QUOTE", "E3", "报价完成", "报价已完成");
        assertEquals("报价完成", notifiedTitle());
        push("Task", "VERIFY", "MQ1", "待审核", "（车牌：粤A12345，车主：李四）");
        assertEquals("待审核", notifiedTitle());
        push("Task", "UNDERWRITE", "E2", "核保通过", "请支付");
        assertEquals("核保通过", notifiedTitle());
        assertEquals(3, stored("all").size());
        assertEquals(2, updateBroadcasts());

        // The latest notification is for the UNDERWRITE message; starting its saved intent opens
        // the message view, whose handle button leads to the order detail.
        host.start(shadowOf(notification().contentIntent).getSavedIntent());
        host.waitFor(ViewMessageActivity.class, 5000).findViewById(R.id.btn_handle_msg).performClick();
        host.waitFor(OrderDetailActivity.class, 5000).finish();
        host.waitFor(ViewMessageActivity.class, 5000).finish();

        // messages switched off in the settings: still stored, not notified
        SettingActivity settings = (SettingActivity) host.start(new Intent(app, SettingActivity.class));
        // Tapping the receive-messages switch and confirming turns notifications off; cancelAll
        // clears the earlier ones so the null check below sees only new ones.
        tap(settings.findViewById(R.id.spb_recv_msg));
        latestAlert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settings.finish();
        notificationManager().cancelAll();
        push("Task", "DISTRIBUTE", "E4", "已配送", "保单已寄出");
        // The fourth message is still stored; the extra 200 ms gives any notification time to
        // appear before it is checked for null.
        host.until("stored", 5000, () -> stored("all").size() == 4);
        host.run(200);
        assertNull(notification());

        host.waitFor(InsuranceHomeActivity.class, 5000).findViewById(R.id.ll_my_msg).performClick();
        MsgCenterActivity centre = host.waitFor(MsgCenterActivity.class, 5000);
        host.run(300);
        // All four stored messages are listed, the footer not counted.
        assertEquals(4, rows(centre));
        // a message deleted under 全部: the 任务 tab, not opened before, lists the other two
        centre.findViewById(R.id.img_btn_header_topmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_msg));
        host.run(100);
        ListView all = shown(centre);
        // Only the row titled with the DISTRIBUTE message's title is checked, and the deletion is
        // confirmed, leaving three rows.
        for (int i = 0; i < all.getChildCount(); i++) {
            TextView title = (TextView) all.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && "已配送".equals(title.getText().toString())) {
                all.getChildAt(i).findViewById(R.id.cb_checkbox).performClick();
            }
        }
        centre.findViewById(R.id.btn_del_ok).performClick();
        latestAlert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);
        assertEquals(3, rows(centre));
        // Remind is empty; Task holds the VERIFY and UNDERWRITE messages and Notice holds the
        // QUOTE one.
        openTab(centre, R.id.btn_remaind);
        assertEquals(0, rows(centre));
        openTab(centre, R.id.btn_task);
        assertEquals(2, rows(centre));
        // A VERIFY task opens QuotePreliminaryActivity, and a QUOTE notice opens
        // QuoteDetailInfoActivity.
        assertEquals(QuotePreliminaryActivity.class, openRow(centre, "待审核"));
        openTab(centre, R.id.btn_notice);
        assertEquals(1, rows(centre));
        assertEquals(QuoteDetailInfoActivity.class, openRow(centre, "报价完成"));
    }

    @Test
    public void loggedOutMessageGoesThroughLogin() throws Exception {
        // No login() here, so handling the message goes to LoginActivity flagged msgLogin, and
        // logging in continues to the order detail for E7, carried as EnquiryId.
        push("Task", "UNDERWRITE", "E7", "核保通过", "请支付");
        // Called only to wait until the notification is posted.
        notifiedTitle();
        host.start(shadowOf(notification().contentIntent).getSavedIntent());
        host.waitFor(ViewMessageActivity.class, 5000).findViewById(R.id.btn_handle_msg).performClick();
        LoginActivity login = host.waitFor(LoginActivity.class, 5000);
        assertTrue(login.getIntent().getBooleanExtra("msgLogin", false));

        login.findViewById(R.id.btn_login).performClick();
        // The longer wait covers the login round trip before the order detail opens.
        OrderDetailActivity detail = host.waitFor(OrderDetailActivity.class, 20000);
        assertEquals("E7", detail.getIntent().getStringExtra("EnquiryId"));
    }

    @Test
    public void remindShowsTipsAndQuitReturnsToLogin() throws Exception {
        login();
        // A remind message opens PushMsgAlertActivity with its text as the dialog message.
        push("Remind", "TIPS", null, "提示", "系统维护");
        PushMsgAlertActivity alert = host.waitFor(PushMsgAlertActivity.class, 5000);
        assertEquals("系统维护", dialogMessage());
        // Neutral on a TIPS alert leaves the alert screen on top, so the test finishes it itself.
        latestAlert().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        host.run(200);
        assertTrue(host.top() == alert);
        alert.finish();

        push("Remind", "QUIT", null, "下线通知", "账号已在别处登录");
        host.waitFor(PushMsgAlertActivity.class, 5000);
        assertEquals("账号已在别处登录", dialogMessage());
        // Neutral on a QUIT alert returns to login, after which no messages are stored for the
        // user and no notification remains.
        latestAlert().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        host.waitFor(LoginActivity.class, 5000);
        assertEquals(0, stored("all").size());
        assertNull(notification());
    }

    /** The push service delivering a message, as Baidu's does. */
    private void push(String msgType, String taskType, String bizId, String title, String text) throws Exception {
        JSONObject message = new JSONObject().put("msgType", msgType).put("msgTitle", title).put("msgText", text);
        // putOpt leaves taskType and bizId out when they are null, so remind messages carry only
        // type, title and text.
        message.putOpt("taskType", taskType).putOpt("bizId", bizId);
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message.toString()));
        // 100 ms of looper time lets the receiver handle the broadcast before the caller checks.
        host.run(100);
    }

    private String notifiedTitle() {
        // The one-element array carries the title out of the lambda, which can capture only
        // effectively final locals; polling ends once the latest notification has a title.
        final String[] title = new String[1];
        host.until("a notification", 5000, () -> {
            Notification n = notification();
            title[0] = n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
            return title[0] != null;
        });
        return title[0];
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        // The last of all posted notifications, or null when there are none.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private List<BWPushMessage> stored(String msgType) {
        // Messages are stored per user, keyed by the username in the preferences file named after
        // the package, read with an empty default.
        String user = app.getSharedPreferences(app.getPackageName(), 0).getString("username", "");
        // Reads at most 100 rows of the given type from offset 0; with "all", the first test finds
        // Notice and Task messages together.
        return new PushMsgDBHelper(app).getScrollData(msgType, 0, 100, user);
    }

    /**
     * Counts, among every broadcast the app has sent, those with the update action.
     */
    private int updateBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("org.baoxian.action.update".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private void openTab(MsgCenterActivity centre, int tab) {
        // The tab is looked up inside the sliding menu layout, and 300 ms runs so the tab's list
        // can load.
        centre.findViewById(R.id.slidingmenulayout).findViewById(tab).performClick();
        host.run(300);
    }

    /** The list the message centre shows now (its last row is the "more" footer). */
    private static ListView shown(MsgCenterActivity centre) {
        ViewFlipper flipper = (ViewFlipper) centre.findViewById(R.id.l_viewflipper);
        // Child 1 of the flipper's current page is the list.
        return (ListView) ((ViewGroup) flipper.getCurrentView()).getChildAt(1);
    }

    private static int rows(MsgCenterActivity centre) {
        // The footer is subtracted, so a list holding only the footer counts as 0.
        return shown(centre).getAdapter().getCount() - 1;
    }

    /** Opens the row with the title, then its handle button; returns the screen that came up and goes back. */
    private Class<?> openRow(MsgCenterActivity centre, String title) {
        // Only non-footer rows are searched, and the first row whose BWPushMessage title matches
        // is clicked.
        ListView list = shown(centre);
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            if (title.equals(((BWPushMessage) list.getAdapter().getItem(i)).getMsgTitle())) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        ViewMessageOneBizIdActivity one = host.waitFor(ViewMessageOneBizIdActivity.class, 5000);
        // The handle button opens the message's target screen; its class is taken before it is
        // finished, then the one-message view is finished too, so the message centre is back on
        // top.
        one.findViewById(R.id.btn_handle_msg_one_bizid).performClick();
        host.run(300);
        Activity opened = host.top();
        opened.finish();
        host.waitFor(ViewMessageOneBizIdActivity.class, 5000).finish();
        host.waitFor(MsgCenterActivity.class, 5000);
        return opened.getClass();
    }
}
