/*
 * Base class giving every screen test the same starting state and a user's moves. host runs before
 * each test: it points AppServer at a newly started BackendServer, logs out, sets a GPS fix and
 * clears the FloatWindow singleton. Server calls answer from another thread while their callbacks
 * run on the main looper, so waitFor alternates running that looper with real sleeps, whereas pass
 * only moves the app's clock forward. register and login create a new account on every call, so
 * tests never share a user.
 */
package com.dalvovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.dalvovan.server.AppServer;
import com.dalvovan.widget.FloatWindow;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the screen tests: does the host's part (backend replacement, location fix, logged out) and a user's moves. */
public abstract class ScreenTest {
    /**
     * The fix that host hands to setFix before every test.
     */
    public static final double FIX_LAT = 31.2244, FIX_LNG = 121.4672;

    @Before
    public void host() {
        // Done first so that every later AppServer call in the test reaches the server whose URL
        // start() returned.
        AppServer.BASE_URL = BackendServer.start();
        // Each test starts logged out; tests needing a user call login().
        AppServer.getInstance().setLoginInfo(null);
        setFix(FIX_LAT, FIX_LNG);
        try {
            Field f = FloatWindow.class.getDeclaredField("mInstance"); // the singleton outlives each test's application
            f.setAccessible(true);
            // Setting the static mInstance to null makes the next FloatWindow use create a new
            // window for this test's application.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A member the app keeps out of a user's reach, such as a view of a floating window. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        try {
            // getDeclaredField sees only the object's own class, not its superclasses; a missing
            // name fails the test as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives the device a GPS fix (GCJ-02), as a phone's GPS would. */
    public static void setFix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix carries the current wall-clock time.
        l.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the location is simulated on it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** Runs the main looper, with real time for the server's thread, until cond holds (at most 10 s). */
    public static void waitFor(BooleanSupplier cond) {
        // The 10 s deadline is real time, since the server thread runs on the real clock, not the
        // looper's.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so a condition already met returns without sleeping.
            if (cond.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                // The 20 ms sleep gives the server thread real time before the looper runs again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run forward (splash, timers). */
    public static void pass(long ms) {
        // idleFor advances the looper's clock and runs every task falling due within it without
        // real waiting, so a one-minute countdown costs no real minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen that {@code from} started last, as the system would; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the most recent started intent, so a later check no
        // longer sees it.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null)
            return null;
        try {
            // The intent is passed to buildActivity, so the built screen's getIntent() is the one
            // its caller started, which SearchTest.returnTo relies on.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone number no test has used yet. */
    public static String newPhone() {
        // Microseconds from nanoTime, kept to their last nine digits and zero-padded, after "13":
        // always 11 digits, e.g. a remainder of 42 becomes 000000042.
        return "13" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
    }

    /** Registers a new account through AppServer, as RegisterActivity does, and returns its phone. */
    public static String register(String pwd) {
        String phone = newPhone();
        int[] status = {-1};
        // Asking for a check code makes BackendServer keep the code that lastSmsCode reads back.
        AppServer.getInstance().getcheckcode(phone, (s, m, d) -> status[0] = s);
        waitFor(() -> status[0] != -1);
        // Reset so the second wait sees only finalRegister's status, not the one left by the first
        // call.
        status[0] = -1;
        AppServer.getInstance().finalRegister(phone, BackendServer.lastSmsCode(phone), pwd, (s, m, d) -> status[0] = s);
        waitFor(() -> status[0] != -1);
        // Only status 1 counts as registered; anything else fails the test.
        if (status[0] != 1)
            throw new AssertionError("register failed");
        return phone;
    }

    /** Registers a new account and logs it in through AppServer; returns its phone. */
    public static String login() {
        String phone = register("123456");
        // The login callback is ignored; isLogin turning true is what shows success.
        AppServer.getInstance().login(phone, "123456", (s, m, d) -> { });
        waitFor(() -> AppServer.getInstance().isLogin());
        return phone;
    }

    /** The texts a user sees on a screen, in layout order. */
    public static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are skipped, so a separator never appears twice in a row; trim later removes
        // only the last space, leaving a final "|".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
