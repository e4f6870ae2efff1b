/*
 * Drives PublishActivity as a user would: it opens with a type extra, fills plate, address, start
 * and end time and price through the screens and dialogs the form starts, then publishes and reads
 * the stored demand back through myPublish. publishMonthly checks the filled form's text and the
 * fields the server kept. checksInOrder presses publish before each field is filled, and each
 * toast names the next gap, including the detour to LoginActivity that the plate row takes when
 * nobody is logged in. Started screens are never built; each helper answers its intent with
 * receiveResult.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.ParkReqInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Publish a 包月 or 错峰 demand from the map's 发单, and its input checks. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends ScreenTest {
    @Test
    public void publishMonthly() {
        // Logging in first makes the plate row start ChooseCarnumActivity directly, which
        // choosePlate asserts; checksInOrder shows the LoginActivity detour taken otherwise.
        login();
        // Type 1 gives the 包月 labels asserted next; type 2 in checksInOrder gives the 错峰 ones.
        PublishActivity p = open(1);
        assertTrue(texts(p).contains("包月地址附近"));
        choosePlate(p);
        chooseAddr(p);
        time(p, R.id.item_stime, 8);
        time(p, R.id.item_etime, 18);
        p.findViewById(R.id.price).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_300).performClick();
        ((EditText) p.findViewById(R.id.qita)).setText("靠近地铁");
        // texts joins visible texts with " | " in layout order, so this pins the order of the rows
        // as well as each chosen value.
        assertTrue(texts(p), texts(p).contains("沪A12345 | 包月地址附近 | 人民广场 | 包月开始时间 | 08:00 | 包月结束时间 | 18:00 | 包月期望价格 | 300"));
        p.findViewById(R.id.btn_publish).performClick();
        // Publishing waits on the server's answer, so the looper has to run until the screen
        // finishes itself.
        waitFor(p::isFinishing);
        assertEquals("需求发布成功！", ShadowToast.getTextOfLatestToast());
        // The account is new from login(), so the newest demand at index 0 is the one just
        // published.
        ParkReqInfo r = myPublish().get(0);
        // The address chosen in chooseAddr comes back as getTextDesc and the 300 price as
        // getDiposit.
        assertEquals("SP 人民广场 08:00 18:00 300 沪A12345", r.getType() + " " + r.getTextDesc() + " " + r.getTimeperiodFrom()
                + " " + r.getTimeperiodTo() + " " + r.getDiposit() + " " + r.getPlatenumber());
    }

    @Test
    public void checksInOrder() {
        // No login here, so the first tap on the plate row starts LoginActivity instead of the
        // plate chooser.
        PublishActivity p = open(2);
        assertTrue(texts(p).contains("错峰地址附近"));
        publish(p, "请选择车牌号");
        p.findViewById(R.id.item_plateno).performClick();
        Intent login = shadowOf(p).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login();
        // Answering the login screen with code 6 makes the form start the plate chooser, whose
        // intent the next line consumes.
        shadowOf(p).receiveResult(login, 6, null);
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), 1, new Intent().putExtra("plateno", "沪A12345"));
        publish(p, "请输入地址");
        chooseAddr(p);
        publish(p, "请输入开始和结束时间");
        time(p, R.id.item_stime, 19);
        // A start time alone still fails the same check; both times are needed.
        publish(p, "请输入开始和结束时间");
        // The end hour 7 is earlier than the start hour 19, and the form accepts the pair.
        time(p, R.id.item_etime, 7);
        publish(p, "请输入期望价格");
        p.findViewById(R.id.price).performClick();
        // item_custom opens a second dialog on top of the price list, so the latest dialog is now
        // the one with price_edit.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_custom).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        custom.findViewById(R.id.btn_ok).performClick();
        assertEquals("价格不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) custom.findViewById(R.id.price_edit)).setText("250");
        custom.findViewById(R.id.btn_ok).performClick();
        p.findViewById(R.id.btn_publish).performClick();
        waitFor(p::isFinishing);
        // Type 2 is stored as MP, with the 250 typed into the custom dialog as its price.
        assertEquals("MP 250", myPublish().get(0).getType() + " " + myPublish().get(0).getDiposit());
    }

    private static PublishActivity open(int type) {
        // request_words is what chooseAddr expects the form to forward to the address search.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("type", type)
                .putExtra("city", "上海").putExtra("request_words", "人民广场");
        return Robolectric.buildActivity(PublishActivity.class, i).setup().get();
    }

    private static void publish(PublishActivity p, String toast) {
        p.findViewById(R.id.btn_publish).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A failed check leaves the form open with what was entered so far.
        assertFalse(p.isFinishing());
    }

    private static void choosePlate(PublishActivity p) {
        p.findViewById(R.id.item_plateno).performClick();
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(ChooseCarnumActivity.class.getName(), i.getComponent().getClassName());
        shadowOf(p).receiveResult(i, 1, new Intent().putExtra("plateno", "沪A12345"));
    }

    /** The address search answers as FindParkInputActivity does. */
    private static void chooseAddr(PublishActivity p) {
        p.findViewById(R.id.item_addr).performClick();
        Intent i = shadowOf(p).getNextStartedActivity();
        // getShortClassName begins with a dot before the class name, which substring(1) drops.
        assertEquals("FindParkInputActivity 人民广场", i.getComponent().getShortClassName().substring(1) + " " + i.getStringExtra("request_words"));
        shadowOf(p).receiveResult(i, 1, new Intent().putExtra("lat", 31.2304).putExtra("lng", 121.4737).putExtra("addr", "人民广场"));
    }

    private static void time(PublishActivity p, int item, int hour) {
        p.findViewById(item).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is always 0, so hour 8 reads back as 08:00 in the form.
        d.updateTime(hour, 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The user's 包月/错峰 demands on the server, newest first. */
    static List<ParkReqInfo> myPublish() {
        // A one-element array lets the callback set a value the lambda cannot assign to a local;
        // null means no answer yet, which waitFor polls.
        Object[] out = {null};
        AppServer.getInstance().getMyPublish((st, m, d) -> out[0] = d);
        waitFor(() -> out[0] != null);
        @SuppressWarnings("unchecked")
        List<ParkReqInfo> l = (List<ParkReqInfo>) out[0];
        return l;
    }
}
