/*
 * Drives MainActivity end to end with synthetic sensor readings. Each test launches to the bike
 * menu through Host, opens a lesson and feeds accelerometer, magnetic and, where wanted, gyroscope
 * events through the shadow sensor manager. The ride loop runs on a real-time timer, so readings
 * from tilt or send take effect only once run() has slept and then drained the main looper.
 * Results are read back from the activity's rpm, gear and gear image, from the recorded sensor
 * rates, and from the engine's static throttle offset.
 */
package com.torrabex.rideyamaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import app.engine.audio.WaveLibrary;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import vehicle.simulation.SimData;

/** Riding the bike whose data a test gives (M1, Vehicle_Type_01) through the phone's sensors. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * Positions in the list Host.bikes returns, used by choose(); rideM1 expects index 7 to open
     * the screen tagged "m1", and leanScoreCurveAndSr400Cap expects index 5 to open "SR400".
     */
    private static final int SR400 = 5, M1 = 7;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * sensitivityPauseAndResume casts this to Host.RateRecordingSensorManager, so that test passes
     * only when Host has made that class the shadow in use.
     */
    private ShadowSensorManager sensors;

    /** Each test is a fresh start of the app: its statics as a new process has them. */
    @Before
    public void freshProcess() {
        AppState.hasGyroscope = false;
        // Starting every delay at 1 means the later assertions of 3 and 0 can pass only if the
        // rate buttons really changed them.
        AppState.accelDelay = AppState.magDelay = AppState.gyroDelay = 1;
    }

    @After
    public void close() {
        // Runs the activity's stop handler, with no view, after every test that got as far as
        // assigning an activity.
        if (activity != null) activity.onClickStop(null);
    }

    /** Launches with M1's data and rides its second lesson (the first holds the lean for 7.7 s). */
    private void rideM1(boolean gyroscope) throws Exception {
        launch(gyroscope);
        choose(M1);
        // The tag is lowercase "m1", unlike the constant's name.
        assertEquals("m1", Host.screen(activity).getTag());
    }

    private void launch(boolean gyroscope) throws Exception {
        // Written before launchToMenu, because launching passes the point at which LaunchTest has
        // the bikes load.
        SimData.write(RuntimeEnvironment.getApplication());
        controller = Host.launchToMenu(gyroscope);
        activity = controller.get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Opens the lesson of the menu's bike button at index bike twice and stays in the second. */
    private void choose(int bike) {
        for (int lesson = 0; lesson < 2; lesson++) {
            // Only before the second tap: back returns to the menu and the wait covers the flip,
            // so the same button then opens the bike's next lesson.
            if (lesson == 1) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                Host.idle(2500);
            }
            Host.touch(Host.bikes(activity).get(bike), 1, 1);
            Host.idle(2500);
        }
    }


    private void send(int type, float x, float y, float z) {
        // Each event names the default sensor of its type, so listeners can tell the three kinds
        // of reading apart.
        Sensor sensor = ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    /** Holds the phone leaned by roll degrees and pitched by pitch degrees. */
    private void tilt(double roll, double pitch, float jolt) {
        // Gravity of 9.8 is split by the angles; for example roll 45 and pitch 0 give x = y·0 +
        // 6.93, y = 0, z = 6.93. jolt is added to z only, so jolt 6 upright gives z = 15.8.
        double r = Math.toRadians(roll), p = Math.toRadians(pitch);
        send(Sensor.TYPE_ACCELEROMETER, (float) (9.8 * Math.sin(r)), (float) (9.8 * Math.sin(p)),
                (float) (9.8 * Math.cos(r) * Math.cos(p)) + jolt);
        // A fixed magnetic reading follows every accelerometer sample, so between calls only the
        // direction of gravity changes.
        send(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
    }

    /** Lets the 16 ms timer run for a while in real time, then the main thread. */
    private void run(long millis) throws InterruptedException {
        // Sleeping lets the real-time timer tick about millis/16 times (about 31 for run(500));
        // the 20 ms idle then runs whatever those ticks posted to the main looper.
        Thread.sleep(millis);
        Host.idle(20);
    }

    private int gearImage() {
        // The gear indicator is identified by the resource its drawable was created from, for
        // example R.drawable.g1 in first gear.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageViewshift)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void leanRevsAndGesturesShiftWithGyroscope() throws Exception {
        rideM1(true);
        tilt(0, 0, 0);
        run(500);
        // Upright gives SimData's idle speed of 1200 rpm, within 50.
        assertEquals(1200, activity.getCurrentRpm(), 50);
        tilt(45, 0, 0);
        run(500);
        assertTrue(activity.getCurrentRpm() > 2000);
        // Pitched down 12 degrees with a gyroscope burst of -6 on x for 100 ms shifts from neutral
        // into first; the zero reading that follows ends the gesture.
        tilt(0, -12, 0);
        send(Sensor.TYPE_GYROSCOPE, -6, 0, 0);
        run(100);
        send(Sensor.TYPE_GYROSCOPE, 0, 0, 0);
        assertEquals(1, activity.getCurrentGear());
        assertEquals(R.drawable.g1, gearImage());
        // Gear 1 pitched up hard below 6000 rpm: back to neutral.
        tilt(0, 30, 0);
        // The +4 on x turns the other way from the upshift's -6.
        send(Sensor.TYPE_GYROSCOPE, 4, 0, 0);
        run(100);
        send(Sensor.TYPE_GYROSCOPE, 0, 0, 0);
        run(100);
        assertEquals(0, activity.getCurrentGear());
        assertEquals(R.drawable.g0, gearImage());
    }

    @Test
    public void joltShiftsWithoutGyroscopeAndNeutralButtonResets() throws Exception {
        rideM1(false);
        View neutral = activity.findViewById(R.id.imageButtonN);
        // The high-pass filter settles on steady samples, upright and then pitched down.
        for (int i = 0; i < 30; i++) tilt(0, i < 10 ? 0 : -25, 0);
        run(100);
        assertEquals(0, activity.getCurrentGear());
        // Without a gyroscope, a jolt of 6 on z while pitched down is what shifts into first.
        tilt(0, -25, 6);
        run(100);
        tilt(0, 0, 0);
        run(100);
        assertEquals(1, activity.getCurrentGear());
        // Being in gear shows both the neutral button and the up arrow.
        assertEquals(View.VISIBLE, neutral.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewUpArrow).getVisibility());
        neutral.performClick();
        run(100);
        run(100);
        assertEquals(0, activity.getCurrentGear());
        assertEquals(View.INVISIBLE, neutral.getVisibility());
    }

    @Test
    public void idleInGearResetsToNeutral() throws Exception {
        rideM1(false);
        tilt(0, -15, 0);
        run(100);
        tilt(0, -15, 6);
        run(100);
        tilt(0, 0, 0);
        assertEquals(1, activity.getCurrentGear());
        // 17 calls to onIdle, made directly rather than by waiting, bring a bike that is in gear
        // back to neutral.
        for (int second = 0; second < 17; second++) activity.onIdle();
        run(100);
        assertEquals(0, activity.getCurrentGear());
    }

    @Test
    public void sensitivityPauseAndResume() throws Exception {
        rideM1(true);
        Map<Integer, Integer> rates = ((Host.RateRecordingSensorManager) sensors).rates;
        // Cleared so that only rates registered by the click below are counted.
        rates.clear();
        // button3 re-registers all three sensors at rate 3 and the activity stays a listener;
        // button then sets the accelerometer to 0.
        activity.findViewById(R.id.button3).performClick();
        assertEquals(Integer.valueOf(3), rates.get(Sensor.TYPE_ACCELEROMETER));
        assertEquals(Integer.valueOf(3), rates.get(Sensor.TYPE_MAGNETIC_FIELD));
        assertEquals(Integer.valueOf(3), rates.get(Sensor.TYPE_GYROSCOPE));
        assertTrue(sensors.hasListener(activity));
        activity.findViewById(R.id.button).performClick();
        assertEquals(Integer.valueOf(0), rates.get(Sensor.TYPE_ACCELEROMETER));
        // A pause removes the activity as a listener and reads rpm as 0.
        controller.pause();
        assertFalse(sensors.hasListener(activity));
        assertEquals(0, activity.getCurrentRpm(), 0);
        controller.resume();
        // After resume, two 300 ms runs let rpm settle back to idle before it is checked.
        tilt(0, 0, 0);
        run(300);
        run(300);
        assertTrue(sensors.hasListener(activity));
        assertEquals(1200, activity.getCurrentRpm(), 50);
    }

    @Test
    public void noSensorsShowsTheDialogAndOkCloses() {
        // Built without Host.preparePhone or launchToMenu, so no sensors are set up: after 2.1 s
        // the app shows an alert, and its positive button finishes the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.idle(2100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuHasSettings() {
        controller = Host.launchToMenu(true);
        activity = controller.get();
        // A RoboMenu gives onCreateOptionsMenu a menu to inflate into, so the settings item can be
        // found and handled.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void leanScoreCurveAndSr400Cap() throws Exception {
        launch(true);
        // computeScore is private, so it is called reflectively: a lean of -10 scores 0, 50 scores
        // about 42.7, and 95 scores 100.
        assertEquals(0f, score(-10), 0f);
        assertEquals(42.7f, score(50), 0.1f);
        assertEquals(100f, score(95), 0.01f);
        // SR400 chosen from the menu and leaned fully: the throttle handed to its engine stops at 80.
        choose(SR400);
        assertEquals("SR400", Host.screen(activity).getTag());
        // An 85-degree lean held for 300 ms is enough to reach the cap.
        tilt(85, 0, 0);
        run(300);
        assertEquals(80f, WaveLibrary.pitchOffset, 0f);
    }

    private float score(float lean) {
        return ReflectionHelpers.callInstanceMethod(activity, "computeScore",
                ReflectionHelpers.ClassParameter.from(float.class, lean));
    }
}
