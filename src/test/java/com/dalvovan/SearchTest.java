/*
 * Tests the search path: the map's text and voice input, FindParkInputActivity with suggestions
 * and history, VoiceParkActivity, LintingSearchResultActivity's map and list, and
 * AdvancedSearchActivity. Sub-screens are built by next() from the intent the map started, and
 * returnTo hands their finished result back, so each test walks the path the system would take.
 * LAT and LNG are where 人民广场 resolves, and the tests check that these coordinates and the found
 * address reach the result screen's intent. rows and names read the parks out of the
 * pull-to-refresh list, and the waits cover server answers that arrive on another thread.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalvovan.server.bean.ParkItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

/** Address and voice search from the map, the search result, advanced search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ScreenTest {
    static final double LAT = 31.2304, LNG = 121.4737; // 人民广场 in the place file

    static FindParkingActivity map() {
        FindParkingActivity map = Robolectric.buildActivity(FindParkingActivity.class).setup().get();
        // The map fills its input with an address once located; the input screen uses that text as
        // its hint and empty search.
        waitFor(() -> text(map, R.id.input_edit).length() > 0);
        return map;
    }

    /** The search result as the map opens it after a search that found 人民广场. */
    static LintingSearchResultActivity result() {
        // The same point and address the search for 人民 produces, so result() starts where
        // keyboardSearch ends.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LintingSearchResultActivity.class)
                .putExtra("lat", LAT).putExtra("lng", LNG).putExtra("addr", "黄浦区人民大道120号");
        LintingSearchResultActivity res = Robolectric.buildActivity(LintingSearchResultActivity.class, i).setup().get();
        // Waits for the first park list, so callers never see the screen before it loads.
        waitFor(() -> !rows(res).isEmpty());
        return res;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        // Down and event time are both the current uptime, giving each event its own instant on
        // the looper's clock.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void drag(View v, float x, float y, float toX, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // Two moves, halfway and at the end, come between down and up.
        touch(v, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Hands the screen's result back to its caller, as the system does when it finishes. */
    static void returnTo(Activity caller, Activity screen) {
        // A result exists only after the screen finished; its code and intent are whatever it set
        // before finishing.
        assertTrue(screen.isFinishing());
        // receiveResult matches the request by the intent the caller started, which next() reused
        // as the screen's own intent.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    static List<ParkItem> rows(Activity a) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        List<ParkItem> l = new ArrayList<>();
        // Header views come first in the adapter and footers last, so the loop covers only the
        // data rows.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
            l.add((ParkItem) lv.getItemAtPosition(i));
        return l;
    }

    static List<String> names(Activity a) {
        List<String> l = new ArrayList<>();
        for (ParkItem p : rows(a))
            l.add(p.getName());
        return l;
    }

    static Intent assertResultAt(Activity caller, double lat, double lng, String addr) {
        Intent i = shadowOf(caller).getNextStartedActivity();
        assertEquals(LintingSearchResultActivity.class.getName(), i.getComponent().getClassName());
        // Tolerance of 1e-6 degrees; a missing extra reads as 0 and fails.
        assertEquals(lat, i.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(lng, i.getDoubleExtra("lng", 0), 1e-6);
        assertEquals(addr, i.getStringExtra("addr"));
        return i;
    }

    static boolean loading() {
        // Any showing dialog counts, so the screen must have no other dialog open when this is
        // asked.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    static FindParkInputActivity input(FindParkingActivity map) {
        map.findViewById(R.id.input_edit).performClick();
        return next(map);
    }

    @Test
    public void keyboardSearchOpensTheResultThereOrRecentresTheMap() {
        FindParkingActivity map = map();
        FindParkInputActivity in = input(map);
        EditText box = in.findViewById(R.id.input_edit);
        // The input screen shows the map's current address as its hint.
        assertEquals(text(map, R.id.input_edit), box.getHint().toString());
        assertTrue(texts(in).contains("搜索历史"));
        box.setText("人民");
        waitFor(() -> texts(in).contains("上海市人民广场地铁站"));
        // While suggestions show, the history list is hidden.
        assertEquals(View.GONE, in.findViewById(R.id.history_list).getVisibility());
        ListView sugg = in.findViewById(R.id.result_list);
        // Choosing the first suggestion puts its full name, not the typed 人民, into the box.
        shadowOf(sugg).performItemClick(0);
        assertEquals("上海市人民广场", box.getText().toString());
        in.findViewById(R.id.btn_search).performClick();
        // The loading dialog shows at once and stays until the lookup answers.
        assertTrue(loading());
        waitFor(() -> !loading());
        // The screen finishes with code 1, the result returnTo hands to the map.
        assertEquals(1, shadowOf(in).getResultCode());
        returnTo(map, in);
        // The result screen receives the found address, not the name in the box.
        Intent found = assertResultAt(map, LAT, LNG, "黄浦区人民大道120号");
        Activity res = Robolectric.buildActivity(LintingSearchResultActivity.class, found).setup().get();
        waitFor(() -> names(res).contains("人民大道地下停车场"));

        // An empty box searches the hint (the map's address).
        FindParkInputActivity in2 = input(map);
        // An empty box searches the hint, so the returned addr equals the map's text.
        in2.findViewById(R.id.btn_search).performClick();
        waitFor(in2::isFinishing);
        assertEquals(text(map, R.id.input_edit), shadowOf(in2).getResultIntent().getStringExtra("addr"));

        // 包月: the map recentres on the place found and shows its address.
        map.findViewById(R.id.title_tv).performClick();
        // The title opens a popup window whose baoyue_sp item switches the map to 包月.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.baoyue_sp).performClick();
        FindParkInputActivity in3 = input(map);
        ((EditText) in3.findViewById(R.id.input_edit)).setText("外滩");
        ((EditText) in3.findViewById(R.id.input_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(in3::isFinishing);
        returnTo(map, in3);
        assertEquals("黄浦区中山东一路", text(map, R.id.input_edit));
        MapView mv = map.findViewById(R.id.mapView);
        // The map's centre is the point shown at the middle pixel of the MapView.
        GeoPoint c = mv.getProjection().fromPixels(mv.getWidth() / 2, mv.getHeight() / 2);
        // 1e-4 degrees of tolerance on the recentred point.
        assertEquals(31.2387, c.getLatitudeE6() / 1e6, 1e-4);
        assertEquals(121.4904, c.getLongitudeE6() / 1e6, 1e-4);
    }

    @Test
    public void emptyOrUnknownAddressTellsTheUser() {
        FindParkInputActivity in = input(map());
        EditText box = in.findViewById(R.id.input_edit);
        // Unlike the search button above, Done on the empty box only toasts and does not search
        // the hint.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        box.setText("火星基地");
        in.findViewById(R.id.btn_search).performClick();
        assertTrue(loading());
        // An unknown place ends with this toast, the loading dialog gone and the input screen
        // still open.
        waitFor(() -> "错误号：100".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading());
        assertFalse(in.isFinishing());
    }

    @Test
    public void searchHistoryNewestFirstWithoutRepeatsAndClearedForGood() {
        FindParkingActivity map = map();
        // 外滩 is searched twice, so history must show it once, at the top, above 人民广场.
        for (String w : new String[] {"外滩", "人民广场", "外滩"}) {
            FindParkInputActivity in = input(map);
            ((EditText) in.findViewById(R.id.input_edit)).setText(w);
            in.findViewById(R.id.btn_search).performClick();
            waitFor(in::isFinishing);
        }
        FindParkInputActivity in = input(map);
        ListView history = in.findViewById(R.id.history_list);
        // The lazy match removes everything up to the first " | "-framed 搜索, which is neither 搜索历史
        // nor part of a history row, leaving only the history section.
        assertEquals("搜索历史 | 外滩 | 人民广场 | 清除历史记录 |", texts(in).replaceFirst("^.*?搜索 \\| ", ""));
        // A tap on the header is no row; a tap on a row puts it in the box.
        View header = history.getChildAt(0), row = history.getChildAt(2);
        touch(history, MotionEvent.ACTION_DOWN, 10, header.getTop() + 5);
        touch(history, MotionEvent.ACTION_UP, 10, header.getTop() + 5);
        // The tap is handled on the looper, so the clock has to move before the box is read.
        pass(1000);
        touch(history, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5);
        touch(history, MotionEvent.ACTION_UP, 10, row.getTop() + 5);
        pass(1000);
        assertEquals("人民广场", text(in, R.id.input_edit));
        in.findViewById(10001).performClick();
        // getCount still includes two rows that are not history entries, so subtracting 2 leaves
        // the entries, here none.
        assertEquals(0, history.getCount() - 2);
        in.finish();
        // Reopening still shows only those two rows, so the clear persists beyond the screen.
        assertEquals(2, ((ListView) input(map).findViewById(R.id.history_list)).getCount());
    }

    @Test
    public void voiceSearchHandsTheWordsOnAndReturnsThePickedPlace() {
        FindParkingActivity map = map();
        map.findViewById(R.id.input_switch_btn).performClick();
        View mic = map.findViewById(R.id.record);
        touch(mic, MotionEvent.ACTION_DOWN, 10, 100);
        // The words are spoken while the mic is held, between its down and up events.
        SpeechRecognizer.speak("人民广场");
        touch(mic, MotionEvent.ACTION_UP, 10, 100);
        // The voice screen starts only after the recogniser answers, so its intent is awaited.
        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        VoiceParkActivity voice = next(map);
        waitFor(() -> texts(voice).contains("上海市人民广场地铁站"));
        assertEquals("停车地点", text(voice, R.id.header_title));
        assertEquals("人民广场", text(voice, R.id.input_edit));
        ((EditText) voice.findViewById(R.id.input_edit)).setText("火星基地");
        voice.findViewById(R.id.btn_search).performClick();
        assertTrue(loading());
        waitFor(() -> "错误号：100".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading());
        // Picking a listed place shows the loading dialog until the lookup answers, then the
        // screen finishes.
        shadowOf((ListView) voice.findViewById(R.id.listview)).performItemClick(0);
        assertTrue(loading());
        waitFor(voice::isFinishing);
        returnTo(map, voice);
        assertResultAt(map, LAT, LNG, "黄浦区人民大道120号");

        // Sliding up cancels; releasing without a word shows the recogniser's error.
        touch(mic, MotionEvent.ACTION_DOWN, 10, 100);
        SpeechRecognizer.speak("外滩");
        // Sliding from y 100 to 40 before release cancels: no loading and, as the last check
        // shows, no screen starts.
        touch(mic, MotionEvent.ACTION_MOVE, 10, 40);
        touch(mic, MotionEvent.ACTION_UP, 10, 40);
        pass(1000);
        assertFalse(loading());
        touch(mic, MotionEvent.ACTION_DOWN, 10, 100); // Back closes the dialog and ends the session.
        SpeechRecognizer.speak("外滩");
        ShadowDialog.getLatestDialog().onBackPressed();
        touch(mic, MotionEvent.ACTION_UP, 10, 100);
        pass(1000);
        assertFalse(loading());
        touch(mic, MotionEvent.ACTION_DOWN, 10, 100);
        touch(mic, MotionEvent.ACTION_UP, 10, 100);
        pass(1000);
        assertEquals("您好像没有说话哦", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        // The voice screen's intent was consumed by next(map) earlier, so null proves none of the
        // three tries started anything.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void resultShowsParksAroundThePointAndReloadsWhereTheUserLooks() {
        LintingSearchResultActivity res = result();
        List<String> around = names(res);
        assertFalse(around.contains("九江路停车场")); // no free space
        // One pin on mMyOverlay for every park in the list.
        assertEquals(around.size(), res.mMyOverlay.getAllItem().size());
        MapView mv = res.findViewById(R.id.mapView);
        assertEquals("人民大道地下停车场", ((TextView) mv.findViewById(R.id.name_tv)).getText().toString());

        // In map mode the list is invisible, the button offers 列表, the filter hides and the
        // my-position button shows.
        res.findViewById(R.id.btn_switch).performClick();
        assertEquals(View.INVISIBLE, res.findViewById(R.id.listView).getVisibility());
        assertEquals("列表", text(res, R.id.btn_switch));
        assertEquals(View.GONE, res.findViewById(R.id.filter_btn).getVisibility());
        assertEquals(View.VISIBLE, res.findViewById(R.id.btn_mypos).getVisibility());

        // A pin opens its park's popup, the same pin again closes it; the popup opens the detail.
        ParkItem p = rows(res).get(1);
        // Coordinates go to GeoPoint as millionths of a degree; the tap lands 2 px above the
        // projected point.
        Point pin = mv.getProjection().toPixels(new GeoPoint((int) (p.getLat() * 1e6), (int) (p.getLng() * 1e6)), null);
        touch(mv, MotionEvent.ACTION_DOWN, pin.x, pin.y - 2);
        touch(mv, MotionEvent.ACTION_UP, pin.x, pin.y - 2);
        TextView name = mv.findViewById(R.id.name_tv);
        assertEquals(p.getName(), name.getText().toString());
        ((View) name.getParent()).performClick();
        Intent detail = shadowOf(res).getNextStartedActivity();
        assertEquals(LintingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(p.getId(), detail.getStringExtra("park_id"));

        // Dragging from x 300 to 0 moves the map content left, so the centre moves east and mLng
        // must pass LNG by 0.002.
        drag(mv, 300, 200, 0, 200);
        waitFor(() -> res.mLng > LNG + 0.002);
        waitFor(() -> !names(res).equals(around));
        // My position recentres on the search point, and the list returns to the first load's
        // names.
        res.findViewById(R.id.btn_mypos).performClick();
        waitFor(() -> names(res).equals(around));

        res.findViewById(R.id.btn_switch).performClick();
        assertEquals(View.VISIBLE, res.findViewById(R.id.listView).getVisibility());
        ListView lv = ((PullToRefreshListView) res.findViewById(R.id.listView)).getRefreshableView();
        // Position 3 counts one header row, so it is the park at rows index 2.
        shadowOf(lv).performItemClick(3);
        assertEquals(rows(res).get(2).getId(), shadowOf(res).getNextStartedActivity().getStringExtra("park_id"));
    }

    @Test
    public void aReloadWithNoParksEmptiesTheList() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LintingSearchResultActivity.class)
                .putExtra("lat", 31.2387).putExtra("lng", 121.4904).putExtra("addr", "黄浦区中山东一路"); // 外滩: none within 500 m
        LintingSearchResultActivity res = Robolectric.buildActivity(LintingSearchResultActivity.class, i).setup().get();
        // Lets the empty first load finish before the drag.
        pass(1000);
        drag(res.findViewById(R.id.mapView), 0, 200, 300, 200); // west, toward 北京东路
        waitFor(() -> names(res).contains("北京东路停车场"));
        res.findViewById(R.id.btn_mypos).performClick();
        // Going back must restore the exact longitude and empty the list again, not keep the 北京东路
        // parks.
        waitFor(() -> res.mLng == 121.4904 && names(res).isEmpty());
    }

    static void assertSorted(List<ParkItem> l, ToDoubleFunction<ParkItem> key) {
        // Neighbours may be equal; only a decrease fails.
        for (int i = 1; i < l.size(); i++)
            assertTrue(key.applyAsDouble(l.get(i - 1)) <= key.applyAsDouble(l.get(i)));
    }

    @Test
    public void chosenSortOrdersTheListAndIsKeptAfterReload() {
        LintingSearchResultActivity res = result();
        int[] choice = {R.id.lowest_time, R.id.lowest_times, R.id.nearest, R.id.rb_most_park};
        // Keys: unit price per charge unit (8 per 2 gives 4.0, before 5 per 1), daily charge,
        // distance, and the negated free count so the most free sorts first in ascending order.
        List<ToDoubleFunction<ParkItem>> keys = List.of(
                p -> Double.valueOf(p.getChargeUnitprice()) / Double.valueOf(p.getChargeUnit()),
                p -> Double.valueOf(p.getChargeDaily()), p -> Double.valueOf(p.getDistance()),
                p -> -Double.valueOf(p.getParkPublicFree()));
        List<String> byDistance = null;
        for (int i = 0; i < 4; i++) {
            res.findViewById(R.id.filter_btn).performClick();
            assertTrue(res.mLintingFilterPop.isShowing());
            res.mLintingFilterPop.getContentView().findViewById(choice[i]).performClick();
            assertFalse(res.mLintingFilterPop.isShowing());
            assertSorted(rows(res), keys.get(i));
            // Keeps the distance order to compare with the last choice.
            byDistance = i == 2 ? names(res) : byDistance;
        }
        List<String> chosen = names(res);
        // The chosen order must differ from distance, or the reload check could not tell it from
        // the server's order.
        assertNotEquals(byDistance, chosen);
        // Pulled down, the list reloads (the server answers nearest first) and keeps the chosen order.
        String refreshing = res.getString(R.string.loading_next_label);
        // A drag from y 20 to 300 on the list is a pull-down, which shows the refresh label until
        // the reload answers.
        drag(res.findViewById(R.id.listView), 50, 20, 50, 300);
        assertTrue(texts(res).contains(refreshing));
        waitFor(() -> !texts(res).contains(refreshing));
        assertEquals(chosen, names(res));
    }

    @Test
    public void advancedSearchReturnsThePickedTimesAndCommonAddressesShow() {
        AdvancedSearchActivity a = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
        a.findViewById(R.id.start_time).performClick();
        // DatePicker months count from 0, so month 4 here shows as 05 and minutes() is given 5.
        pick(2024, 4, 1, 8, 0);
        a.findViewById(R.id.end_time).performClick();
        pick(2024, 4, 1, 18, 30);
        assertEquals("2024-05-01 08:00", text(a, R.id.start_timein));
        assertEquals("2024-05-01 18:30", text(a, R.id.end_timein));
        a.findViewById(R.id.right_btn).performClick();
        // Code 6, with both times as whole minutes since the epoch in the device's zone.
        assertEquals(6, shadowOf(a).getResultCode());
        assertEquals(minutes(2024, 5, 1, 8, 0), shadowOf(a).getResultIntent().getLongExtra("startTime", 0));
        assertEquals(minutes(2024, 5, 1, 18, 30), shadowOf(a).getResultIntent().getLongExtra("endTime", 0));

        Activity c = Robolectric.buildActivity(CommonUsedAddressActivity.class).setup().get();
        assertNotNull(c.findViewById(R.id.phone));
        assertFalse(c.isFinishing());
    }

    static void pick(int y, int m, int d, int h, int min) {
        android.app.Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        ((DatePicker) dlg.findViewById(R.id.dpPicker)).updateDate(y, m, d);
        ((TimePicker) dlg.findViewById(R.id.tpPicker)).setHour(h);
        ((TimePicker) dlg.findViewById(R.id.tpPicker)).setMinute(min);
        dlg.findViewById(R.id.btn_ok).performClick();
        assertFalse(dlg.isShowing());
    }

    static long minutes(int y, int m, int d, int h, int min) {
        // Epoch seconds in the system zone divided by 60, matching the minutes in the result
        // extras.
        return LocalDateTime.of(y, m, d, h, min).atZone(ZoneId.systemDefault()).toEpochSecond() / 60;
    }
}
