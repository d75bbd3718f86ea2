/*
 * Checks the app's start-up sequence and how the logo's language is chosen. logoThenMenu calls
 * Host.preparePhone before setup, so its preparation is already in place when the activity is
 * created. It then advances the main looper: 10 ms in, the logo fragment is on top, and by 2.1 s
 * the bike menu has replaced it under the tag "menu". logoLanguageFollowsTheLocale changes the JVM
 * default locale and restores it in finally, because later tests in the same JVM read it.
 */
package com.torrabex.rideyamaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void logoThenMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Host.preparePhone(controller.get(), true);
        controller.setup();
        Host.idle(10);
        assertTrue(Host.screen(controller.get()) instanceof MainActivity.LogoFragment);
        // After 1 s the bikes load (each reports its error: the bundles are hidden), 1 s later the menu.
        Host.idle(2100);
        assertEquals("menu", Host.screen(controller.get()).getTag());
        assertTrue(Host.screen(controller.get()) instanceof BikeMenuFragment);
    }

    @Test
    public void logoLanguageFollowsTheLocale() {
        Locale before = Locale.getDefault();
        try {
            // Only the language counts: plain Japanese and Japan's locale both qualify, and
            // Korea's does not.
            Locale.setDefault(Locale.JAPANESE);
            assertTrue(AppState.isJapaneseLocale());
            Locale.setDefault(Locale.JAPAN);
            assertTrue(AppState.isJapaneseLocale());
            Locale.setDefault(Locale.KOREA);
            assertFalse(AppState.isJapaneseLocale());
        } finally {
            Locale.setDefault(before);
        }
    }
}
