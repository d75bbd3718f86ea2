/*
 * Tests navigation between the menu and lesson screens using touches, clicks and back presses,
 * idling the main looper long enough after each for the flip to finish. Every test launches to the
 * bike menu through Host with a gyroscope. Results are read from the top fragment, its tag, view
 * visibilities and the resource ids of drawables. After each test the activity's stop handler
 * runs.
 */
package com.torrabex.rideyamaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;


@RunWith(RobolectricTestRunner.class)
public class UiTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void launch(boolean gyroscope) {
        controller = Host.launchToMenu(gyroscope);
        activity = controller.get();
    }

    @After
    public void close() {
        if (activity != null) activity.onClickStop(null);
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps a bike and plays the flip through. */
    private HandleFragment ride(int bike) {
        Host.touch(Host.bikes(activity).get(bike), 10, 10);
        Host.idle(2500);
        // The cast throws ClassCastException if anything other than a HandleFragment is on top
        // after the wait.
        return (HandleFragment) Host.screen(activity);
    }

    @Test
    public void menuShowsEightBikesAndATapOpensItsLesson() {
        launch(true);
        assertEquals(8, Host.bikes(activity).size());
        ImageView badge = ((BikeMenuFragment) Host.screen(activity)).newBadge;
        // The badge is visible before any bike has been opened.
        assertEquals(View.VISIBLE, badge.getVisibility());
        HandleFragment lesson = ride(0);
        assertEquals("MT10", lesson.getTag());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The default of true means a missing key would read true, so false shows that opening the
        // bike wrote its tag into the default preferences.
        assertFalse(androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("MT10", true));
        // The flip has started the bike: neutral, no loaded data, so rpm 0.
        assertEquals(0, activity.getCurrentGear());
        assertEquals(0, activity.getCurrentRpm());
        // The handlebar image is the one that belongs to the bike that was tapped.
        assertEquals(R.drawable.handle_mt10, shadowOf(((ImageView) lesson.rootView.findViewById(R.id.imageViewHandle)).getDrawable()).getCreatedFromResId());
        // The first lesson plays the navigation animation.
        assertTrue(((ImageView) lesson.rootView.findViewById(R.id.imageViewLesson)).getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
        // A second tap is ignored.
        Host.touch(Host.bikes(activity).get(1), 10, 10);
        // After a tap on another bike, the first lesson is still on top.
        Host.idle(1500);
        assertEquals("MT10", Host.screen(activity).getTag());
        activity.findViewById(R.id.imageButtonReturn).performClick();
        Host.idle(2500);
        assertTrue(Host.screen(activity) instanceof BikeMenuFragment);
        // Returning to the menu keeps the badge hidden.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void backDuringTheFlipAfterReturnIsIgnored() {
        launch(true);
        ride(0);
        // Frames advance with the clock, as on a phone, so the back press lands during the flip.
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.imageButtonReturn).performClick();
        // The back press comes 200 ms into the return flip.
        Host.idle(200);
        back();
        Host.idle(2500);
        // Exactly one fragment remains, so the back press neither left a second screen behind nor
        // finished the app, and the menu still opens the next bike afterwards.
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertTrue(Host.screen(activity) instanceof BikeMenuFragment);
        assertFalse(activity.isFinishing());
        assertEquals("R25", ride(1).getTag());
    }

    @Test
    public void arrowsFollowTheScroll() throws Exception {
        launch(true);
        View left = activity.findViewById(R.id.imageViewLeftArrow);
        View right = activity.findViewById(R.id.imageViewRightArrow);
        Thread.sleep(300);
        Host.idle(10);
        // The scroll starts at 0, so only the right arrow shows. HorizontalScrollView clamps
        // scrollTo(100000) to its end, which swaps the two arrows.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        activity.findViewById(R.id.horizontalScrollView).scrollTo(100000, 0);
        Thread.sleep(300);
        Host.idle(10);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    @Test
    public void noticeAndHelpOpenAndClose() {
        launch(true);
        activity.findViewById(R.id.imageButtonNotice).performClick();
        Host.idle(1000);
        assertTrue(Host.screen(activity) instanceof NoticeFragment);
        activity.findViewById(R.id.imageButtonClose).performClick();
        Host.idle(1000);
        assertTrue(Host.screen(activity) instanceof BikeMenuFragment);
        activity.findViewById(R.id.imageButtonHelp).performClick();
        Host.idle(1000);
        assertTrue(Host.screen(activity) instanceof HelpFragment);
        ImageView page = activity.findViewById(R.id.imageViewHelp);
        // The page is given a size by hand so that the two touch positions fall inside it: y 10
        // shows the blipping page, y 500 the riding page.
        page.layout(0, 0, 1000, 600);
        Host.touch(page, 10, 10);
        assertEquals(R.drawable.howto_blipping, shadowOf(page.getDrawable()).getCreatedFromResId());
        Host.touch(page, 10, 500);
        assertEquals(R.drawable.howto_riding, shadowOf(page.getDrawable()).getCreatedFromResId());
        back();
        Host.idle(1000);
        assertTrue(Host.screen(activity) instanceof BikeMenuFragment);
        // Back while navigation is locked (a transition) is ignored; back on the menu closes the app.
        activity.navLocked = true;
        back();
        assertFalse(activity.isFinishing());
        activity.navLocked = false;
        back();
        assertTrue(activity.isFinishing());
    }
}
