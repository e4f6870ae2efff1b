/*
 * Tests NavigateActivity in two roles. As a route view to a park, it is opened from a search
 * result's 导航 button or built directly with sp, end_lat and end_lng. As a waiting screen after a
 * booking, it is opened with book, book_id and phone_park. The static helpers are shared: call
 * turns an AppServer callback into a status and data pair, free reads a park's public free count,
 * and book books a park and returns a create-only controller. The last test checks that
 * SetAlwaysUseNavActivity saves the default app under always_choose_nav and that the search screen
 * then skips the chooser.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.BookParkInfo;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.ConfirmDlg;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** In-app navigation, waiting to enter after a booking, the default navigation app. */
@RunWith(RobolectricTestRunner.class)
public class NavigateTest extends ScreenTest {
    /**
     * Regex for the route view's title prefix, with hours fixed at 0 and minutes as any digits;
     * callers append the distance pattern.
     */
    static final String ROUTE = "路径概览\n0小时\\d+分 - 约";

    /**
     * Returns the saved default navigation app, or null when none is set.
     */
    static String nav(Activity a) {
        return SharedPreferencesHelper.getInstance(a).getString("always_choose_nav", null);
    }

    /** Taps 导航 on the first park of the search result's list. */
    static void navigateFirst(Activity res) {
        ListView lv = ((PullToRefreshListView) res.findViewById(R.id.listView)).getRefreshableView();
        // Skips the list's header views so the first park row is used.
        lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.btn_daohang).performClick();
    }

    static String title(Activity a) {
        return SearchTest.text(a, R.id.header_title);
    }

    /**
     * Builds the route view directly and waits until its title starts with 路径概览.
     */
    static NavigateActivity route(double lat, double lng) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NavigateActivity.class).putExtra("sp", true)
                .putExtra("end_lat", lat).putExtra("end_lng", lng);
        NavigateActivity a = Robolectric.buildActivity(NavigateActivity.class, i).setup().get();
        waitFor(() -> title(a).startsWith("路径概览"));
        return a;
    }

    /** The server's answer to a call: status, data. */
    static Object[] call(Consumer<OnAppRequestFinished> call) {
        // Both slots stay null until the callback runs, and the wait is on the status only, so any
        // answered status, 0 included, ends it.
        Object[] r = {null, null};
        call.accept((s, m, d) -> { r[0] = s; r[1] = d; });
        waitFor(() -> r[0] != null);
        return r;
    }

    static int free(String id) {
        // The free count comes back as a string and is parsed to int, which throws on non-numeric
        // text.
        return Integer.parseInt(((ParkItem) call(l -> AppServer.getInstance().getParkDetailN(id, l))[1]).getParkPublicFree());
    }

    /** Books the park and opens the waiting screen as the park's detail screen does after booking. */
    static ActivityController<NavigateActivity> book(ParkItem p) {
        // Books with plate 沪A12345 and type RN, and the returned BookParkInfo supplies the park
        // phone and booking id that the waiting screen's intent needs.
        BookParkInfo b = (BookParkInfo) call(l -> AppServer.getInstance().bookPark(AppServer.getInstance().getLoginInfo().getId(),
                "沪A12345", p.getId(), "RN", l))[1];
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NavigateActivity.class).putExtra("phone_park", b.getParkPhone())
                .putExtra("book_id", b.getId()).putExtra("end_lat", p.getLat()).putExtra("end_lng", p.getLng())
                .putExtra("book", true);
        // The application holds the booked park, as the detail screen leaves it; a later test
        // clears it to check that cancelling still works.
        ParkingApplication.getInstance().setBookPark(p);
        // Only create runs, so callers can inspect the screen before start or run setup
        // themselves.
        return Robolectric.buildActivity(NavigateActivity.class, i).create();
    }

    @Test
    public void inAppNavigationDrawsTheRouteFromTheFixToThePark() {
        LintingSearchResultActivity res = SearchTest.result();
        ParkItem p = SearchTest.rows(res).get(0);
        navigateFirst(res);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // justone_use saves no default, as the null below confirms.
        chooser.findViewById(R.id.my_nav).performClick();
        chooser.findViewById(R.id.justone_use).performClick();
        assertNull(nav(res));
        NavigateActivity nav = next(res);
        assertEquals(p.getLat(), nav.getIntent().getDoubleExtra("end_lat", 0), 0);
        waitFor(() -> title(nav).startsWith("路径概览"));
        // Under a kilometre the distance ends in 米.
        assertTrue(title(nav), title(nav).matches(ROUTE + "\\d+米"));
        nav.findViewById(R.id.left_btn).performClick();
        assertTrue(nav.isFinishing());
        // A fresh screen from the same intent opens the map once from right_btn and finishes.
        NavigateActivity again = Robolectric.buildActivity(NavigateActivity.class, nav.getIntent()).setup().get();
        again.findViewById(R.id.right_btn).performClick();
        assertEquals(FindParkingActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity()); // opened once
        assertTrue(again.isFinishing());
    }

    @Test
    public void routeDistanceInMetresUpToOneKilometreElseKilometres() {
        // The first point is park P01's, shown as two or three digits of 米 with no leading zero;
        // the second is farther and shown with two decimals of 公里.
        assertTrue(title(route(31.2311, 121.47417)).matches(ROUTE + "[1-9]\\d{1,2}米"));
        assertTrue(title(route(31.1952, 121.4379)).matches(ROUTE + "[1-9]\\.\\d\\d公里"));
    }

    @Test
    public void waitingToEnterCallsTheParkRemindsCancelsAndEnters() {
        login();
        int free = free("P01");
        ParkItem p = (ParkItem) call(l -> AppServer.getInstance().getParkDetailN("P01", l))[1];
        ActivityController<NavigateActivity> c = book(p);
        NavigateActivity wait = c.get();
        // create alone sets the title, before start runs.
        assertEquals("等待入场", title(wait));
        c.start().postCreate(null).resume().visible();
        // While waiting, the back button is hidden and right_btn offers 取消预订.
        assertEquals(View.GONE, wait.findViewById(R.id.left_btn).getVisibility());
        assertEquals("取消预订", SearchTest.text(wait, R.id.right_btn));
        assertEquals("您已预定人民大道地下停车场停车场的临停车位", SearchTest.text(wait, R.id.book_text));
        assertEquals(View.VISIBLE, wait.findViewById(R.id.btn_in).getVisibility());
        // The booking took one public space.
        assertEquals(free - 1, free("P01"));
        // Back does nothing while waiting, so the screen stays.
        wait.onBackPressed();
        assertFalse(wait.isFinishing());

        wait.findViewById(R.id.btn_phone).performClick();
        Intent call = shadowOf(wait).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-63180001", call.getDataString());

        // After 15 minutes a reminder dialog is showing.
        pass(15 * 60 * 1000);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        assertEquals("您预订的车位已到达15分钟，如您还未进入停车场库车位将不再保留",
                ((TextView) remind.findViewById(R.id.message)).getText().toString());
        remind.findViewById(R.id.btn_ok).performClick();
        assertFalse(remind.isShowing());

        wait.findViewById(R.id.right_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定取消人民大道地下停车场预定的临停车位?",
                ((TextView) ask.findViewById(R.id.message)).getText().toString().replace("\n", ""));
        // Confirming cancels on the server: the screen finishes, opens the map, and the free count
        // is back to its start.
        ask.findViewById(R.id.btn_ok).performClick();
        waitFor(wait::isFinishing);
        assertEquals(FindParkingActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
        assertEquals(free, free("P01"));

        // Entering waits for the server: a booking dropped meanwhile keeps the page for another try.
        NavigateActivity dropped = book(p).setup().get();
        // The booking is dropped on the server first, so entering answers 订单已失效 and the screen
        // neither finishes nor starts anything.
        call(l -> AppServer.getInstance().unbookPark(dropped.getIntent().getStringExtra("book_id"), l));
        dropped.findViewById(R.id.btn_in).performClick();
        assertFalse(dropped.isFinishing());
        waitFor(() -> "订单已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dropped.isFinishing());
        assertNull(shadowOf(dropped).getNextStartedActivity());
        // A fresh booking that enters successfully opens the map once, finishes, and keeps the
        // space taken; unbooking it afterwards answers status 0.
        NavigateActivity wait2 = book(p).setup().get();
        wait2.findViewById(R.id.btn_in).performClick();
        waitFor(() -> "信息提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FindParkingActivity.class.getName(), shadowOf(wait2).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(wait2).getNextStartedActivity());
        assertTrue(wait2.isFinishing());
        assertEquals(free - 1, free("P01"));
        assertEquals(0, call(l -> AppServer.getInstance().unbookPark(wait2.getIntent().getStringExtra("book_id"), l))[0]);
    }

    @Test
    public void waitingPageTurnedRemindsOnceAndReopenedWithoutItsParkStillCancels() {
        login();
        int free = free("P01");
        ParkItem p = (ParkItem) call(l -> AppServer.getInstance().getParkDetailN("P01", l))[1];
        // setup runs the full lifecycle, unlike the create-only controller that book returns.
        ActivityController<NavigateActivity> c = book(p).setup();
        c.recreate(); // the phone turned: the page is made anew
        pass(15 * 60 * 1000);
        // Counts the ConfirmDlg dialogs still showing among all dialogs shown; exactly one means
        // the turned page gave a single reminder.
        long reminders = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDlg && d.isShowing()).count();
        assertEquals(1, reminders);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // Opened again once the app's process was gone: the booking stands, the application holds no park.
        ParkingApplication.getInstance().setBookPark(null);
        // Built from the same intent, so book_id is kept, and cancelling must still free the
        // space.
        NavigateActivity lost = Robolectric.buildActivity(NavigateActivity.class, c.get().getIntent()).setup().get();
        lost.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(lost::isFinishing);
        assertEquals(free, free("P01"));
    }

    @Test
    public void defaultNavigationAppIsSavedAndTakenByTheNextNavigate() {
        SetAlwaysUseNavActivity set = Robolectric.buildActivity(SetAlwaysUseNavActivity.class).setup().get();
        int[] rows = {R.id.baidubtn, R.id.tengxunbtn, R.id.gaodebtn};
        String[] apps = {"百度", "腾讯", "高德"};
        // No map app is installed yet, so each of the three rows only shows a not-installed toast.
        for (int i = 0; i < 3; i++) {
            set.findViewById(rows[i]).performClick();
            assertEquals("您并未安装" + apps[i] + "地图，请先安装", ShadowToast.getTextOfLatestToast());
        }
        PackageInfo tencent = new PackageInfo();
        tencent.packageName = "com.tencent.map";
        // Once com.tencent.map is installed its row can be ticked; then selfbtn ticks in-app
        // navigation, which is saved as myself.
        shadowOf(set.getPackageManager()).installPackage(tencent);
        set.findViewById(R.id.tengxunbtn).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.tengxun_right).getVisibility());
        set.findViewById(R.id.selfbtn).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.self_right).getVisibility());
        set.findViewById(R.id.right_btn).performClick();
        assertEquals("恭喜！设定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals("myself", nav(set));

        LintingSearchResultActivity res = SearchTest.result();
        navigateFirst(res);
        Intent i = shadowOf(res).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), i.getComponent().getClassName());
        // With myself saved, 导航 starts NavigateActivity directly with sp set, and no chooser
        // dialog appears.
        assertTrue(i.getBooleanExtra("sp", false));
        assertNull(ShadowDialog.getLatestDialog());

        SetAlwaysUseNavActivity set2 = Robolectric.buildActivity(SetAlwaysUseNavActivity.class).setup().get();
        assertEquals(View.VISIBLE, set2.findViewById(R.id.self_right).getVisibility());
        // Tapping the ticked self row unticks it, and saving then clears the default to null.
        set2.findViewById(R.id.selfbtn).performClick();
        assertEquals(View.INVISIBLE, set2.findViewById(R.id.self_right).getVisibility());
        set2.findViewById(R.id.right_btn).performClick();
        assertNull(nav(set2));
        navigateFirst(res);
        // With no default, the chooser shows again and no activity starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(res).getNextStartedActivity());
    }
}
