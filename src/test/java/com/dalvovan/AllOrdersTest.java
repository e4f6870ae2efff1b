/*
 * Drives the all-orders screen after a login and checks its header and tab labels. Tapping a tab
 * must mark exactly that tab as chosen. The 临停 tab shows a loading dialog while it fetches. After
 * the server address is repointed, the same tap must end in the 服务器通信错误 toast.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import com.dalvovan.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** All orders, opened by intent: the tabs and the 临停 tab's request. */
@RunWith(RobolectricTestRunner.class)
public class AllOrdersTest extends ScreenTest {
    @Test
    public void allOrders() {
        login();
        AllOrdersActivity a = Robolectric.buildActivity(AllOrdersActivity.class).setup().get();
        assertTrue(texts(a).startsWith("返回 | 全部订单 | 包月 | 错峰 | 临停"));
        a.findViewById(R.id.tab_cuofeng).performClick();
        assertEquals("错峰", chosen(a));
        a.findViewById(R.id.tab_linting).performClick();
        assertEquals("临停", chosen(a));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        // No toast once the dialog has closed means the first 临停 request succeeded.
        assertEquals(0, ShadowToast.shownToastCount());
        // BASE_URL is static, so this lasts for the rest of the test; the next request goes to a
        // loopback port where nothing answers, so it fails.
        AppServer.BASE_URL = "http://127.0.0.1:1/";
        a.findViewById(R.id.tab_linting).performClick();
        waitFor(() -> !loading.isShowing());
        assertEquals("服务器通信错误", ShadowToast.getTextOfLatestToast());
    }

    /** The one tab shown chosen: white on list_item_s, the others plain. */
    private static String chosen(AllOrdersActivity a) {
        String s = "";
        for (int id : new int[]{R.id.tab_baoyue, R.id.tab_cuofeng, R.id.tab_linting}) {
            TextView t = a.findViewById(id);
            // White text is the chosen marker; the background must agree with it, so a tab that is
            // white but has a plain background still fails.
            boolean on = t.getCurrentTextColor() == Color.WHITE;
            assertEquals(on ? R.drawable.list_item_s : R.drawable.transparent, shadowOf(t.getBackground()).getCreatedFromResId());
            // Only chosen labels are joined, so the result is "" when no tab is chosen and two
            // labels run together when two are, and the caller's assertEquals against one label
            // proves exactly one.
            s += on ? t.getText() : "";
        }
        return s;
    }
}
