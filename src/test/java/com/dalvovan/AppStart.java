package com.dalvovan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its host would (README: mvn -q test -Dtest=AppStart) and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends ScreenTest {
    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(screen);
        pass(3000);
        for (Activity next; (next = next(screen)) != null; screen = next) {
            waitFor(() -> true);
            show(next);
        }
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a));
    }
}
