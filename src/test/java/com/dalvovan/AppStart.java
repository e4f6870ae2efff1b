/*
 * Walks the first-run path from the welcome screen through the intro pager to the map, printing
 * every text each screen shows. It asserts nothing beyond reaching each screen, and it waits out
 * each screen's timer before taking the next one.
 */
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
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome);
        pass(3000);
        Activity intro = next(welcome);
        show(intro);
        ((android.support.v4.view.ViewPager) intro.findViewById(R.id.viewpager)).setCurrentItem(2);
        pass(1000);
        intro.findViewById(R.id.tiYan).performClick();
        Activity map = next(intro);
        pass(2000);
        // The 空位： label appears only once the map screen has filled in its free-space data.
        waitFor(() -> texts(map).contains("空位："));
        show(map);
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a));
    }
}
