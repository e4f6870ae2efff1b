/*
 * Drives WelcomeActivity under Robolectric through three launch cases, each steered by the
 * preferences seeded before the activity is built. A fresh install must show the three-page intro
 * and then the map. A launch with display_use already "have_load" and first_run false goes
 * straight to FindParkingActivity, and it logs in through AppServer only when name_pref and
 * password_pref hold a registered account. Each test moves the clock with pass and reads the
 * following screen with next.
 */
package com.dalvovan;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dalvovan.server.AppServer;
import com.dalvovan.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch path: splash, intro pager, map screen; auto-login with stored credentials. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ScreenTest {

    /**
     * Every call goes through getInstance with the test application, so the test seeds and checks
     * preferences through the same helper the screens use.
     */
    private static SharedPreferencesHelper prefs() {
        return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLaunchShowsIntroThenMap() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // After 2900 ms no next screen has started, and after 100 ms more (3000 in all) the intro
        // has, so the splash hands over within that last step.
        pass(2900);
        assertNull(next(welcome));
        pass(100);
        UseDisplayActivity intro = next(welcome);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Reaching the intro stores display_use as have_load, the value the later-launch tests
        // seed so the intro is skipped.
        assertEquals("have_load", prefs().getString("display_use", ""));

        // The start button is clicked on the last of the three pages (index 2), after 1000 ms have
        // passed.
        pager.setCurrentItem(2);
        pass(1000);
        intro.findViewById(R.id.tiYan).performClick();
        FindParkingActivity map = next(intro);
        assertTrue(map.getIntent().getBooleanExtra("load", false));
        assertTrue(welcome.isFinishing());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void laterLaunchLogsInWithStoredCredentials() {
        // The account must exist on the server before the stored phone and password can log in,
        // and register's argument is the password also stored below.
        String phone = register("secret1");
        prefs().setString("display_use", "have_load");
        prefs().setBoolean("first_run", false);
        prefs().setString("name_pref", phone);
        prefs().setString("password_pref", "secret1");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        pass(3000);
        // Login finishes asynchronously after the splash, so the test polls isLogin before it
        // checks the login name.
        waitFor(() -> AppServer.getInstance().isLogin());
        assertEquals(phone, AppServer.getInstance().getLoginInfo().getLogName());
        assertTrue(next(welcome) instanceof FindParkingActivity);
    }

    @Test
    public void laterLaunchWithoutCredentialsOpensMap() {
        prefs().setString("display_use", "have_load");
        prefs().setBoolean("first_run", false);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        pass(3000);
        assertTrue(next(welcome) instanceof FindParkingActivity);
        // With no stored name or password the map still opens, and no login has taken place.
        assertFalse(AppServer.getInstance().isLogin());
    }
}
