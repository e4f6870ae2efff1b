/*
 * Exercises MyCollectionActivity against the backend: favourites are added straight through
 * AppServer with collect, then the screen is opened and its list, tabs and navigation are checked.
 * myCollection covers the park tab's row, its detail and navigation intents, the product tab and
 * un-favouriting. pagingWithoutGaps checks that pull-up loads pages of 20 and that items added
 * between pulls show up once and in order. amapRoute and collect are package-visible helpers that
 * other screen tests reuse, and every helper waits on asynchronous answers with waitFor.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.PKCollectItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My collection from 我的, its two tabs, and paging on pull-up. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest extends ScreenTest {
    @Test
    public void myCollection() {
        login();
        // One park and one product are favoured, so each tab has exactly one entry, and the
        // product SP01 belongs to park P01, as the detail intent below shows.
        collect("P01", false);
        collect("SP01", true);
        MyAccountActivity me = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        me.findViewById(R.id.item_my_collction).performClick();
        MyCollectionActivity c = next(me);
        ListView l = list(c);
        waitFor(() -> texts(c).contains("人民大道地下停车场"));
        // This is the park tab row as flattened by texts; the free-space count is matched by \d+
        // because this test does not fix it, while 10 and 元/1小时 are fixed.
        assertTrue(texts(c), texts(c).matches(".*停车场 \\| 产品 \\| 人民大道地下停车场 \\| 空位： \\| \\d+ \\| 10 \\| 元/1小时 \\| 导航 .*"));
        shadowOf(l).clickFirstItemContainingText("人民大道地下停车场");
        assertEquals("P01", shadowOf(c).getNextStartedActivity().getStringExtra("park_id"));
        // Navigate opens a chooser dialog, and picking my_nav with justone_use starts in-app
        // navigation to the park's stored latitude.
        shadowOf(l).findItemContainingText("人民大道地下停车场").findViewById(R.id.btn_daohang).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.my_nav)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.justone_use).performClick();
        assertEquals(31.2311, shadowOf(c).getNextStartedActivity().getDoubleExtra("end_lat", 0), 1e-6);
        // The same button is tapped again, this time with the 高德 app installed, and it yields that
        // app's route URI.
        Uri amap = amapRoute(c, () -> shadowOf(l).findItemContainingText("人民大道地下停车场").findViewById(R.id.btn_daohang).performClick());
        // dlat and dlon are scaled to degrees times 1e6 and rounded to integers, the E6 form
        // GeoPoint takes, before the conversion.
        GeoPoint bd = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) Math.round(Double.parseDouble(amap.getQueryParameter("dlat")) * 1e6),
                (int) Math.round(Double.parseDouble(amap.getQueryParameter("dlon")) * 1e6)));
        assertEquals("31231100 121474170", bd.getLatitudeE6() + " " + bd.getLongitudeE6()); // the park's own point, back from GCJ-02
        c.findViewById(R.id.tab_product).performClick();
        waitFor(() -> texts(c).contains("单价"));
        // The product row shows park, address, monthly price, spaces left and opening hours.
        assertTrue(texts(c), texts(c).contains("人民大道地下停车场 | 黄浦区人民大道200号 | 单价 600.00 元/月 | 剩余车位 12个 | 00:00 - 24:00 | (可停车时长约24小时)"));
        shadowOf(l).clickFirstItemContainingText("单价");
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(BaoyueDetailActivity.class.getName() + " P01 SP01", detail.getComponent().getClassName() + " "
                + detail.getStringExtra("park_id") + " " + detail.getStringExtra("product_id"));
        // Un-favouriting from the product tab; the test waits until the adapter count drops to 2,
        // then lets 100 ms pass before checking that no product text remains.
        shadowOf(l).findItemContainingText("单价").findViewById(R.id.collect).performClick();
        waitFor(() -> l.getAdapter().getCount() == 2);
        pass(100);
        assertFalse(texts(c).contains("单价"));
    }

    @Test
    public void pagingWithoutGaps() {
        login();
        // Favouring 25 parks, P01 to P25, is more than one page.
        for (int i = 1; i <= 25; i++)
            collect(String.format("P%02d", i), false);
        MyCollectionActivity c = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // Each id such as "P01," is four characters, so 20 * 4 = 80 means the first page holds 20
        // entries.
        waitFor(() -> ids(c).length() == 20 * 4);
        pullUp(c);
        // After one pull-up, 25 * 4 = 100 characters means the remaining 5 were appended.
        waitFor(() -> ids(c).length() == 25 * 4);
        // Three more favourites are added while the list is open, and the next pull must add P26
        // to P28 without repeating or skipping any.
        for (int i = 26; i <= 28; i++)
            collect(String.format("P%02d", i), false);
        pullUp(c);
        String all = "";
        for (int i = 1; i <= 28; i++)
            all += String.format("P%02d,", i);
        // The exact string "P01,...,P28," in order shows neither a gap nor a duplicate across
        // pages.
        assertEquals(all, ids(c));
    }

    /** With the 高德 map app installed, navigates by it once (tap opens the chooser) and gives its route. */
    static Uri amapRoute(Activity a, Runnable tap) {
        // A package named com.autonavi.minimap in the shadow package manager makes the chooser
        // offer 高德, and tap must be what opens the chooser.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.autonavi.minimap";
        shadowOf(a.getPackageManager()).installPackage(pi);
        tap.run();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.gaode_nav)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.justone_use).performClick();
        // The started intent targets that package and carries the route as its data URI, whose
        // dlat and dlon query parameters the callers read.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", i.getPackage());
        return i.getData();
    }

    /** Pulls the list up at its end and waits until the page has come. */
    private static void pullUp(MyCollectionActivity c) {
        PullToRefreshListView p = c.findViewById(R.id.list);
        // Scrolling to the second-to-last row puts the list at its end, where the pull-up gesture
        // applies.
        list(c).setSelection(list(c).getCount() - 2);
        pass(100);
        // The pull-up is a drag from y=300 to y=100 over 20 ms of event time.
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        ListView l = list(c);
        // The last adapter row is the footer, whose first child shows the loading label; when it
        // turns GONE, the page has arrived.
        TextView loading = (TextView) ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0);
        assertEquals(c.getString(R.string.loading_next_label), loading.getText().toString());
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    /**
     * Joins each favourite's id with a trailing comma, e.g. "P01,P02,", and reads only the wrapped
     * adapter, so header and footer rows are left out.
     */
    private static String ids(MyCollectionActivity c) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list(c).getAdapter();
        String s = "";
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++)
            s += ((PKCollectItem) a.getWrappedAdapter().getItem(i)).getFavoriteObject().getId() + ",";
        return s;
    }

    private static ListView list(MyCollectionActivity c) {
        return ((PullToRefreshListView) c.findViewById(R.id.list)).getRefreshableView();
    }

    /** Favours a park or a product, as the detail screens do. */
    static void collect(String id, boolean product) {
        // A one-element array lets the lambda set the status; it stays -1 until answered, and only
        // status 1 ends the wait.
        int[] st = {-1};
        // A user must be logged in, because the favourite is stored under the login's id.
        String me = AppServer.getInstance().getLoginInfo().getId();
        if (product)
            AppServer.getInstance().collectProduct(me, id, (s, m, d) -> st[0] = s);
        else
            AppServer.getInstance().collectPark(me, id, (s, m, d) -> st[0] = s);
        waitFor(() -> st[0] == 1);
    }
}
