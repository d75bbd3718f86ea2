/*
 * Runs the app for a fixed span of wall-clock time (5 s unless the seconds property says
 * otherwise) and logs each change of the top fragment. Each pass sleeps 16 ms, then advances the
 * main looper by exactly the real time that passed, so delayed posts and animations fire at their
 * real moments. The loop stops early if the activity finishes, and the activity is then taken
 * through pause, stop and destroy.
 */
package com.torrabex.rideyamaha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the app in its host as a phone would, printing each screen as it comes up.
 * mvn -q test -Dtest=Start [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws InterruptedException {
        long seconds = Long.getLong("seconds", 5);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        Host.preparePhone(activity, true);
        controller.setup();
        Fragment shown = null;
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            // The main looper follows the wall clock.
            long before = System.currentTimeMillis();
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
            Fragment top = Host.screen(activity);
            if (top != shown) {
                shown = top;
                // uptimeMillis follows the looper's clock, so the stamp is emulated time, cut to
                // six digits by the modulo; 1234567 ms prints as 234567.
                System.out.printf("%6d ms  screen: %s%n", SystemClock.uptimeMillis() % 1000000,
                        top == null ? "(none)" : top.getTag() + " (" + top.getClass().getSimpleName() + ")");
            }
        }
        controller.pause().stop().destroy();
    }
}
