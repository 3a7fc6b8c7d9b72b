/*
 * Tests the header menu's network check. checkNetwork opens the popup menu and passes the check
 * item straight to the menu's listener; the test then polls for the result. With the server up a
 * toast confirms the connection; after server.stop a dialog replaces its progress text with the
 * failure message.
 */
package com.draberia.aep.zhanye;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.draberia.exhihall.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The header menu's network check (SYS/Index). */
public class NetworkCheckTest extends AppTest {

    private void checkNetwork(BaseActivity screen) {
        screen.findViewById(R.id.img_btn_header_topmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(R.id.check_net_zhanye);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void networkCheckAnswersAndTellsWhenTheServerIsDown() {
        BaseActivity home = login();
        checkNetwork(home);
        host.until("the answer", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Any toast counts as the answer; its text is checked below.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("与后台服务器连接正常", ShadowToast.getTextOfLatestToast());

        server.stop();
        checkNetwork(home);
        host.until("the failure", 20000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Dialog text starting with 正在 is the progress message, so the poll waits past it.
                return dialogMessage() != null && !dialogMessage().startsWith("正在");
            }
        });
        assertEquals("无法连接到网络，请检查网络设置后重试", dialogMessage());
    }
}
