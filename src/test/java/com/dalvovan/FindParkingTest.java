/*
 * Exercises the map home screen, opened with load=true, against the local backend. It covers the
 * 临停, 包月 and 错峰 lists and their pins, sorting and pull-to-refresh, pin popups, and map drags that
 * reload nearby parks. It also covers the navigation chooser, the floating menu windows, the
 * double-Back exit and row recycling. Every test starts from open(), which waits until the list
 * holds parks and the address field is filled. Helpers read state from the widgets themselves:
 * rows() from the list adapter, pins() from the last map overlay and popup() from the map's last
 * child. A waitFor on an already-true condition follows clicks as a settling step before the
 * screen is read.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.PlaceData;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalvovan.adapter.LintingAdapter;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToDoubleFunction;

/** The map home screen, from the splash's start (load=true) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class FindParkingTest extends ScreenTest {
    /**
     * Kept so tests can drive later lifecycle calls, pause and resume, on the same activity.
     */
    private ActivityController<FindParkingActivity> ctl;
    private FindParkingActivity a;
    private MapView map;

    @Before
    public void open() throws Exception {
        // setup() runs create through resume before the test starts.
        ctl = Robolectric.buildActivity(FindParkingActivity.class, new Intent().putExtra("load", true)).setup();
        a = ctl.get();
        map = a.findViewById(R.id.mapView);
        // The list and the address field fill in separately, and every test relies on both, so
        // open() waits for the two together.
        waitFor(() -> rows().size() > 0 && text(R.id.input_edit).length() > 0);
    }

    @Test
    public void lintingAroundMe() {
        assertEquals("临停", text(R.id.title_tv));
        assertAtFix();
        // The address field must name the known place nearest the map's centre point.
        assertEquals(PlaceData.nearest(centre()).addr, text(R.id.input_edit));
        assertEquals(Arrays.asList("人民大道地下停车场", "福州路公共停车场", "西藏中路立体停车库", "南京西路商场停车场", "汉口路停车场",
                "黄陂北路停车场", "武胜路地下车库"), names()); // 九江路 (0 free) is left out
        assertEquals(Arrays.asList("126个", "14个", "3个", "57个", "未知", "22个", "9个"), column(R.id.park_num));
        assertEquals("15元/2小时", column(R.id.park_price).get(4));
        assertEquals(rows().size(), pins().size());
        for (ParkItem p : rows()) { // green from 10 free, red 1-9, gray unknown
            int free = Integer.parseInt(p.getParkPublicFree());
            // same() compares constant states, which match only when the pin's drawable came from
            // that resource.
            assertTrue(same(pin(p), free >= 10 ? R.drawable.pin_green : free > 0 ? R.drawable.pin_red : R.drawable.huisel));
        }
        click(R.id.price_lower);
        // The key is price per charge unit: 15 for 2 gives 7.5 and 10 for 1 gives 10, so a 15元/2小时
        // park sorts ahead of a 10元/小时 one.
        assertSorted(p -> Float.parseFloat(p.getChargeUnitprice()) / Float.parseFloat(p.getChargeUnit()));
        assertEquals("汉口路停车场", names().get(0));
        // Pull-to-refresh reloads the list, and the price order chosen before must survive the
        // reload.
        pull();
        assertSorted(p -> Float.parseFloat(p.getChargeUnitprice()) / Float.parseFloat(p.getChargeUnit()));
        click(R.id.carport_most);
        // Negating the free count turns assertSorted's ascending check into most-free-first, so
        // 126 must come before 57.
        assertSorted(p -> -Integer.parseInt(p.getParkPublicFree()));
        click(R.id.distance_recently);
        assertSorted(p -> Float.parseFloat(p.getDistance()));
        // The list's header takes position 0, so adapter position 2 is rows().get(1).
        list().performItemClick(rowView(1), 2, 2);
        assertEquals(rows().get(1).getId(), assertStarted(LintingDetailActivity.class).getStringExtra("park_id"));

        // Map mode relabels the switch 列表 and keeps the list laid out but hidden. It also removes
        // the sort bar and shows the my-position button.
        click(R.id.btn_switch);
        assertEquals("列表", text(R.id.btn_switch));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.listView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.filtrate).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_mypos).getVisibility());
        popup().performClick(); // the own-position popup searches here
        Intent i = assertStarted(LintingSearchResultActivity.class);
        assertEquals(text(R.id.input_edit), i.getStringExtra("addr"));
        // GeoPoint holds microdegrees, so dividing by 1e6 gives degrees; 1e-5 degrees allows about
        // a metre of difference.
        assertEquals(centre().getLatitudeE6() / 1e6, i.getDoubleExtra("lat", 0), 1e-5);

        ParkItem p = rows().get(1);
        tapPin(p);
        assertEquals(p.getName(), text(popup(), R.id.name_tv));
        // The popup's count and price come from the tapped park, the second row.
        assertEquals("14", text(popup(), R.id.count_tv));
        assertEquals("10元/小时", text(popup(), R.id.money));
        popup().performClick();
        assertEquals(p.getId(), assertStarted(LintingDetailActivity.class).getStringExtra("park_id"));
        // A second tap on the same pin closes its popup, leaving the map with no children.
        tapPin(p);
        assertNull(popup());

        List<String> before = names();
        drag(0, 600); // about 600 m south
        // Moving the map centre starts a new nearby search, so the test waits until the names
        // change.
        waitFor(() -> !names().equals(before));
        assertEquals(PlaceData.nearest(centre()).addr, text(R.id.input_edit));
        // After the drag, every listed park must lie within 500 by getDistance of the new centre.
        for (ParkItem q : rows())
            assertTrue(Float.parseFloat(q.getDistance()) <= 500);
        // My-position recentres the map on the fix, which must bring back exactly the original
        // list.
        click(R.id.btn_mypos);
        waitFor(() -> names().equals(before));
        assertAtFix();
        assertEquals(PlaceData.nearest(centre()).addr, text(R.id.input_edit));
        // Back in list mode, the sort bar returns.
        click(R.id.btn_switch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.filtrate).getVisibility());
    }

    @Test
    public void serverFailureKeepsTheList() {
        // With the backend stopped, a pull must show the error toast and leave the earlier rows
        // untouched.
        List<String> before = names();
        BackendServer.stop();
        pull();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("服务器通信错误", ShadowToast.getTextOfLatestToast());
        assertEquals(before, names());
    }

    @Test
    public void baoyueWithFilterAndPublish() {
        // category() switches the screen through the title popup and waits for the new rows.
        category(R.id.baoyue_sp);
        assertEquals("包月", text(R.id.title_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter_btn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.publish).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.filtrate).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.input_switch_btn).getVisibility());
        assertEquals(Arrays.asList("人民大道地下停车场", "西藏中路立体停车库", "南京西路商场停车场", "黄陂北路停车场"), names());
        // Index 2 is 南京西路商场停车场, the third of the four 包月 parks.
        assertEquals("单价 900.00元/3月", column(R.id.park_price).get(2));
        assertEquals("剩余车位 15个", column(R.id.park_count).get(2));
        assertEquals("19:00-07:00", column(R.id.park_time).get(2));

        click(R.id.filter_btn);
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(filter.isShowing() && filter.isFocusable()); // focus takes the Back key
        key(filter.getContentView(), KeyEvent.KEYCODE_BACK);
        assertFalse(filter.isShowing());
        // No toast means the popup consumed Back, and Back never reached the activity's
        // double-Back exit prompt.
        assertNull(ShadowToast.getLatestToast());
        ExpandableListView groups = filter.getContentView().findViewById(R.id.listItems);
        // The view made for group 0 is passed back as convertView for group 1, so the adapter must
        // rebind it to group 1's title rather than keep group 0's.
        View header = groups.getExpandableListAdapter().getGroupView(0, true, null, groups);
        assertEquals("套餐期限", text(groups.getExpandableListAdapter().getGroupView(1, true, header, groups), R.id.groupTo));
        click(R.id.filter_btn);
        // Choosing 夜间 and 3月 must narrow the four 包月 parks to one.
        option(filter, "夜间");
        option(filter, "3月");
        filter.getContentView().findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList("南京西路商场停车场"), names());
        assertEquals(1, pins().size());
        // The single remaining pin must use the 包月 marker pin_yue.
        assertTrue(same(pin(rows().get(0)), R.drawable.pin_yue));
        click(R.id.filter_btn);
        // A different pair of options on the reopened popup must give a different single park.
        option(filter, "全天");
        option(filter, "6月");
        filter.getContentView().findViewById(R.id.confirm).performClick();
        assertEquals(Arrays.asList("黄陂北路停车场"), names());

        ParkItem p = rows().get(0);
        click(R.id.btn_switch);
        tapPin(p);
        assertEquals("00:00-24:00", text(popup(), R.id.time));
        assertEquals("3300.00元/6月", text(popup(), R.id.price));
        popup().performClick();
        assertEquals(p.getId(), assertStarted(BaoyueDetailActivity.class).getStringExtra("park_id"));
        // Opening a detail from a pin must leave the filtered list at its one row.
        assertEquals(1, names().size());

        click(R.id.publish);
        Intent i = assertStarted(PublishActivity.class);
        // PublishActivity gets type 1 from 包月 and type 2 from 错峰, plus the current address as
        // request_words.
        assertEquals(1, i.getIntExtra("type", 0));
        assertEquals(text(R.id.input_edit), i.getStringExtra("request_words"));
        assertNotNull(i.getStringExtra("city"));
    }

    @Test
    public void cuofengNoticeOnce() throws Exception {
        // Picking 错峰 first opens CuofengAlertActivity, and its result decides whether the category
        // changes.
        category(R.id.cuofeng_sp);
        CuofengAlertActivity notice = next(a);
        // Leaving the notice with Back must leave the screen on 临停.
        notice.onBackPressed();
        // Robolectric delivers no result on its own, so answer() hands the notice's result code
        // back to the map screen.
        answer(notice);
        assertEquals("临停", text(R.id.title_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.filtrate).getVisibility());
        click(R.id.btn_switch);
        assertEquals(View.GONE, a.findViewById(R.id.filtrate).getVisibility());
        click(R.id.btn_switch);

        category(R.id.cuofeng_sp);
        notice = next(a);
        // Accepting the notice is what switches the screen to 错峰.
        notice.findViewById(R.id.btn_accept).performClick();
        answer(notice);
        assertEquals("错峰", text(R.id.title_tv));
        // Waits for the 福州路 park and also for rows drawn with the 错峰 layout, the one with a price
        // view, since the earlier rows may still be listed.
        waitFor(() -> names().contains("福州路公共停车场") && rowView(0).findViewById(R.id.price) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.publish).getVisibility());
        // names(), rows() and column() all walk the same adapter, so i indexes all three.
        int i = names().indexOf("福州路公共停车场");
        assertEquals("单价350.00元/月", column(R.id.price).get(i));
        assertEquals("19:00-07:00", column(R.id.park_time).get(i));
        click(R.id.publish);
        assertEquals(2, assertStarted(PublishActivity.class).getIntExtra("type", 0));

        ParkItem p = rows().get(i);
        int n = names().size();
        click(R.id.btn_switch);
        tapPin(p);
        assertTrue(same(pin(p), R.drawable.pin_cuo));
        assertEquals("14", text(popup(), R.id.count));
        popup().performClick();
        assertEquals(p.getId(), assertStarted(CuofengDetailActivity.class).getStringExtra("park_id"));
        assertEquals(n, names().size()); // a pin tap adds no row
        assertEquals(n, ScreenTest.<List<?>>field(a, "mParkList").size()); // nor a park to the list's data

        category(R.id.baoyue_sp);
        // Once the notice is accepted, leaving 错峰 and coming back starts no notice.
        category(R.id.cuofeng_sp);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("错峰", text(R.id.title_tv));

        HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // a 错峰 reply without a parkList
        // Every path gets a status Y body with no parkList, and the screen must then clear both
        // the rows and the pins rather than keep the old parks.
        none.createContext("/", ex -> {
            byte[] b = "{\"status\":\"Y\",\"msg\":\"查询成功\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        none.start();
        // BASE_URL is static, so the drag's reload goes to this stub.
        AppServer.BASE_URL = "http://127.0.0.1:" + none.getAddress().getPort() + "/";
        drag(0, 600);
        waitFor(() -> rows().isEmpty());
        assertTrue(pins().isEmpty());
        // A delay of 0 stops the stub without waiting for open exchanges.
        none.stop(0);
    }

    @Test
    public void navigateFromARow() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(a);
        ParkItem p = rows().get(0);
        rowView(0).findViewById(R.id.btn_daohang).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView option = d.findViewById(R.id.gaode_nav);
        // The option's container is two parents up; its background colour must differ from the
        // label's text colour so the label can be read.
        int background = ((ColorDrawable) ((View) option.getParent().getParent()).getBackground()).getColor();
        assertNotEquals(background, option.getCurrentTextColor());
        // Choosing gaode_nav with always_use while no such app is installed shows the install
        // toast and stores nothing, so the key still reads not_set.
        option.performClick();
        d.findViewById(R.id.always_use).performClick();
        assertEquals("抱歉，您手机里面并未安装高德地图软件，请先安装", ShadowToast.getTextOfLatestToast());
        assertEquals("not_set", prefs.getString("always_choose_nav", "not_set"));
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Once that package is registered the app counts as installed, so justone_use launches an
        // intent aimed at it by package name.
        shadowOf(a.getPackageManager()).installPackage(gaode);
        rowView(0).findViewById(R.id.btn_daohang).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.gaode_nav).performClick();
        d.findViewById(R.id.justone_use).performClick();
        assertEquals("com.autonavi.minimap", shadowOf(a).getNextStartedActivity().getPackage());

        rowView(0).findViewById(R.id.btn_daohang).performClick();
        d = ShadowDialog.getLatestDialog();
        // my_nav with always_use stores myself and closes the dialog. It then starts
        // NavigateActivity with sp=true and this park as the destination.
        d.findViewById(R.id.my_nav).performClick();
        d.findViewById(R.id.always_use).performClick();
        assertFalse(d.isShowing());
        Intent i = assertStarted(NavigateActivity.class);
        assertTrue(i.getBooleanExtra("sp", false));
        assertEquals(p.getLat(), i.getDoubleExtra("end_lat", 0), 0);
        assertEquals(p.getLng(), i.getDoubleExtra("end_lng", 0), 0);
        assertEquals("myself", prefs.getString("always_choose_nav", "not_set"));

        // With myself stored, another row's button skips the chooser: no new dialog appears and
        // navigation starts straight to that row's park.
        rowView(1).findViewById(R.id.btn_daohang).performClick();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(rows().get(1).getLat(), assertStarted(NavigateActivity.class).getDoubleExtra("end_lat", 0), 0);
    }

    @Test
    public void floatingMenu() {
        // The floating button and its menu are separate windows in the window manager, each found
        // by a view id it contains.
        View button = window(R.id.float_iv), menu = window(R.id.my_parking);
        assertEquals(View.VISIBLE, button.getVisibility());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        // The start x is half the screen width; taken from the centre, +width/2 is the right edge
        // and -width/2 the left.
        int edge = a.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(edge, lp.x);
        touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        // Dragging 100 px past -edge and releasing must leave the button at or beyond the left
        // edge a second later.
        touch(button, MotionEvent.ACTION_MOVE, -edge - 100, 40);
        touch(button, MotionEvent.ACTION_UP, -edge - 100, 40);
        pass(1000);
        assertTrue(((WindowManager.LayoutParams) button.getLayoutParams()).x <= -edge); // glides to the left edge

        // Each entry gives the menu view's id name, the expected screen, and a boolean extra that
        // must be true, or null for none; logged out, my_parking and history go to login, each
        // with its own flag.
        String[][] loggedOut = {{"my_parking", "LoginActivity", "my_park_face"}, {"find_parking", "FindParkingActivity", null},
                {"history", "LoginActivity", "history_my"}, {"myself", "MyAccountActivity", null}};
        for (String[] e : loggedOut)
            openFromMenu(button, menu, e);
        // A login with an id sends my_parking and history to their own screens instead.
        AppServer.getInstance().setLoginInfo(new com.google.gson.Gson().fromJson("{\"id\":\"U1\"}", LoginInfo.class));
        openFromMenu(button, menu, new String[]{"my_parking", "MyParkingActivity", null});
        openFromMenu(button, menu, new String[]{"history", "ChoosePlateNumber1Activity", null});

        tapView(button);
        touch(menu, MotionEvent.ACTION_DOWN, 5, 5); // outside the entries
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // Pausing the map screen hides the floating button.
        ctl.pause();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void backTwiceWithin3sLeaves() {
        // The first Back shows the prompt; 3.1 s later it has expired, so the second only prompts
        // again, making two toasts, and a third within the window finishes and kills the process.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        pass(3100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void recycledRowShowsItsOwnPark() {
        // Row 1 is drawn into the view made for row 0; a park with no price must clear price_info2
        // and scroll_point rather than keep row 0's values.
        LintingAdapter ad = new LintingAdapter(a);
        ParkItem bare = new ParkItem();
        bare.setName("无价停车场");
        bare.setParkPublicFree("0");
        ad.setData(Arrays.asList(rows().get(0), bare));
        View v = ad.getView(1, ad.getView(0, null, list()), list());
        assertEquals("", text(v, R.id.price_info2));
        assertNull(((ImageView) v.findViewById(R.id.scroll_point)).getDrawable());
    }

    @Test
    public void gaodeGetsGcj02() {
        // A GCJ-02 point goes to Baidu coordinates through the map library and back through
        // bd2gcj. bd2gcj takes {lng, lat} and returns {lat, lng}, and the round trip must land
        // within 2e-5 degrees, about 2 m.
        GeoPoint bd = CoordinateConvert.fromGcjToBaidu(new GeoPoint(31224400, 121467200));
        double[] g = new LintingAdapter(a).bd2gcj(new double[]{bd.getLongitudeE6() / 1e6, bd.getLatitudeE6() / 1e6});
        assertEquals(31.2244, g[0], 2e-5);
        assertEquals(121.4672, g[1], 2e-5);
    }

    // ---- a user's moves and what they see

    private void openFromMenu(View button, View menu, String[] e) {
        // Opening the menu must hide the button, and choosing an entry must close the menu.
        tapView(button);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // Entries are looked up by their id name, which is why the table holds strings.
        menu.findViewById(a.getResources().getIdentifier(e[0], "id", a.getPackageName())).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dalvovan." + e[1], i.getComponent().getClassName());
        assertTrue(e[2] == null || i.getBooleanExtra(e[2], false));
        assertEquals(View.GONE, menu.getVisibility());
        // A pause then resume between entries brings the button back for the next tap, since
        // pausing hides it.
        ctl.pause().resume();
    }

    private View window(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Searches every window view the shadow window manager holds and fails if none contains
        // id.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v.findViewById(id) != null)
                return v;
        throw new AssertionError("no window");
    }

    private void category(int row) {
        click(R.id.title_tv);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // first is null on an empty list, so any row that later appears counts as changed.
        Object first = rows().isEmpty() ? null : rows().get(0);
        menu.getContentView().findViewById(row).performClick();
        assertFalse(menu.isShowing());
        // Either the notice was started, or the first park object is a different instance;
        // comparing identity rather than names also catches a reload that returns the same parks.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || !rows().isEmpty() && rows().get(0) != first);
    }

    private void answer(CuofengAlertActivity notice) {
        // Passes the notice's starting intent and the result code it set, with no data.
        shadowOf(a).receiveResult(notice.getIntent(), shadowOf(notice).getResultCode(), null);
    }

    private void option(PopupWindow filter, String label) {
        box(filter, label).performClick();
        assertTrue(box(filter, label).isChecked()); // one tap chooses it
    }

    private CheckBox box(PopupWindow filter, String label) {
        // Settles first so the expandable list has laid out its rows; only rows holding a childTo
        // checkbox are options, so group headers are skipped.
        waitFor(() -> true);
        ViewGroup list = filter.getContentView().findViewById(R.id.listItems);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.childTo) != null && label.equals(text(list.getChildAt(i), R.id.item_title)))
                return list.getChildAt(i).findViewById(R.id.childTo);
        throw new AssertionError("no option " + label);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private void pull() {
        View v = a.findViewById(R.id.listView);
        // The first park object is kept so a reload shows up as a new instance.
        Object first = rows().get(0);
        // Drags 295 px down from near the list's top to trigger pull-to-refresh, then stops at a
        // new first row or at any toast, the error path.
        touch(v, MotionEvent.ACTION_DOWN, 50, 5);
        touch(v, MotionEvent.ACTION_MOVE, 50, 300);
        touch(v, MotionEvent.ACTION_UP, 50, 300);
        waitFor(() -> rows().get(0) != first || ShadowToast.getLatestToast() != null);
    }

    private void drag(int dx, int dy) {
        // The finger moves by (-dx, -dy) from the map's middle, so a positive dy pushes the map up
        // and shifts its centre south.
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_MOVE, x - dx, y - dy);
        touch(map, MotionEvent.ACTION_UP, x - dx, y - dy);
    }

    private void tapPin(ParkItem p) {
        Point pt = map.getProjection().toPixels(point(p), null);
        // Taps 4 px above the park's projected pixel.
        touch(map, MotionEvent.ACTION_DOWN, pt.x, pt.y - 4);
        touch(map, MotionEvent.ACTION_UP, pt.x, pt.y - 4);
        waitFor(() -> true);
    }

    private void tapView(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 2, 2);
        touch(v, MotionEvent.ACTION_UP, 2, 2);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are 0 and there are no meta keys; recycle() returns the event to
        // the shared pool after dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void key(View v, int code) {
        // Down then up are sent to the root view, so whatever holds focus in that window handles
        // the key.
        v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        waitFor(() -> true);
    }

    private Intent assertStarted(Class<?> c) {
        // getNextStartedActivity removes the intent it returns, so each start is checked once and
        // in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private GeoPoint centre() {
        waitFor(() -> true);
        // Reads the geo point under the map's middle pixel after settling.
        return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
    }

    private void assertAtFix() {
        // FIX_LAT and FIX_LNG are treated as GCJ-02 degrees and converted to Baidu coordinates; 20
        // microdegrees is about 2 m.
        GeoPoint fix = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) (FIX_LAT * 1E6), (int) (FIX_LNG * 1E6)));
        assertEquals(fix.getLatitudeE6(), centre().getLatitudeE6(), 20);
        assertEquals(fix.getLongitudeE6(), centre().getLongitudeE6(), 20);
    }

    private View popup() {
        // With no child views the map has no popup, so this returns null.
        return map.getChildCount() == 0 ? null : map.getChildAt(map.getChildCount() - 1);
    }

    private List<OverlayItem> pins() {
        // Park pins are read from the last overlay on the map.
        return ((ItemizedOverlay) map.getOverlays().get(map.getOverlays().size() - 1)).getAllItem();
    }

    private Drawable pin(ParkItem p) {
        try {
            // OverlayItem's point and marker are private, so they are read by reflection, and pins
            // are matched on exact microdegrees from point(p).
            Field pt = OverlayItem.class.getDeclaredField("mPoint"), mk = OverlayItem.class.getDeclaredField("mMarker");
            pt.setAccessible(true);
            mk.setAccessible(true);
            for (OverlayItem o : pins())
                if (((GeoPoint) pt.get(o)).getLatitudeE6() == point(p).getLatitudeE6()
                        && ((GeoPoint) pt.get(o)).getLongitudeE6() == point(p).getLongitudeE6())
                    return (Drawable) mk.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no pin for " + p.getName());
    }

    private boolean same(Drawable d, int res) {
        // Drawables from the same resource share one constant state, so identity shows the
        // resource.
        return d.getConstantState() == a.getDrawable(res).getConstantState();
    }

    private static GeoPoint point(ParkItem p) {
        // Degrees become microdegrees by (int) truncation, the same way for every lookup, so exact
        // equality works.
        return new GeoPoint((int) (p.getLat() * 1E6), (int) (p.getLng() * 1E6));
    }

    private ListView list() {
        // The pull-to-refresh wrapper holds the real ListView.
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    private List<ParkItem> rows() {
        List<ParkItem> r = new ArrayList<>();
        ListAdapter ad = list().getAdapter();
        // A missing adapter yields an empty list, and entries that aren't ParkItem, the header's
        // among them, are skipped.
        for (int i = 0; ad != null && i < ad.getCount(); i++)
            if (ad.getItem(i) instanceof ParkItem)
                r.add((ParkItem) ad.getItem(i));
        return r;
    }

    private List<String> names() {
        List<String> r = new ArrayList<>();
        rows().forEach(p -> r.add(p.getName()));
        return r;
    }

    /** Row i as the list draws it (the list's own header comes first). */
    private View rowView(int i) {
        // Passing null builds a fresh view each call rather than returning the one on screen.
        return list().getAdapter().getView(i + 1, null, list());
    }

    private List<String> column(int id) {
        List<String> r = new ArrayList<>();
        // Every row is built anew on each call, so the result does not depend on scrolling.
        for (int i = 0; i < rows().size(); i++)
            r.add(text(rowView(i), id));
        return r;
    }

    private void assertSorted(ToDoubleFunction<ParkItem> key) {
        List<ParkItem> r = rows();
        for (int i = 1; i < r.size(); i++)
            assertTrue(names().toString(), key.applyAsDouble(r.get(i - 1)) <= key.applyAsDouble(r.get(i)));
    }

    private String text(int id) {
        // Searches the whole window from the decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
