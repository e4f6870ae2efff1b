/*
 * Drives real activities under Robolectric. The helpers type into views, click, read toasts and
 * the next started intent, and pass results between activity instances by hand, because
 * Robolectric never opens a started activity on its own. Server calls go through AppServer to
 * BackendServer, and lastSmsCode supplies the verification codes a user would read from a text
 * message. Requests answer asynchronously, so each step that depends on a reply waits for a
 * visible effect (a toast, isFinishing, a stored value) before the next step.
 */
package com.dalvovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** Account, Me, settings, help and feedback, through the screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTest {

    // ---- a user's moves and what they see

    static <T extends Activity> T start(Class<T> c) {
        // setup() runs create, start, post-create, resume and visible, so the views exist before
        // the test touches them.
        return Robolectric.buildActivity(c).setup().get();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setClass points the given intent, extras included, at c, so tests can start a screen
        // with extras such as my_park_face or leave.
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /**
     * Sets the text directly: there are no key events and no focus changes, and only text watchers
     * see the change.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Every click goes through waitFor, here with a condition that is already true.
        waitFor(() -> true);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Only the newest toast is returned, so an assertion right after a click checks that
        // click's toast only if the click showed one.
        return ShadowToast.getTextOfLatestToast();
    }

    static void toastIs(String s) {
        // Used where the toast follows a server answer rather than the click itself.
        waitFor(() -> s.equals(toast()));
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The class the screen started last, without opening it; null when none. */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch.
        // For example, the short class name ".LoginActivity" becomes "LoginActivity".
        return i == null ? null : i.getComponent().getShortClassName().replace(".", "");
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    static void result(Activity to, Activity from) {
        // Sends the finishing screen's result code and data into the waiting screen's
        // onActivityResult, using the finishing screen's own launch intent as the request it
        // answers.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Comes back to a screen that stayed open underneath. */
    static <T extends Activity> T resume(ActivityController<T> c) {
        // Runs the pause and resume a screen left underneath would get when the screen on top
        // closes, so its resume code sees the changed state.
        return c.pause().resume().get();
    }

    static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the alert on screen (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    static void press(int which) {
        // Acts only on the most recent alert.
        alert().getButton(which).performClick();
        waitFor(() -> true);
    }

    static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static SharedPreferencesHelper prefs() {
        return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Calls AppServer and waits for its answer: {status, msg, data}. */
    static Object[] call(Consumer<OnAppRequestFinished> c) {
        Object[] r = new Object[3];
        // r[0] is written last, so once waitFor sees a status, the message and data are already in
        // place.
        c.accept((s, m, d) -> { r[1] = m; r[2] = d; r[0] = s; });
        waitFor(() -> r[0] != null);
        return r;
    }

    static String id() {
        // Needs an earlier successful login, because it reads the id from the current login info.
        return AppServer.getInstance().getLoginInfo().getId();
    }

    /** Logs in (as LoginActivity does, default plate included) with the given plates on the account. */
    static String loginWith(String... plates) {
        String phone = login();
        // Every addPlate must return status 1, and the repeat login with the account's password
        // must succeed as well. The prefs then hold the first plate, or an empty string when none
        // is given.
        for (String p : plates)
            assertEquals(1, call(cb -> AppServer.getInstance().addPlate(id(), p, cb))[0]);
        assertEquals(1, call(cb -> AppServer.getInstance().login(phone, "123456", cb))[0]);
        prefs().setString("select_plateno_pref", plates.length > 0 ? plates[0] : "");
        return phone;
    }

    // ---- tests

    @Test
    public void logInFromMe() {
        String phone = loginWith("沪A12345");
        // Clearing the login info makes the Me screen act as logged out while the account still
        // exists on the backend.
        AppServer.getInstance().setLoginInfo(null);
        MyAccountActivity me = start(MyAccountActivity.class);
        assertEquals(View.INVISIBLE, me.findViewById(R.id.exit_account).getVisibility());
        click(me, R.id.item_search_info);
        LoginActivity login = next(me);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.pwd_edit, "654321");
        click(login, R.id.login_btn);
        // A wrong password leaves the login screen open.
        toastIs("手机号或密码错误");
        assertFalse(login.isFinishing());
        type(login, R.id.pwd_edit, "123456");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        // A successful login finishes with result code 6 and stores the phone, the password,
        // first_run false and the account's first plate.
        assertEquals(6, shadowOf(login).getResultCode());
        assertEquals(phone, prefs().getString("name_pref", ""));
        assertEquals("123456", prefs().getString("password_pref", ""));
        assertFalse(prefs().getBoolean("first_run", true));
        assertEquals("沪A12345", prefs().getString("select_plateno_pref", ""));
        // Only when the result reaches the Me screen does it show the exit entry.
        result(me, login);
        assertEquals(View.VISIBLE, me.findViewById(R.id.exit_account).getVisibility());

        AppServer.getInstance().setLoginInfo(null);
        // With my_park_face, a successful login opens MyParkingActivity as it closes.
        login = start(LoginActivity.class, new Intent().putExtra("my_park_face", true));
        type(login, R.id.phone_edit, phone);
        type(login, R.id.pwd_edit, "123456");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals("MyParkingActivity", started(login));
    }

    @Test
    public void loginChecks() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.pwd_edit, "abc123");
        click(login, R.id.login_btn);
        // An empty phone and an empty password give the same toast.
        assertEquals(str(R.string.user_or_pwd_not_null), toast());
        type(login, R.id.phone_edit, "13800138000");
        type(login, R.id.pwd_edit, "");
        click(login, R.id.login_btn);
        assertEquals(str(R.string.user_or_pwd_not_null), toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void register() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.register_tv);
        RegisterActivity reg = next(login);
        assertEquals("注册", text(reg, R.id.header_title));
        String phone = newPhone();
        type(reg, R.id.phone_edit, phone);
        click(reg, R.id.acquire_btn);
        // The code request counts as answered once the backend has recorded a code for this phone.
        waitFor(() -> BackendServer.lastSmsCode(phone) != null);
        // One second after the request the button shows a count in the fifties and cannot be
        // clicked; after another 60 s its label and clickability are back.
        pass(1000);
        Button acquire = reg.findViewById(R.id.acquire_btn);
        assertTrue(acquire.getText().toString().matches("重新获取\n\\(5\\d\\)"));
        assertFalse(acquire.isClickable());
        pass(60000);
        assertEquals("重新获取", acquire.getText().toString());
        assertTrue(acquire.isClickable());
        type(reg, R.id.verify_code_edit, BackendServer.lastSmsCode(phone));
        type(reg, R.id.set_pwd, "abc123");
        click(reg, R.id.register_btn);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        // Registration hands the phone and password back, and the login screen fills them in.
        result(login, reg);
        assertEquals(phone, text(login, R.id.phone_edit));
        assertEquals("abc123", text(login, R.id.pwd_edit));

        // the same phone again: offered to log in instead
        click(login, R.id.register_tv);
        // Registering the same phone a second time is refused, and an alert offers to log in
        // instead.
        reg = next(login);
        type(reg, R.id.phone_edit, phone);
        type(reg, R.id.verify_code_edit, "123456");
        type(reg, R.id.set_pwd, "abc123");
        click(reg, R.id.register_btn);
        toastIs("手机号已经注册过。");
        assertEquals("该用户已注册，是否使用本账号进行登录？", shadowOf(alert()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the alert finishes with code 44. The login fields are cleared before the
        // result arrives, so the phone shown afterwards must have come from the result, and no
        // password is passed back.
        assertEquals(44, shadowOf(reg).getResultCode());
        type(login, R.id.phone_edit, "");
        type(login, R.id.pwd_edit, "");
        result(login, reg);
        assertEquals(phone, text(login, R.id.phone_edit));
        assertEquals("", text(login, R.id.pwd_edit));
        // A plain performClick is enough here, because these steps only start screens.
        login.findViewById(R.id.register_tv).performClick();
        reg = next(login);
        reg.findViewById(R.id.register_protol).performClick();
        UserNeedSeeActivity notice = next(reg);
        assertEquals("用户须知", text(notice, R.id.header_title));
        assertTrue(text(notice, R.id.txt_read).startsWith("欢迎使用"));
        click(notice, R.id.left_btn);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void registerChecks() {
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.phone_edit, "12345");
        click(reg, R.id.acquire_btn);
        assertEquals("请正确输入11位手机号码！", toast());
        click(reg, R.id.register_btn);
        assertEquals("请正确输入11位手机号码！", toast());
        type(reg, R.id.phone_edit, "13900139000");
        type(reg, R.id.verify_code_edit, "12345");
        click(reg, R.id.register_btn);
        assertEquals("请正确输入6位验证码！", toast());
        type(reg, R.id.verify_code_edit, "123456");
        type(reg, R.id.set_pwd, "abc");
        click(reg, R.id.register_btn);
        assertEquals("为了您的账号安全，请输入至少6位密码！", toast());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void resetPassword() {
        String phone = register("abc123");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forgot_pwd_tv);
        ForgotPasswdActivity f = next(login);
        // old is the code sent at registration; waiting for a different code proves that the reset
        // request reached the backend.
        String old = BackendServer.lastSmsCode(phone);
        type(f, R.id.phone_edit, phone);
        click(f, R.id.btn_code);
        waitFor(() -> !old.equals(BackendServer.lastSmsCode(phone)));
        type(f, R.id.edit_code, BackendServer.lastSmsCode(phone));
        type(f, R.id.new_pwd, "xyz789");
        type(f, R.id.check_pwd, "xyz789");
        click(f, R.id.find_btn);
        waitFor(f::isFinishing);
        // The new password is checked by logging in directly through AppServer.
        assertEquals(1, call(cb -> AppServer.getInstance().login(phone, "xyz789", cb))[0]);

        // FindPasswdActivity, which nothing starts, by intent with the phone whose code was sent
        call(cb -> AppServer.getInstance().getCheckCodeforget(phone, cb));
        // A code is sent first, because this screen opens expecting one to be on its way to the
        // phone in its extra.
        FindPasswdActivity find = start(FindPasswdActivity.class, new Intent().putExtra("phone", phone));
        assertEquals("验证码短信已发送到手机 " + phone, text(find, R.id.tip));
        type(find, R.id.verify_edit, BackendServer.lastSmsCode(phone));
        type(find, R.id.new_pwd_edit, "qwe456");
        type(find, R.id.confirm_edit, "qwe456");
        click(find, R.id.ok_btn);
        toastIs("密码重置成功");
        assertEquals("LoginActivity", started(find));
        assertEquals(1, call(cb -> AppServer.getInstance().login(phone, "qwe456", cb))[0]);
    }

    @Test
    public void resetChecks() {
        ForgotPasswdActivity f = start(ForgotPasswdActivity.class);
        type(f, R.id.phone_edit, "138");
        click(f, R.id.btn_code);
        assertEquals("请正确输入11位手机号码！", toast());
        Button code = f.findViewById(R.id.btn_code);
        pass(1000);
        assertEquals("获取验证码", code.getText().toString()); // no code was asked for, so no countdown
        assertTrue(code.isEnabled());
        type(f, R.id.phone_edit, "");
        // The checks come in order: phone, code, empty password, then mismatched passwords.
        click(f, R.id.find_btn);
        assertEquals("请输入手机号", toast());
        type(f, R.id.phone_edit, "13800138000");
        click(f, R.id.find_btn);
        assertEquals(str(R.string.verity_code_toast), toast());
        type(f, R.id.edit_code, "123456");
        click(f, R.id.find_btn);
        assertEquals(str(R.string.pwd_not_null), toast());
        type(f, R.id.new_pwd, "abc123");
        type(f, R.id.check_pwd, "abc124");
        click(f, R.id.find_btn);
        assertEquals(str(R.string.pwd_not_same), toast());
        assertFalse(f.isFinishing());
    }

    @Test
    public void changePassword() {
        MyAccountActivity me = start(MyAccountActivity.class);
        click(me, R.id.setup);
        assertEquals("SetUpActivity", started(me));
        // A controller is kept for the setup screen so it can be resumed after the login below.
        ActivityController<SetUpActivity> sc = Robolectric.buildActivity(SetUpActivity.class).setup();
        SetUpActivity setup = sc.get();
        click(setup, R.id.item_modify_pwd);
        LoginActivity login = next(setup);
        String phone = register("123456");
        type(login, R.id.phone_edit, phone);
        type(login, R.id.pwd_edit, "123456");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        // While logged out, modify password goes to login and setup stays open. After login and
        // resume, the same click opens ModifyPasswdActivity and finishes setup.
        assertFalse(setup.isFinishing());
        resume(sc);
        click(setup, R.id.item_modify_pwd);
        assertTrue(setup.isFinishing());
        ModifyPasswdActivity m = next(setup);
        type(m, R.id.oldpwd_edit, "000000");
        type(m, R.id.newpwd_edit, "xyz789");
        type(m, R.id.confirmpwd_edit, "xyz789");
        click(m, R.id.ok_btn);
        // A wrong old password is refused by the server and the screen stays open.
        toastIs("原密码错误");
        type(m, R.id.oldpwd_edit, "123456");
        click(m, R.id.ok_btn);
        waitFor(m::isFinishing);
        assertEquals("密码修改成功！", toast());
        assertEquals(1, call(cb -> AppServer.getInstance().login(phone, "xyz789", cb))[0]);
    }

    @Test
    public void changePasswordChecks() {
        login();
        ModifyPasswdActivity m = start(ModifyPasswdActivity.class);
        assertEquals(str(R.string.modify_passwd_title), text(m, R.id.header_title));
        type(m, R.id.oldpwd_edit, "123456");
        type(m, R.id.newpwd_edit, "xyz789");
        click(m, R.id.ok_btn);
        // An empty confirmation is checked before a mismatch, then a length under 6.
        assertEquals(str(R.string.pwd_not_null), toast());
        type(m, R.id.confirmpwd_edit, "xyz788");
        click(m, R.id.ok_btn);
        assertEquals(str(R.string.pwd_not_same), toast());
        type(m, R.id.newpwd_edit, "xyz");
        type(m, R.id.confirmpwd_edit, "xyz");
        click(m, R.id.ok_btn);
        assertEquals("为了您的账号安全，请输入至少6位密码！", toast());
        assertFalse(m.isFinishing());
    }

    @Test
    public void changePhone() {
        String phone = login();
        SetUpActivity setup = start(SetUpActivity.class);
        click(setup, R.id.item_modify_mobile);
        ModifyMobileActivity m = next(setup);
        type(m, R.id.old_mobile_edit, "138");
        click(m, R.id.acquire_btn);
        assertEquals("请正确输入11为手机号！", toast());
        type(m, R.id.old_mobile_edit, phone);
        click(m, R.id.acquire_btn);
        toastIs("验证码已发送，请查收！");
        assertTrue(text(m, R.id.acquire_btn).startsWith("重新获取\n("));
        type(m, R.id.verify_code_edit, BackendServer.lastSmsCode(phone));
        type(m, R.id.new_mobile_edit, "139");
        click(m, R.id.ok_btn);
        assertEquals("请正确输入信息", toast());
        // register returns a phone that is already taken, so the change is refused.
        type(m, R.id.new_mobile_edit, register("123456"));
        click(m, R.id.ok_btn);
        toastIs("手机号已经注册过。");
        String fresh = newPhone();
        type(m, R.id.new_mobile_edit, fresh);
        click(m, R.id.ok_btn);
        waitFor(m::isFinishing);
        assertEquals("手机号修改成功", toast());
        MyAccountActivity me = start(MyAccountActivity.class);
        click(me, R.id.personal_msg);
        MyMessageActivity info = next(me);
        // The personal info screen then shows the new phone.
        assertEquals(fresh, text(info, R.id.phone));
    }

    @Test
    @Config(shadows = StopAtKill.class)
    public void meEntries() {
        MyAccountActivity me = start(MyAccountActivity.class);
        // While logged out, each of these four entries leads to the login screen.
        for (int id : new int[]{R.id.item_search_info, R.id.item_add_carnumber, R.id.item_my_collction, R.id.item_share}) {
            click(me, id);
            assertEquals("LoginActivity", started(me));
        }
        loginWith("沪A12345");
        me = start(MyAccountActivity.class);
        assertEquals("我的", text(me, R.id.header_title));
        assertEquals("沪A12345", text(me, R.id.tv_carnumber));
        int[] ids = {R.id.item_search_info, R.id.item_add_carnumber, R.id.item_my_collction, R.id.setup,
                R.id.help_feedback, R.id.personal_msg, R.id.left_btn};
        String[] to = {"MyReleaseActivity", "AddCarNumberActivity", "MyCollectionActivity", "SetUpActivity",
                "HelpAndFeedbackActivity", "MyMessageActivity", "FindParkingActivity"};
        // Once logged in, each entry opens its own screen. Because started consumes each intent,
        // every click is checked on its own.
        for (int i = 0; i < ids.length; i++) {
            click(me, ids[i]);
            assertEquals(to[i], started(me));
        }
        click(me, R.id.item_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Share opens the share dialog filled with the app's title and message.
        assertEquals("找车位", dialogText(share, R.id.title));
        assertEquals("欢迎使用", dialogText(share, R.id.message));
        share.dismiss();

        click(me, R.id.exit_account);
        // Exit finishes the screen, logs out, empties the name and plate prefs and starts the
        // login screen with leave set.
        assertTrue(me.isFinishing());
        assertFalse(AppServer.getInstance().isLogin());
        assertEquals("", prefs().getString("name_pref", "x"));
        assertEquals("", prefs().getString("select_plateno_pref", "x"));
        Intent i = shadowOf(me).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("leave", false));
        LoginActivity login = start(LoginActivity.class, i);
        // The first back press only warns. The second ends the app, which StopAtKill turns into
        // the exception caught below.
        login.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(login.isFinishing());
        try {
            login.onBackPressed();
            fail("the app should have ended");
        } catch (IllegalStateException e) {
            assertEquals("killed", e.getMessage());
        }
        // The app starts the home screen before it kills the process.
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Stops the app where it kills its process, the step before its System.exit. */
    @Implements(Process.class)
    public static class StopAtKill extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            throw new IllegalStateException("killed");
        }
    }

    @Test
    public void personalInfo() {
        String phone = loginWith("沪A12345", "京B55555");
        // Selecting the second plate shows that the info screen reads the selected plate rather
        // than the first.
        prefs().setString("select_plateno_pref", "京B55555");
        MyMessageActivity info = start(MyMessageActivity.class);
        assertEquals(phone, text(info, R.id.phone));
        assertEquals("京B55555", text(info, R.id.plate));
        click(info, R.id.platemsg);
        AddCarNumberActivity plates = next(info);
        assertEquals("车牌号", text(plates, R.id.header_title));
        // Opened from the info screen, the plate list hides its add entry.
        assertEquals(View.GONE, plates.findViewById(R.id.add_cardnumber).getVisibility());
    }

    @Test
    public void helpAndFeedback() {
        ActivityController<HelpAndFeedbackActivity> hc = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup();
        HelpAndFeedbackActivity hub = hc.get();
        click(hub, R.id.item_feedback);
        // Feedback needs a login, so the hub and the help screen both send to LoginActivity while
        // logged out.
        assertEquals("LoginActivity", started(hub));
        click(hub, R.id.item_help);
        HelpActivity help = next(hub);
        assertTrue(texts(help).contains("400-000-0000"));
        assertTrue(texts(help).contains("service@parking.example"));
        click(help, R.id.tel);
        assertEquals("是否拨打电话寻求帮助？", shadowOf(alert()).getMessage().toString());
        // Negative starts nothing; positive dials the help number with ACTION_CALL.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(started(help));
        click(help, R.id.tel);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        click(help, R.id.item_feedback);
        assertEquals("LoginActivity", started(help));

        login();
        // After login, resuming the hub lets its feedback entry open FeedbackActivity and finish
        // the hub. The help screen, still open, opens the feedback form directly.
        resume(hc);
        click(hub, R.id.item_feedback);
        assertTrue(hub.isFinishing());
        assertEquals("FeedbackActivity", started(hub));
        click(help, R.id.item_feedback);
        FeedbackActivity fb = next(help);
        Spinner types = fb.findViewById(R.id.spinner);
        assertEquals(6, types.getCount());
        types.setSelection(1);
        waitFor(() -> true);
        type(fb, R.id.content_edit, "地图加载慢");
        click(fb, R.id.btn_commmit);
        // Content without a contact is refused.
        assertEquals("请完善提交信息", toast());
        type(fb, R.id.contact_edit, "13800138000");
        // new char[100] holds 100 '\0' characters, each replaced, which gives a 100-character text
        // that is refused.
        type(fb, R.id.content_edit, new String(new char[100]).replace('\0', '慢'));
        click(fb, R.id.btn_commmit);
        assertEquals("提交内容不能多于100字", toast());
        type(fb, R.id.content_edit, "地图加载慢");
        click(fb, R.id.btn_commmit);
        waitFor(fb::isFinishing);
        assertEquals("提交成功！感谢您的宝贵意见与建议", toast());
        // The stored note shows that the accepted text reached the backend.
        assertEquals("地图加载慢", BackendServer.newest("notes", "feedback"));
    }
}
