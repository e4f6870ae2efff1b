/*
 * Takes the 临停 path from the floating grab button on LintingSearchResultActivity through a tip,
 * login and plate to ParkReplyActivity, then checks how the wait screen follows the server.
 * BackendServer.answerDelayMs is static and sets how long the server takes to answer a request.
 * grabSpace sets it to 0 so an answer arrives and can be accepted into navigation, while
 * countdownAndResend and cancelRequest set an hour so none arrives during the test. requests reads
 * the user's requests back the way PublishTest.myPublish reads demands, and texts here also sees
 * hidden views, unlike ScreenTest's.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.ParkReqInfo;
import com.dalvovan.widget.ConfirmDlg;
import com.dalvovan.widget.QiangFloatWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Grab a space from the search result, and the wait screen's countdown, resend and cancel. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest extends ScreenTest {
    @After
    public void reset() {
        // The delay is static, so without this reset one test's setting would carry into the next
        // test in the same run.
        BackendServer.answerDelayMs = 3000;
    }

    @Test
    public void grabSpace() {
        BackendServer.answerDelayMs = 0;
        // tv3 is the tip that the confirm dialog later names as 小费5元, and its pressed background
        // shows it stayed chosen.
        ParkReplyActivity r = request(R.id.tv3);
        assertEquals(R.drawable.ic_liucheng_pressed, shadowOf(r.findViewById(R.id.v_5yuan).getBackground()).getCreatedFromResId());
        // Four seconds on the app's clock, so the countdown has left 60 and the tip should read a
        // number in the 50s.
        pass(4000);
        List<Overlay> layers = ((MapView) r.findViewById(R.id.mapView)).getOverlays();
        int pins = ((ItemizedOverlay) layers.get(1)).getAllItem().size();
        // Overlay 0 holds a single item, while overlay 1 holds the parks whose count the tip must
        // state.
        assertEquals(1, ((ItemizedOverlay) layers.get(0)).getAllItem().size());
        assertTrue(texts(r), pins > 0 && texts(r).matches(".*已推送" + pins + "家停车场 请等待5\\d秒.*"));
        pass(1000);
        // With no answer delay, a park's offer appears once the looper runs; waitFor gives it up
        // to 10 s.
        waitFor(() -> texts(r).contains("接受"));
        assertTrue(texts(r), texts(r).matches(".*停车场 \\| 距离： \\| \\d+ \\| 价格： \\| \\d+元/\\d*时 \\| 接受.*"));
        r.findViewById(R.id.btn_accept).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d), texts(d).contains("小费5元"));
        d.findViewById(R.id.btn_ok).performClick();
        // Accepting goes through the server before the navigation screen starts, so the started
        // intent is polled with peek and left in place for next().
        waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
        Intent nav = shadowOf(r).peekNextStartedActivity();
        assertTrue(nav.getBooleanExtra("book", false));
        assertNotNull(nav.getStringExtra("book_id"));
        // next(r) consumes that intent and builds the navigation screen, which must offer 取消预订.
        assertTrue(texts(next(r)).contains("取消预订"));
    }

    @Test
    public void countdownAndResend() {
        // An hour's delay means no answer comes, so the countdown reaches zero and the screen asks
        // to send again.
        BackendServer.answerDelayMs = 3600000;
        ParkReplyActivity r = request(R.id.tv2);
        String from60 = "";
        for (int t = 59; t >= 0; t--)
            from60 += t + ",";
        assertEquals(from60, countdown(r));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).contains("是否再次发布?"));
        // mReqId is private, so it is read by reflection; a resend must replace it.
        String first = field(r, "mReqId");
        d.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !first.equals(field(r, "mReqId"))); // the screen has the new request's answer
        // The first request and the resent one are both kept by the server.
        assertEquals(2, requests().size());
        assertEquals(from60, countdown(r));
        // Refusing the second offer to resend closes the wait screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(r.isFinishing());
    }

    /** The seconds the tip shows, one a second, until the screen asks to send again (60 may show before the first tick). */
    private static String countdown(ParkReplyActivity r) {
        String seen = "";
        // Each round moves the clock one second and records the number in 请等待N秒; the loop ends
        // once a ConfirmDlg shows.
        for (int s = 0; !(ShadowDialog.getLatestDialog() instanceof ConfirmDlg && ShadowDialog.getLatestDialog().isShowing()); s++) {
            // 120 rounds is twice the countdown, so a screen that never asks fails here rather
            // than looping on.
            assertTrue("no question after two minutes: " + seen, s < 120);
            pass(1000);
            Matcher m = Pattern.compile("请等待(\\d+)秒").matcher(texts(r));
            seen += m.find() ? m.group(1) + "," : "";
        }
        // The first read comes after one second, so it may still show 60 or already 59; dropping a
        // leading 60 makes both cases equal to from60.
        return seen.replaceFirst("^60,", "");
    }

    @Test
    public void cancelRequest() {
        BackendServer.answerDelayMs = 3600000;
        ParkReplyActivity r = request(R.id.tv5);
        // Back does not leave the wait screen; only the right button's confirmed cancel does.
        r.onBackPressed();
        assertFalse(r.isFinishing());
        r.findViewById(R.id.right_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).contains("确定取消？"));
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(r.isFinishing());
        // The cancel reaches the server after the screen has finished, so the newest request's
        // status is polled until it reads CA.
        waitFor(() -> "CA".equals(requests().get(0).getStatus()));
    }

    /** On the search result: the 抢 button, a tip, OK, login, a plate; returns the wait screen. */
    private ParkReplyActivity request(int tip) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LintingSearchResultActivity.class)
                .putExtra("lat", 31.2304).putExtra("lng", 121.4737).putExtra("addr", "人民广场");
        LintingSearchResultActivity s = Robolectric.buildActivity(LintingSearchResultActivity.class, i).setup().get();
        // 空位 appears once the parks around the point have loaded.
        waitFor(() -> texts(s).contains("空位"));
        // The floating window's view is private to QiangFloatWindow, so it is fetched by
        // reflection and tapped with touch events.
        tap(field(QiangFloatWindow.getInstance(s), "mView"));
        // The tap opens help_layout, where the tip views and btn_ok sit.
        assertEquals(View.VISIBLE, s.findViewById(R.id.help_layout).getVisibility());
        s.findViewById(tip).performClick();
        s.findViewById(R.id.btn_ok).performClick();
        Intent login = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login();
        // Code 6 from the login screen makes the result screen go on to the plate chooser.
        shadowOf(s).receiveResult(login, 6, null);
        Intent plate = shadowOf(s).getNextStartedActivity();
        assertEquals(ChooseCarnumActivity.class.getName(), plate.getComponent().getClassName());
        shadowOf(s).receiveResult(plate, 1, new Intent().putExtra("plateno", "沪A88888"));
        // After the plate, the request goes to the server before the wait screen starts, so its
        // intent is awaited and then built by next.
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        return next(s);
    }

    /** The user's 临停 requests on the server, newest first. */
    static List<ParkReqInfo> requests() {
        Object[] out = {null};
        AppServer.getInstance().getLintingRequest(null, (st, m, d) -> out[0] = d);
        waitFor(() -> out[0] != null);
        @SuppressWarnings("unchecked")
        List<ParkReqInfo> l = (List<ParkReqInfo>) out[0];
        return l;
    }

    static String texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    /** The texts in a view and its children (shown or not). */
    static String texts(View v) {
        // Unlike ScreenTest.texts(Activity), hidden views and empty TextViews are included and
        // nothing is trimmed, so each text ends with " | ".
        String s = v instanceof TextView ? ((TextView) v).getText() + " | " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** A tap on a floating window's view, as the finger gives it. */
    static void tap(View v) {
        // Down at time 0 and up 50 ms later at the same point (5, 5), so the view's own touch
        // handling sees a short press without movement.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
