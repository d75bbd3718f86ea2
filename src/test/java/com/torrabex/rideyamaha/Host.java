/*
 * preparePhone gives Robolectric the accelerometer, magnetometer and optional gyroscope. It also
 * registers a one-second media entry for every raw resource so MediaPlayer can open them.
 * launchToMenu does this before setup, then advances the main looper. The other helpers drive and
 * inspect the launched activity: finding the bike buttons, tapping a view and fetching the
 * fragment in the container. RateRecordingSensorManager is a shadow a test can install through
 * Robolectric's config to see the sampling rate requested for each sensor type.
 */
package com.torrabex.rideyamaha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

/** The phone's part that Robolectric lacks: its sensors and its media, then the launch. */
public final class Host {
    private Host() {}

    /** Adds the phone's sensors (the gyroscope only when asked) and registers the raw sounds. */
    public static void preparePhone(Context context, boolean gyroscope) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager starts with no sensors, so each one the app looks up must
        // be added.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Leaving the gyroscope out lets a test run the app as on a phone without one.
        if (gyroscope) {
            shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        }
        // Every raw resource gets an entry 1000 ms long that prepares with no delay; without one,
        // Robolectric's MediaPlayer shadow rejects the data source.
        for (java.lang.reflect.Field field : R.raw.class.getFields()) {
            try {
                DataSource source = DataSource.toDataSource(
                        "android.resource://" + context.getPackageName() + "/" + field.getInt(null));
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
            } catch (IllegalAccessException e) {
                // A raw field that cannot be read fails the test at once.
                throw new AssertionError(e);
            }
        }
    }

    /** Launches MainActivity and runs it until the menu is up. */
    public static ActivityController<MainActivity> launchToMenu(boolean gyroscope) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Sensors and media must exist before setup runs the activity's create, start and resume.
        preparePhone(controller.get(), gyroscope);
        controller.setup();
        idle(2100);
        return controller;
    }

    /** Advances the main looper by the given time. */
    public static void idle(long millis) {
        // idleFor advances the clock and runs each task due by then, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Robolectric's sensor manager, which keeps no rate, recording the rate each sensor type was last registered at. */
    @Implements(SensorManager.class)
    public static class RateRecordingSensorManager extends ShadowSensorManager {
        /**
         * Keyed by sensor type; a later registration of the same type overwrites the rate.
         */
        final Map<Integer, Integer> rates = new HashMap<>();

        @Implementation
        @Override
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
            rates.put(sensor.getType(), rate);
            // The rate is stored first, then the normal shadow registration still takes place.
            return super.registerListener(listener, sensor, rate);
        }
    }

    /** The eight bike buttons in menu order: MT10, R25, XSR900, BOLT, RZ350, SR400, YZ450F, M1. */
    public static ArrayList<ImageButton> bikes(MainActivity activity) {
        ArrayList<ImageButton> found = new ArrayList<>();
        // Searches only the LinearLayoutH subtree.
        collect(activity.findViewById(R.id.LinearLayoutH), found);
        return found;
    }

    /**
     * Depth-first in child order, so the list follows the layout order; an ImageButton is not
     * searched further because it is not a ViewGroup.
     */
    private static void collect(View view, ArrayList<ImageButton> found) {
        if (view instanceof ImageButton) found.add((ImageButton) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** A finger's tap at (x, y) of the view. */
    public static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the point and the down time, with the up event 50 ms later: a short
        // tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The screen on top of the container. */
    public static Fragment screen(MainActivity activity) {
        // null when no fragment is in the container.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }
}
