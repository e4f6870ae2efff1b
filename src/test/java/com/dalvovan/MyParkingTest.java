/*
 * Checks MyParkingActivity for a logged-in user whose plate has products. It covers the current
 * product's list and bottom bar, the map view with its overlay and pop-up, navigation by 高德 or
 * in-app, switching products through the bottom bar's drop-down, and the dialog shown when nothing
 * was bought. Plates are added straight through AppServer with plate, and myParking opens the
 * screen from FloatWindow's menu entry as a user would. pick drives the drop-down and bar reads
 * the bar's text.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.dalvovan.server.AppServer;
import com.dalvovan.widget.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** My parking from the floating menu, its map and navigation, the product switch. */
@RunWith(RobolectricTestRunner.class)
public class MyParkingTest extends ScreenTest {
    /**
     * SP is the park of the 包月 product and MP that of the 错峰 product, as the bar texts below show.
     */
    private static final String SP = "人民大道地下停车场", MP = "福州路公共停车场";

    @Test
    public void myParking() {
        login();
        plate("沪A12345");
        MyParkingActivity m = fromMenu();
        waitFor(() -> texts(m).contains("单价"));
        assertTrue(texts(m), texts(m).contains(SP + " | 黄浦区人民大道200号 | 00:00-24:00 | 单价￥600元/月"));
        // The bar shows plate, park and product type, separated by two spaces.
        assertEquals("沪A12345  " + SP + "  包月", bar(m));
        // The switch button shows the map and relabels itself 列表, which leads back to the list.
        m.findViewById(R.id.btn_switch).performClick();
        MapView map = m.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals("列表", ((Button) m.findViewById(R.id.btn_switch)).getText().toString());
        // The 包月 product has one park, so there is one marker; the 错峰 product below shows three.
        assertEquals(1, ((ItemizedOverlay) map.getOverlays().get(0)).getAllItem().size());
        // The pop-up is the MapView's last child, and its text gives the park's time window.
        View pop = map.getChildAt(map.getChildCount() - 1);
        assertTrue(RequestTest.texts(pop), RequestTest.texts(pop).contains(SP + " | 时段： | 00:00-24:00"));
        pop.performClick();
        Dialog park = ShadowDialog.getLatestDialog();
        assertTrue(RequestTest.texts(park).contains(SP + " | 黄浦区人民大道200号"));
        // 高德 takes GCJ-02 coordinates, as MyCollectionTest checks, so its dlat differs from the
        // stored 31.2311 that in-app navigation receives below.
        Uri amap = MyCollectionTest.amapRoute(m, () -> park.findViewById(R.id.daohang_btn).performClick());
        assertEquals(31.225051, Double.parseDouble(amap.getQueryParameter("dlat")), 1e-6);
        pop.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.daohang_btn).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ((RadioButton) choose.findViewById(R.id.my_nav)).setChecked(true);
        // This time always_use is chosen, and it still starts NavigateActivity with the park's
        // stored latitude.
        choose.findViewById(R.id.always_use).performClick();
        Intent nav = shadowOf(m).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals(31.2311, nav.getDoubleExtra("end_lat", 0), 1e-6);
    }

    @Test
    public void productSwitch() {
        login();
        plate("沪A12345");
        MyParkingActivity m = Robolectric.buildActivity(MyParkingActivity.class).setup().get();
        waitFor(() -> texts(m).contains("单价"));
        MapView map = m.findViewById(R.id.mapView);
        assertTrue(RequestTest.texts(map).contains(SP));
        // The drop-down flattens to plate, park and type for each product, and row 1 is the 错峰
        // product.
        pick(m, 1, "沪A12345 | " + SP + " | 包月 | 沪A12345 | " + MP + " | 错峰 | ");
        assertTrue(texts(m), texts(m).contains("夜间错峰 (主+客) | " + MP + " | 地址：黄浦区福州路650号"));
        assertTrue(texts(m).contains("九江路停车场 | 黄浦区九江路500号 | 19:00-07:00"));
        assertTrue(texts(m).contains("汉口路停车场 | 黄浦区汉口路580号 | 19:00-07:00"));
        assertEquals("沪A12345  " + MP + "  错峰", bar(m));
        // The 错峰 product covers the three parks listed above, so the map has three markers.
        assertEquals(3, ((ItemizedOverlay) map.getOverlays().get(0)).getAllItem().size());
        assertTrue(RequestTest.texts(map), RequestTest.texts(map).contains(MP));
        // Picking row 0 restores the 包月 product's bar and map; its row text is not checked here.
        pick(m, 0, null);
        assertEquals("沪A12345  " + SP + "  包月", bar(m));
        assertTrue(RequestTest.texts(map), RequestTest.texts(map).contains(SP));
    }

    @Test
    public void noneBought() {
        login();
        MyParkingActivity m = Robolectric.buildActivity(MyParkingActivity.class).setup().get();
        // With no plate added there is no bought product, so a dialog says so, and confirming it
        // finishes the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && RequestTest.texts(ShadowDialog.getLatestDialog()).contains("您还没有购买车位哦！"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(m.isFinishing());
    }

    /** Opens the drop-down from the bottom bar and picks a product. */
    private static void pick(MyParkingActivity m, int row, String rows) {
        m.findViewById(R.id.bottom_bar).performClick();
        // The drop-down is the latest PopupWindow, with a ListView as its content; its rows fill
        // in asynchronously, hence the wait for more than one child.
        ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> l.getChildCount() > 1);
        if (rows != null)
            assertEquals(rows, RequestTest.texts(l));
        shadowOf(l).performItemClick(row);
        // 100 ms pass so the screen can apply the pick before callers read the bar and the map.
        pass(100);
    }

    private static String bar(MyParkingActivity m) {
        return ((Button) m.findViewById(R.id.bottom_bar)).getText().toString();
    }

    /** The floating menu's 我的车位, as a user taps it. */
    private static MyParkingActivity fromMenu() {
        // Reads FloatWindow's private mMyParkingTv through field and clicks it; the screen is then
        // built from the intent that click started, so the menu's extras are kept.
        ScreenTest.<View>field(FloatWindow.getInstance(RuntimeEnvironment.getApplication()), "mMyParkingTv").performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MyParkingActivity.class, i).setup().get();
    }

    /** Adds a plate to the logged-in user, as AddCarNumberActivity does. */
    static void plate(String no) {
        // The status stays -1 until answered, and only status 1 ends the wait.
        int[] st = {-1};
        AppServer.getInstance().addPlate(AppServer.getInstance().getLoginInfo().getId(), no, (s, m, d) -> st[0] = s);
        waitFor(() -> st[0] == 1);
    }
}
