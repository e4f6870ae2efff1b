/*
 * Robolectric tests for plate management (choosing, adding, deleting, binding an off-peak plate)
 * and parking history, run through the screens against the backend replacement. rows, plates and
 * history read the hand-built lists the screens fill, with plates marking the chosen plate by a
 * trailing ✓ taken from the visibility of sel_img. focus keeps Robolectric's current focus in step
 * with the real focused view, message waits for a message dialog, and photo stands in for the
 * camera app by writing a JPEG to the requested output file. Login, clicks, typing, dialog buttons
 * and results come from AccountTest's static helpers and the ScreenTest base class.
 */
package com.dalvovan;

import static com.dalvovan.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.BookParkInfo;
import com.dalvovan.server.bean.ParkHistoryItem;
import com.dalvovan.widget.FloatWindow;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Plates and parking history, through the screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlatesTest extends ScreenTest {

    /** The rows of a hand-built list (those holding a view with the given id), skipping dividers. */
    static List<View> rows(Activity a, int list, int id) {
        // Dividers and other children lack the row's id view, so only children holding it are
        // kept, in screen order.
        List<View> l = new ArrayList<>();
        ViewGroup g = a.findViewById(list);
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i).findViewById(id) != null)
                l.add(g.getChildAt(i));
        return l;
    }

    static List<String> plates(Activity a, int list) {
        List<String> l = new ArrayList<>();
        for (View r : rows(a, list, R.id.title))
            l.add(((TextView) r.findViewById(R.id.title)).getText() + (r.findViewById(R.id.sel_img).getVisibility() == View.VISIBLE ? "✓" : ""));
        return l;
    }

    static List<String> history(Activity a) {
        List<String> l = new ArrayList<>();
        ViewGroup g = a.findViewById(R.id.history_list);
        for (int i = 0; i < g.getChildCount(); i++)
            l.add(((TextView) g.getChildAt(i)).getText().toString());
        return l;
    }

    /** The view holding the focus; Robolectric's getCurrentFocus only reports what it is told. */
    static View focus(Activity a) {
        // findFocus walks the real view tree; the shadow is then told the result, so code calling
        // getCurrentFocus sees the same view.
        View f = a.getWindow().getDecorView().findFocus();
        shadowOf(a).setCurrentFocus(f);
        return f;
    }

    /** Waits for a message dialog (BindPlateDialog / MessageDialog) and returns it. */
    static Dialog message() {
        // All three checks are needed: an earlier dialog or one without a message view must not be
        // taken for the new message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Takes a licence photo: PhotoDialog's camera, whose app writes the capture file. */
    static void photo(BindCarNumberActivity b, int camera) throws Exception {
        click(b, camera);
        // The camera button opens PhotoDialog, whose camera choice must start an image capture for
        // a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture app would write to EXTRA_OUTPUT; a 1200×900 JPEG at quality 80 is written
        // there in its place.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, f);
        }
        // No data comes back with RESULT_OK, so the screen has to read the picture from the file
        // it asked for.
        shadowOf(b).receiveResult(cam.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void myPlates() {
        String phone = loginWith("沪A12345", "京B55555");
        ActivityController<MyAccountActivity> mc = Robolectric.buildActivity(MyAccountActivity.class).setup();
        click(mc.get(), R.id.item_add_carnumber);
        AddCarNumberActivity a = next(mc.get());
        assertEquals(str(R.string.addplatenumber_title), text(a, R.id.header_title));
        // After login the first plate is the chosen one.
        assertEquals(List.of("沪A12345✓", "京B55555"), plates(a, R.id.list_layout));
        rows(a, R.id.list_layout, R.id.title).get(1).performClick();
        assertEquals(List.of("沪A12345", "京B55555✓"), plates(a, R.id.list_layout));
        // Resuming the account screen shows the newly chosen plate, so the choice is stored, not
        // only drawn.
        assertEquals("京B55555", text(resume(mc), R.id.tv_carnumber));

        rows(a, R.id.list_layout, R.id.title).get(0).findViewById(R.id.deletePlate).performClick();
        // Deleting asks first and names the plate in the question.
        assertEquals("您确定要删除车牌号：沪A12345 吗？", shadowOf(alert()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        toastIs("删除成功！");
        assertEquals(List.of("京B55555✓"), plates(a, R.id.list_layout));
        // Logging in again reports status 1 in the first callback value and reloads the plates,
        // which must now number one.
        assertEquals(1, call(cb -> AppServer.getInstance().login(phone, "123456", cb))[0]);
        assertEquals(1, AppServer.getInstance().getLoginInfo().getUserPlateList().size());
    }

    @Test
    public void addPlate() {
        loginWith("沪A12345");
        AddCarNumberActivity a = start(AddCarNumberActivity.class);
        click(a, R.id.add_cardnumber);
        EditPlatenoActivity e = next(a);
        assertTrue(texts(e).startsWith("返回 | 添加车牌"));
        // The province buttons write into the focused field, so focus must be known to the shadow
        // before tapping.
        focus(e);
        click(e, R.id.hu);
        assertEquals("沪", text(e, R.id.plateno_edit1));
        for (String c : new String[]{"A", "1", "2", "3", "4"})
            ((EditText) focus(e)).setText(c);
        // Six of seven boxes are filled and focus waits in the seventh, so OK is refused for
        // length.
        assertEquals(R.id.plateno_edit7, focus(e).getId());
        click(e, R.id.btn_ok);
        assertEquals("请正确输入7位车牌号码！", toast());

        click(e, R.id.all);
        SelectPlateActivity s = next(e);
        assertTrue(texts(s).contains("选择省份"));
        click(s, R.id.yue);
        // Picking a province answers with RESULT_FIRST_USER, which result() hands back to the
        // plate editor.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(s).getResultCode());
        result(e, s);
        assertEquals("粤", text(e, R.id.plateno_edit1));
        type(e, R.id.plateno_edit7, "5");
        click(e, R.id.btn_ok);
        Dialog d = message();
        // The success message puts the whole new plate on a second line.
        assertEquals("您已成功添加车牌号\n粤A12345", dialogText(d, R.id.message));
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(e.isFinishing());
        result(a, e);
        // The new plate is added after the existing one and does not take over the choice.
        assertEquals(List.of("沪A12345✓", "粤A12345"), plates(a, R.id.list_layout));
        rows(a, R.id.list_layout, R.id.title).get(1).findViewById(R.id.deletePlate).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        toastIs("删除成功！");
        assertEquals(List.of("沪A12345✓"), plates(a, R.id.list_layout));
    }

    @Test
    public void bindOffPeakPlate() throws Exception {
        String phone = loginWith("沪A12345");
        prefs().setString("name_pref", phone); // the saved login, as LoginActivity keeps it
        prefs().setString("password_pref", "123456");
        AddCarNumberActivity a = start(AddCarNumberActivity.class);
        click(a, R.id.bind_cardnumber);
        BindCarNumberActivity b = next(a);
        // An off-peak plate here has a letter among the digits.
        type(b, R.id.plateno, "鲁C5Z789");
        photo(b, R.id.camera1);
        click(b, R.id.right_btn);
        // With one photo of two the form is incomplete.
        assertEquals("请输入完整信息", toast());
        photo(b, R.id.camera1);
        photo(b, R.id.camera2);
        for (int id : new int[]{R.id.card01, R.id.card02, R.id.card2})
            assertEquals(1024, ((ImageView) b.findViewById(id)).getDrawable().getIntrinsicWidth());
        click(b, R.id.right_btn);
        Dialog d = message();
        assertEquals("绑定错峰车牌号：鲁C5Z789", dialogText(d, R.id.message));
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(b.isFinishing());
        // Result 1 tells the plate list to reload, which happens asynchronously, hence the wait
        // below.
        assertEquals(1, shadowOf(b).getResultCode());
        result(a, b);
        waitFor(() -> plates(a, R.id.list_layout).equals(List.of("沪A12345✓", "鲁C5Z789")));
    }

    @Test
    public void choosePlate() {
        loginWith("沪A12345", "京B55555");
        ChooseCarnumActivity c = start(ChooseCarnumActivity.class);
        assertEquals(str(R.string.choose_carnum), text(c, R.id.header_title));
        // The first plate is chosen by default in the chooser too.
        assertEquals(List.of("沪A12345✓", "京B55555"), plates(c, R.id.carnumber_list));
        click(c, R.id.btn_ok);
        assertEquals(1, shadowOf(c).getResultCode());
        // OK answers result 1 with the chosen plate in plateno.
        assertEquals("沪A12345", shadowOf(c).getResultIntent().getStringExtra("plateno"));
        c = start(ChooseCarnumActivity.class);
        rows(c, R.id.carnumber_list, R.id.title).get(0).performClick();
        // Tapping the chosen row clears the choice instead of moving it, so OK then answers
        // RESULT_CANCELED.
        assertEquals(List.of("沪A12345", "京B55555"), plates(c, R.id.carnumber_list));
        click(c, R.id.btn_ok);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        for (String p : new String[]{"粤C11111", "苏E22222"}) {
            c = start(ChooseCarnumActivity.class);
            type(c, R.id.platenumber_edit, p);
            click(c, R.id.btn_ok);
            // A typed plate is returned as it stands and also goes into the history.
            assertEquals(p, shadowOf(c).getResultIntent().getStringExtra("plateno"));
        }
        c = start(ChooseCarnumActivity.class);
        // History lists the latest plate first.
        assertEquals(List.of("苏E22222", "粤C11111"), history(c));
        ((ViewGroup) c.findViewById(R.id.history_list)).getChildAt(1).performClick();
        // Tapping a history row fills the input with that plate.
        assertEquals("粤C11111", text(c, R.id.platenumber_edit));
        click(c, R.id.clear_history);
        assertEquals(List.of(), history(c));
        c = start(ChooseCarnumActivity.class);
        // Clearing history is stored, as a new chooser shows none.
        assertEquals(List.of(), history(c));
        click(c, R.id.btn_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
    }

    @Test
    public void deletingTheLastPlateLeavesNothingChosen() {
        String phone = loginWith("沪A12345");
        prefs().setString("name_pref", phone); // the saved login, as LoginActivity keeps it
        prefs().setString("password_pref", "123456");
        ChooseCarnumActivity c = start(ChooseCarnumActivity.class);
        rows(c, R.id.carnumber_list, R.id.title).get(0).findViewById(R.id.deletePlate).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        toastIs("删除成功！");
        // The list reloads asynchronously after deletion, so the test waits for it to empty.
        waitFor(() -> plates(c, R.id.carnumber_list).isEmpty());
        click(c, R.id.btn_ok);
        // With no plate left, OK has nothing to return and answers RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }

    @Test
    public void parkingHistory() throws Exception {
        String phone = loginWith("沪A12345");
        // A booking followed by doInPark leaves one open parking record for the plate.
        BookParkInfo bk = (BookParkInfo) call(cb -> AppServer.getInstance().bookPark(id(), "沪A12345", "P01", "RN", cb))[2];
        assertEquals(1, call(cb -> AppServer.getInstance().doInPark(bk.getId(), cb))[0]);
        // Logging out makes the history menu go through login first.
        AppServer.getInstance().setLoginInfo(null);
        MyAccountActivity me = start(MyAccountActivity.class);
        // The floating menu's history entry is reached through its private field mHistoryTv.
        View menuHistory = (View) field(FloatWindow.getInstance(me), "mHistoryTv");
        menuHistory.performClick();
        LoginActivity login = start(LoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(login, R.id.phone_edit, phone);
        type(login, R.id.pwd_edit, "123456");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        // After this login, the login screen itself starts the plate chooser for history.
        assertEquals("ChoosePlateNumber1Activity", started(login));
        menuHistory.performClick();
        ChoosePlateNumber1Activity choose = start(ChoosePlateNumber1Activity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View row = rows(choose, R.id.list_layout, R.id.text_tv).get(0);
        assertEquals("沪A12345", ((TextView) row.findViewById(R.id.text_tv)).getText().toString());
        row.performClick();
        // Picking a plate finishes the chooser and opens that plate's history.
        assertTrue(choose.isFinishing());
        ParkingHistoryActivity h = next(choose);
        ListView list = h.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ParkRecordDetailActivity d = next(h);
        assertEquals("人民大道地下停车场", text(d, R.id.park_name));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(d, R.id.park_date));
        // A record with no out time shows its in time followed by 暂未出.
        assertTrue(text(d, R.id.in_out_time).matches("\\d\\d:\\d\\d-暂未出"));
        assertEquals("临停", text(d, R.id.type));
        // The amount is shown as whole yuan.
        assertTrue(text(d, R.id.count).matches("\\d+元"));

        click(d, R.id.pinglun_tab);
        // The detail's tabs pass the record's park on: its id to comments and its name to
        // corrections.
        assertEquals("P01", shadowOf(d).getNextStartedActivity().getStringExtra("parkid"));
        click(d, R.id.shoucang_tab);
        toastIs(str(R.string.collect_success));
        assertEquals("已收藏", text(d, R.id.collect_wd));
        click(d, R.id.jiucuo_tab);
        assertEquals("人民大道地下停车场", shadowOf(d).getNextStartedActivity().getStringExtra("park_name"));
        click(d, R.id.daohang_btn);
        Intent nav = shadowOf(d).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), nav.getComponent().getClassName());
        // Navigation gets the park's coordinates, so neither may stay at the default 0.
        assertNotEquals(0, nav.getDoubleExtra("end_lat", 0), 0);
        assertNotEquals(0, nav.getDoubleExtra("end_lng", 0), 0);
    }

    static ParkRecordDetailActivity record(String in, String out, String type) {
        // Single-quoted JSON is accepted by Gson's lenient parsing; a null in or out time leaves
        // that key out instead of sending null.
        String json = "{'parkId':'P01','parkName':'人民大道地下停车场','costType':'" + type + "','actPayValue':'12.50'"
                + (in == null ? "" : ",'inTime':'" + in + "'") + (out == null ? "" : ",'outTime':'" + out + "'") + "}";
        return start(ParkRecordDetailActivity.class, new Intent().putExtra("park_history", new Gson().fromJson(json, ParkHistoryItem.class)));
    }

    @Test
    public void recordWording() {
        String in = "2024-05-01 08:30:00", out = "2024-05-01 10:15:00";
        ParkRecordDetailActivity d = record(in, out, "SP");
        assertEquals("2024-05-01|08:30-10:15|包月|12元", text(d, R.id.park_date) + "|" + text(d, R.id.in_out_time) + "|"
                + text(d, R.id.type) + "|" + text(d, R.id.count));
        // A missing out time and an empty one both read 暂未出; MP reads 错峰 and V reads VIP.
        assertEquals("08:30-暂未出|错峰", text(d = record(in, null, "MP"), R.id.in_out_time) + "|" + text(d, R.id.type));
        assertEquals("08:30-暂未出|VIP", text(d = record(in, "", "V"), R.id.in_out_time) + "|" + text(d, R.id.type));
        d = record(null, out, "D");
        // Without an in time, the date comes from the out time and the start shows 无进时; D reads
        // 临停.
        assertEquals("2024-05-01|无进时-10:15|临停", text(d, R.id.park_date) + "|" + text(d, R.id.in_out_time) + "|" + text(d, R.id.type));
        d = record("", null, "D");
        // An empty in time with no out time leaves both the date and the time range empty.
        assertEquals("|", text(d, R.id.park_date) + "|" + text(d, R.id.in_out_time));
    }
}
