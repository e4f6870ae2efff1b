/*
 * Checks MyReleaseActivity, reached from MyAccountActivity, which lists the user's posted demands
 * and parks' replies, then the demand detail and a reply's screen with its call and cancel
 * buttons. Demands are posted straight through AppServer with demand. BackendServer.answerDelayMs
 * is set to 0 so replies come at once, and reset puts it back to 3000 after each test.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import backend.BackendServer;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.ParkReqInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My demands from 我的 → 发布信息, the waiting one and a park's offer. */
@RunWith(RobolectricTestRunner.class)
public class MyReleaseTest extends ScreenTest {
    @After
    public void reset() {
        // Restores the shared static delay; without it, the 0 set in myDemands would carry into
        // later tests.
        BackendServer.answerDelayMs = 3000;
    }

    @Test
    public void myDemands() {
        BackendServer.answerDelayMs = 0;
        login();
        demand(31.2304, 121.4737, "人民广场", "SP");
        demand(31.0, 121.0, "松江新城", "SP");
        MyAccountActivity me = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        me.findViewById(R.id.item_search_info).performClick();
        MyReleaseActivity r = next(me);
        waitFor(() -> texts(r).contains("包月需求回复"));
        // Only the latest demand (松江新城) and a reply are matched at the start, and the replying
        // park's name may be any text without spaces.
        assertTrue(texts(r), texts(r).matches(".*包月需求发布 \\| 0分钟前 \\| 您发布了一条在松江新城附近的包月需求 \\| "
                + "包月需求回复 \\| 0分钟前 \\| \\S+为您推荐了包月套餐.*"));
        // An MP demand posted while the screen is open shows up as 错峰需求发布 after 5000 ms and a
        // poll.
        demand(31.0, 121.0, "松江新城", "MP");
        pass(5000);
        waitFor(() -> texts(r).contains("错峰需求发布"));
        ListView list = r.findViewById(R.id.list);
        shadowOf(list).clickFirstItemContainingText("松江新城附近的包月需求");
        assertTrue(texts(next(r)).contains("松江新城 | 时段 | 08:00 - 18:00 | 期望价格（元） | 300"));
        shadowOf(list).clickFirstItemContainingText("为您推荐了包月套餐");
        MyReplyActivity a = next(r);
        assertTrue(texts(a), texts(a).matches(".*停车场 \\| 0分钟前 \\| .+ \\| 包月\\d+\\.00元 \\| 时段： \\| 08:00—18:00 \\| "
                + "车牌： \\| 沪A12345 \\| 人民广场附近.*"));
        a.findViewById(R.id.accept_btn).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().matches("tel:021-\\d+"));
        // Cancelling the reply finishes the screen, and afterwards none of the user's demands may
        // have status AS, as read through PublishTest.myPublish.
        a.findViewById(R.id.btn_cancel).performClick();
        waitFor(a::isFinishing);
        for (ParkReqInfo i : PublishTest.myPublish())
            assertNotEquals("AS", i.getStatus());
    }

    /** A demand as PublishActivity sends it. */
    private static void demand(double lat, double lng, String addr, String type) {
        int[] st = {-1};
        // Plate, the 08:00 to 18:00 window and price 300 are fixed, and the detail screen shows
        // them; type SP or MP gives a 包月 or 错峰 demand.
        AppServer.getInstance().sendBaoyueRequest(AppServer.getInstance().getLoginInfo().getId(), "沪A12345", lat, lng,
                "08:00", "18:00", addr, "300", "", type, (s, m, d) -> st[0] = s);
        waitFor(() -> st[0] == 1);
    }
}
