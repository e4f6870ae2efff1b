/*
 * Robolectric tests that drive the three park detail screens (临停, 包月, 错峰) through their real views
 * against the backend replacement, checking text, dialogs, toasts and the screens each action
 * starts. open builds a detail with park_id and an optional product_id, then waits until both the
 * park and its comment list have loaded. started and loginFor consume the login screen launched
 * for a given request code and answer it with result 6, after which the pending action (favourite,
 * booking, comment, correction) is expected to go on by itself. State is shared across steps
 * through the AppServer singleton, ParkingApplication's booked park, the latest ShadowDialog and
 * the latest toast.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.widget.BookDialog;
import com.dalvovan.widget.SelectNavigationDialog;
import com.dalvovan.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Park details (临停, 包月, 错峰): information, comments, favourites, corrections, sharing and booking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ParkDetailTest extends ScreenTest {

    /** Opens a detail with the intent the map screen (or 我的收藏, with a product) gives it. */
    static <T extends ParkDetailActivity> T open(Class<T> c, String park, String product) {
        // Component and park_id always go in; product_id is only added when given, so a null
        // product leaves the extra absent rather than present with a null value.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("park_id", park);
        if (product != null)
            i.putExtra("product_id", product);
        // setup() runs create, start and resume before the activity is handed back.
        T a = Robolectric.buildActivity(c, i).setup().get();
        // Park and comments arrive asynchronously; without this wait every text check would read
        // empty views.
        waitFor(() -> a.mParkItem != null && a.mDataList != null);
        return a;
    }

    /** The screen {@code a} started last for a result: checks its class and request code. */
    static Intent started(Activity a, Class<?> c, int code) {
        // A start for a result is recorded in both the for-result queue and the plain started
        // queue, so both are popped here. Later getNextStartedActivity calls then see only
        // launches made after this one.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), r.intent.getComponent().getClassName());
        assertEquals(code, r.requestCode);
        return r.intent;
    }

    /** Logs in where the login screen was opened for {@code code}, and gives back its result 6. */
    static void loginFor(Activity a, int code) {
        Intent in = started(a, LoginActivity.class, code);
        login();
        // The login screen's intent is handed back with result code 6 and no data, which is what
        // the detail screens react to after a login.
        shadowOf(a).receiveResult(in, 6, null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Accepts an Activity or a Dialog; any other object fails the Dialog cast.
     */
    static String text(Object a, int id) {
        View v = a instanceof Activity ? ((Activity) a).findViewById(id) : ((Dialog) a).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void waitText(Activity a, String s) {
        waitFor(() -> texts(a).contains(s));
    }

    @Test
    public void lintingDetailShowsParkCommentsAndTabs() {
        LintingDetailActivity a = open(LintingDetailActivity.class, "P05", null);
        String t = texts(a);
        // The free space count is matched with \d+ because it is not fixed by the test, and .* at
        // both ends lets other visible text surround the expected run.
        assertTrue(t, t.matches(".*南京西路商场停车场 \\| 黄浦区南京西路2号 \\| 车位余量 \\d+ 个 \\| 价格 10元/小时 \\| "
                + "\\(首1小时15元，次1小时10元） \\| 周末首小时免费 \\| 预订 \\| 导航 \\| 评论\\(共1条\\) \\| 133\\*\\*\\*\\*9012 \\| "
                + "2024-06-15 \\| 商场购物满额可减停车费。 \\| 评论 \\| 分享 \\| 未收藏 \\| 纠错.*"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tag_iv1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tag_iv2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tag_iv3).getVisibility());
        // The header picture loads in the background, so the test waits until it has become a
        // BitmapDrawable.
        waitFor(() -> ((ImageView) a.findViewById(R.id.header_image)).getDrawable() instanceof BitmapDrawable);

        tap(a, R.id.daohang_btn);
        // Tapping 导航 must show the navigation chooser rather than start navigation at once.
        Dialog nav = ShadowDialog.getLatestDialog();
        assertTrue(nav instanceof SelectNavigationDialog);
        ((RadioButton) nav.findViewById(R.id.my_nav)).setChecked(true);
        nav.findViewById(R.id.justone_use).performClick();
        // With the in-app option chosen, NavigateActivity gets the park latitude as end_lat and sp
        // set to true.
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), go.getComponent().getClassName());
        assertEquals(a.mParkItem.getLat(), go.getDoubleExtra("end_lat", 0), 1e-9);
        assertTrue(go.getBooleanExtra("sp", false));
        // An installed map app is found by its package (a recent platform hides other apps' data folders).
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Registering the package with the shadow package manager is what makes the external
        // option available; the started intent must then target that package.
        shadowOf(a.getPackageManager()).installPackage(baidu);
        tap(a, R.id.daohang_btn);
        Dialog nav2 = ShadowDialog.getLatestDialog();
        ((RadioButton) nav2.findViewById(R.id.baidu_nav)).setChecked(true);
        nav2.findViewById(R.id.justone_use).performClick();
        assertEquals("com.baidu.BaiduMap", shadowOf(a).getNextStartedActivity().getPackage());
        tap(a, R.id.left_btn);
        // The back button finishes the detail screen.
        assertTrue(a.isFinishing());

        LintingDetailActivity unknown = open(LintingDetailActivity.class, "P06", null);
        // When free space is unknown, the screen shows 未知 in place of a number, and this park's
        // price is per two hours.
        assertTrue(texts(unknown).contains("车位余量 未知 | 价格 15元/2小时"));
        // The booking button is swapped for its yuding_btnN variant, and no header picture is ever
        // set.
        assertEquals(View.GONE, unknown.findViewById(R.id.yuding_btn).getVisibility());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.yuding_btnN).getVisibility());
        assertNull(((ImageView) unknown.findViewById(R.id.header_image)).getDrawable());

        // Built without open(), because an unknown park never fills mParkItem and open's wait
        // would never end.
        LintingDetailActivity none = Robolectric.buildActivity(LintingDetailActivity.class, new Intent().putExtra("park_id", "P99")).setup().get();
        waitFor(() -> "无此停车场".equals(toast()));
        // Logged in, so the tabs cannot stop at the login screen; anything they did would have to
        // come from the missing park.
        login();
        for (int tab : new int[] {R.id.fenxiang_tab, R.id.pinglun_tab, R.id.jiucuo_tab, R.id.shoucang_tab})
            tap(none, tab); // nothing to share, comment on, correct or collect without the park
        // Neither a share dialog nor any started screen may result.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void commentsComeTenAtATimeAndPullingUpLoadsMore() {
        login();
        // Each callback adds its status, so waiting for a sum of 12 relies on each of the twelve
        // posts reporting 1.
        int[] done = {0};
        for (int i = 0; i < 12; i++)
            AppServer.getInstance().commentPark("P28", AppServer.getInstance().getLoginInfo().getId(), 4, "评论" + i,
                    (s, m, d) -> done[0] += s);
        waitFor(() -> done[0] == 12);
        LintingDetailActivity a = open(LintingDetailActivity.class, "P28", null);
        // Only the first page of ten is loaded, and the header counts what is loaded, not the
        // twelve posted.
        assertTrue(texts(a).contains("评论(共10条)"));
        long t = 0;
        // A 600 px upward drag (y 900 to 300) on the pull-to-refresh list asks for the next page.
        a.mPRList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        a.mPRList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        a.mPRList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        waitText(a, "评论(共12条)");
        // The first comment posted is only looked for after the second page has arrived.
        assertTrue(texts(a).contains("评论0"));
    }

    @Test
    public void favouriteAfterLoginThenOff() {
        LintingDetailActivity a = open(LintingDetailActivity.class, "P07", null);
        tap(a, R.id.shoucang_tab);
        // Tapping the favourite tab while logged out opens login with request code 5; the
        // favourite completes once that returns.
        loginFor(a, 5);
        waitFor(() -> text(a, R.id.collect_wd).equals("已收藏"));
        assertEquals("收藏成功", toast());
        // A freshly opened screen reads the favourite back from the server, proving it was stored
        // rather than only shown.
        assertTrue(open(LintingDetailActivity.class, "P07", null).mIsFavorited);

        tap(a, R.id.shoucang_tab);
        waitFor(() -> text(a, R.id.collect_wd).equals("未收藏"));
        assertEquals("已取消收藏", toast());
        // Turning it off must be stored too, as a new screen shows 未收藏 again.
        assertEquals("未收藏", text(open(LintingDetailActivity.class, "P07", null), R.id.collect_wd));
    }

    @Test
    public void bookingLogsInChoosesPlateAndOpensWaitingScreen() {
        LintingDetailActivity a = open(LintingDetailActivity.class, "P01", null);
        tap(a, R.id.yuding_btn);
        // Booking asks for login with request code 4, then for a plate with ChooseCarnumActivity
        // and request code 2.
        loginFor(a, 4);
        // Result 1 with a plateno extra is what opens the booking dialog for that plate.
        shadowOf(a).receiveResult(started(a, ChooseCarnumActivity.class, 2), 1, new Intent().putExtra("plateno", "沪A66666"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("人民大道地下停车场", text(d, R.id.title));
        assertEquals("沪A66666", text(d, R.id.chepaihao));
        d.findViewById(R.id.btn_book).performClick();
        ParkingApplication app = (ParkingApplication) a.getApplication();
        // The booking call is asynchronous; the booked park is kept on the application object.
        waitFor(() -> app.getBookPark() != null);
        assertEquals("P01", app.getBookPark().getId());
        // peek rather than pop, so next(a) can still start the waiting screen from this same
        // intent.
        Intent go = shadowOf(a).peekNextStartedActivity();
        assertTrue(go.getBooleanExtra("book", false));
        assertNotNull(go.getStringExtra("book_id"));
        Activity wait = next(a);
        assertTrue(wait instanceof NavigateActivity);
        // The waiting screen is NavigateActivity in booking mode, whose right button offers
        // cancelling the booking.
        assertEquals("取消预订", text(wait, R.id.right_btn));
    }

    @Test
    public void bookingIsRefusedWhenNoSpaceIsFree() {
        // Logging in first sends the booking tap straight to the plate chooser.
        login();
        LintingDetailActivity a = open(LintingDetailActivity.class, "P04", null);
        tap(a, R.id.yuding_btn);
        shadowOf(a).receiveResult(started(a, ChooseCarnumActivity.class, 2), 1, new Intent().putExtra("plateno", "沪A77777"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_book).performClick();
        // For a park with no free space the server refuses, and nothing is recorded as booked.
        waitFor(() -> "该停车场车位已满".equals(toast()));
        assertNull(((ParkingApplication) a.getApplication()).getBookPark());
    }

    @Test
    public void baoyueDetailSwapsProductsAndFavouritesTheShownOne() {
        login();
        BaoyueDetailActivity a = open(BaoyueDetailActivity.class, "P13", null);
        // P13 has two products: the shown one fills the header, and the other is listed below with
        // its own hours, free count and price.
        assertTrue(texts(a).contains("车位余量 :33 个 | ￥300.00元/1月 | 19:00 - 07:00 | (可停车时长约12小时) | 购买 | "
                + "08:00 - 18:00 | 余位  | 10 | ￥1200.00元/月"));
        Spanned price = (Spanned) ((TextView) a.findViewById(R.id.price)).getText();
        // The price text carries two RelativeSizeSpans, so parts of it are drawn at another size.
        assertEquals(2, price.getSpans(0, price.length(), RelativeSizeSpan.class).length);
        waitFor(() -> ((ImageView) a.findViewById(R.id.header_image)).getDrawable() instanceof BitmapDrawable);
        tap(a, R.id.shoucang_tab);
        waitFor(() -> text(a, R.id.collect_wd).equals("已收藏"));
        View row = ((ViewGroup) a.findViewById(R.id.list_layout)).getChildAt(0);
        // Tapping a listed product swaps it with the shown one, so the header and the row trade
        // places.
        row.performClick();
        assertTrue(texts(a).contains("车位余量 :10 个 | ￥1200.00元/3月 | 08:00 - 18:00 | (可停车时长约10小时) | 购买 | "
                + "19:00 - 07:00 | 余位  | 33 | ￥300.00元/月"));
        // The favourite state follows the shown product: the swapped-in product is not favourited,
        // and swapping back shows the favourite again.
        assertEquals("未收藏", text(a, R.id.collect_wd));
        row.performClick();
        assertEquals("已收藏", text(a, R.id.collect_wd));
        tap(a, R.id.btn_buy);
        // Buying is not available yet and only shows a toast.
        assertEquals("该功能正在建设中", toast());

        // A product_id from 我的收藏 decides which product is shown first; SP09 is the 1200 product
        // and SP07 the 300 one.
        BaoyueDetailActivity chosen = open(BaoyueDetailActivity.class, "P13", "SP09");
        assertTrue(texts(chosen).contains("￥1200.00元/3月 | 08:00 - 18:00 | (可停车时长约10小时) | 购买 | 19:00 - 07:00"));
        BaoyueDetailActivity first = open(BaoyueDetailActivity.class, "P13", "SP07");
        ((ViewGroup) first.findViewById(R.id.list_layout)).getChildAt(0).performClick();
        assertTrue(texts(first).contains("￥1200.00元/3月 | 08:00 - 18:00 | (可停车时长约10小时) | 购买 | 19:00 - 07:00"));
    }

    @Test
    public void cuofengDetailFromPinAndFromFavourite() {
        CuofengDetailActivity a = open(CuofengDetailActivity.class, "P08", null);
        assertTrue(texts(a).matches(".*武胜路地下车库 \\| 黄浦区武胜路120号 \\| 07:00 - 23:00 \\| 剩余车位: \\d+ 个 \\| ￥10元 \\| 预订.*"));
        tap(a, R.id.btn_book);
        // Booking off-peak space is not available and only shows a toast.
        assertEquals("该功能正在建设中", toast());
        tap(a, R.id.shoucang_tab);
        // The off-peak favourite tab asks for login with request code 9.
        loginFor(a, 9);
        waitFor(() -> text(a, R.id.collect_wd).equals("已收藏"));

        CuofengDetailActivity fav = open(CuofengDetailActivity.class, "P08", "MP02");
        // Opening with the product MP02 shows it favourited, so the favourite is kept for a
        // product of the park.
        assertEquals("已收藏", text(fav, R.id.collect_wd));
        tap(a, R.id.shoucang_tab); // off again in the screen that turned it on
        waitFor(() -> text(a, R.id.collect_wd).equals("未收藏"));
        assertEquals("已取消收藏", toast());

        CuofengDetailActivity none = open(CuofengDetailActivity.class, "P15", null); // a park with no products
        assertEquals("未收藏", text(none, R.id.collect_wd));
        tap(none, R.id.shoucang_tab);
        // Favouriting needs a product; a park without any only gets a toast.
        assertEquals("当前停车场没有产品", toast());
    }

    @Test
    public void commentFromBaoyueAfterLoginReloadsComments() {
        BaoyueDetailActivity a = open(BaoyueDetailActivity.class, "P03", null);
        // Taken before commenting, so the later header can be checked against one more.
        int before = a.mDataList.list.size();
        tap(a, R.id.pinglun_tab);
        // Comment asks for login with request code 7 and, after it, opens CommentActivity with
        // request code 1.
        loginFor(a, 7);
        Intent in = started(a, CommentActivity.class, 1);
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, in).setup().get();
        tap(c, R.id.commit_btn);
        // An empty comment is refused before anything is sent.
        assertEquals("评论内容不能为空", toast());
        ((EditText) c.findViewById(R.id.content_edit)).getText().append("夜里也有空位ok");
        assertEquals("剩余字数:293", text(c, R.id.char_count));
        tap(c, R.id.commit_btn);
        waitFor(c::isFinishing);
        assertEquals(1, shadowOf(c).getResultCode());
        // Feeding CommentActivity's result 1 back into the detail makes it reload its comments.
        shadowOf(a).receiveResult(in, 1, null);
        waitText(a, "评论(共" + (before + 1) + "条)");
        assertTrue(texts(a).contains("夜里也有空位ok"));
    }

    @Test
    public void correctionFromCuofengAfterLogin() {
        CuofengDetailActivity a = open(CuofengDetailActivity.class, "P11", null);
        tap(a, R.id.jiucuo_tab);
        // Correction asks for login with request code 8, and afterwards starts JiucuoActivity
        // normally rather than for a result.
        loginFor(a, 8);
        JiucuoActivity j = next(a);
        assertEquals("新闸路停车场", text(j, R.id.name_tv));
        tap(j, R.id.commit_btn);
        // A correction with no field filled is refused with a toast.
        assertEquals("请输入要纠错的内容", toast());
        ((EditText) j.findViewById(R.id.price_edit)).setText("首小时12元");
        tap(j, R.id.commit_btn);
        waitFor(j::isFinishing);
        assertEquals("纠错信息提交成功！", toast());
    }

    @Test
    public void shareShowsParkName() {
        LintingDetailActivity a = open(LintingDetailActivity.class, "P02", null);
        tap(a, R.id.fenxiang_tab);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog && d.isShowing());
        // The share dialog is titled 找车位 and carries the park name as its message.
        assertEquals("找车位", text(d, R.id.title));
        assertEquals("福州路公共停车场", text(d, R.id.message));
    }

    @Test
    public void confirmBookingOnMap() {
        login();
        Object[] parks = {null};
        // Asks the server for parks within 500 around the given point and keeps the list handed to
        // the callback.
        AppServer.getInstance().getLintingListN(31.2304, 121.4737, 500, (s, m, d) -> parks[0] = d);
        waitFor(() -> parks[0] != null);
        ParkItem park = ((List<ParkItem>) parks[0]).get(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmBookActivity.class)
                .putExtra("parkitem", park).putExtra("plateno", "沪A88888");
        ConfirmBookActivity a = Robolectric.buildActivity(ConfirmBookActivity.class, i).setup().get();
        MapView map = a.findViewById(R.id.mapView);
        // The confirm screen's map holds one overlay with exactly one marker, the park.
        assertEquals(1, ((ItemizedOverlay) map.getOverlays().get(0)).getAllItem().size());
        // The name is followed by a distance label and the park's distance.
        assertTrue(texts(a).contains(park.getName() + " | 距离： | " + park.getDistance()));
        // Confirming opens the same booking dialog, already filled with the plate from the intent.
        tap(a, R.id.btn_ok);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("沪A88888", text(d, R.id.chepaihao));
        d.findViewById(R.id.btn_book).performClick();
        ParkingApplication app = (ParkingApplication) a.getApplication();
        waitFor(() -> app.getBookPark() != null);
        assertEquals(park.getId(), app.getBookPark().getId());
        // A successful booking leads to the waiting screen with its cancel-booking button.
        assertEquals("取消预订", text(next(a), R.id.right_btn));
    }
}
