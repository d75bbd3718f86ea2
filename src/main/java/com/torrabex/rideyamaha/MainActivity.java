/*
 * Runs a tilt-controlled bike ride. At start it shows a fading logo, builds eight engine and
 * simulator pairs and a lesson animation, and then changes screens through result codes that
 * createPendingResult delivers back to onActivityResult. Choosing a bike starts two timers. A 16
 * ms tick turns the phone's roll into throttle through a Bézier curve, and pitch plus gyroscope
 * rates or accelerometer jolts into gear shifts; it feeds both to the simulator and passes the
 * resulting rpm to the engine. A 1 s tick ends the ride after 16 s without a lean past ±4 degrees
 * while in gear.
 */
package com.torrabex.rideyamaha;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.vehicle.VehicleManager;
import vehicle.simulation.DriveInput;
import vehicle.simulation.VehicleSimulator;
import vehicle.simulation.VehicleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Three threads touch this object. The main thread runs the lifecycle, key and sensor callbacks,
 * while processTimer and idleTimer each call tick() and onIdle() on their own Timer thread. The
 * timer threads read pitch, roll, gyroX, gyroY and deltaZ as onSensorChanged last wrote them, and
 * they reach views only through uiHandler.
 */
public class MainActivity extends Activity
  implements SensorEventListener
{
    //声明全局变量
    public FrameLayout container;
    // currentFragment用于存储当前的界面
    private Fragment currentFragment = null;
    // courseFragment 练习界面
    private HandleFragment courseFragment = null;
    // menuFragment 选项界面
    private BikeMenuFragment menuFragment = null;
    // noticeFragment 通知界面
    private NoticeFragment noticeFragment = null;
    // helpFragment 帮助界面
    private HelpFragment helpFragment = null;

    /**
     * 传感器状态
     */
    private SensorManager sensorManager = null;
    /**
     * Latest raw accelerometer and magnetometer vectors, with gravity included, as
     * getRotationMatrix needs them; orientationValues receives azimuth, pitch and roll in radians
     * from getOrientation.
     */
    private float[] accelValues = new float[3];
    private float[] magValues = new float[3];
    private float[] orientationValues = new float[3];
    /**
     * Pitch and roll in radians, refreshed on each accelerometer or magnetometer event while both
     * sensors are registered. The throttle and shift code turns them into negated, rounded
     * degrees; for example, a roll of −0.5 rad becomes 29.
     */
    private float pitch;
    private float roll;
    /**
     * Gyroscope angular rates about the device X and Y axes in rad/s, read by shiftByGyroscope()
     * as rateX and rateY; the Z rate is never stored.
     */
    private float gyroX;
    private float gyroY;
    // 过滤后的加速度传感器数据
    private float[] filteredAccel = {0, 0, 0};
    // 去除重力后的线性加速度
    private float[] linearAccel = {0, 0, 0};
    // 线性加速度与上一次的差值
    private float deltaX;
    private float deltaY;
    private float deltaZ;
    // 晃动幅度的分量
    private float tempX = 0;
    private float tempY = 0;
    private float tempZ = 0;
    // 上一次的线性加速度
    private float prevX = 0;
    private float prevY = 0;
    private float prevZ = 0;
    // 晃动幅度
    private double accelMagnitude = 0;
    // 表示晃动次数的变量
    long shakeCount = 0;
    boolean shakePending = false;
    boolean firstSample = true;
    private double peakMagnitude = 0;
    /**
     * 传感器状态结束
     */
    private int tableIndex = 0;
    /**
     * Each flag holds the boolean that registerListener returned, so it is true only if that
     * sensor was actually attached to this listener; onPause() and registerSensors() clear all
     * four after unregistering.
     */
    public boolean gyroRegistered;
    private boolean accelRegistered;
    private boolean magRegistered;
    // 在主线程执行界面更新的Handler
    Handler uiHandler;
    private boolean fallbackRegistered;
    // 当前车型模式
    private int mode = 0;
    /**
     * mode is set to 1 through 8 from result codes 5 through 12, and tick() gives mode 2 a
     * low-gear throttle cut, rpm damping and redline-driven setEnabled. maxScore caps
     * computeScore(), and so the throttle; only result code 7 lowers it to 80.
     */
    private int maxScore = 100;
    // 练习界面使用的导航帧动画
    private AnimationDrawable lessonAnimation;
    /*
    * 首次运行
    * */
    public boolean firstRun = true;
    public boolean cardVisible = true;
    /**
     * While true, dispatchKeyEvent consumes the back key without acting on it. It is set when a
     * screen or lesson opens; in this class it is cleared only by result code 1 and at the end of
     * the result code 2 flip animation.
     */
    public boolean navLocked = false;
    /**
     * Number of onIdle() runs, one per second, since the last lean beyond ±4 degrees;
     * computeLean() zeroes it on a strong lean and for the whole startup hold.
     */
    private int idleCounter = 0;
    /**
     * Index 0..7 into engines and simulators, or -1 when no bike is running.
     */
    private int selectedIndex = -1;
    /**
     * Ticks since the last detected shift, incremented at the start of each shift check; the
     * thresholds 10, 30 and 50 are roughly 0.18 s, 0.5 s and 0.8 s at the 16 ms period.
     */
    private int turnCounter = 0;
    /**
     * Static latches against repeated shifts. Every detected shift and triggerReset() set them;
     * the shift checks clear leftLean once pitch and roll angles are both positive, and rightLean
     * once roll is negative while pitch is positive. The lean-based upshift fires only while
     * leftLean is clear.
     */
    static boolean leftLean;
    static boolean rightLean;
    
    /**
     * One input object reused by every tick: tick() fills throttle, kickdown and shift, passes it
     * to update(), and clearInput runs last so the next tick starts from a blank input.
     */
    private DriveInput driveInput = new DriveInput();
    /**
     * frameCounter counts the ticks of the startup hold in computeLean(); startVehicle() sets
     * frameLimit to 480 for the first lesson and to 0 for every later one.
     */
    private int frameCounter = 0;
    private int frameLimit = 480;
    /**
     * startTimers() creates both timers anew and onPause() and onClickStop() cancel them; a
     * cancelled java.util.Timer cannot schedule again, so every start needs fresh instances.
     */
    private Timer processTimer;
    private Timer idleTimer;
    /**
     * Eight parallel slots, one engine and one simulator per bike, filled by initEngines() and
     * addressed by selectedIndex.
     */
    private VehicleManager[] engines;
    private VehicleSimulator[] simulators;
    private VehicleType vehicleType;
    /**
     * Bridges idleTimer to onIdle(); run() executes on the Timer's own background thread, not the
     * main thread.
     */
    private class IdleTask extends TimerTask
    {
      private MainActivity activity;
      public IdleTask(MainActivity activity)
      {
        this.activity = activity;
      }
      
      public void run()
      {
        this.activity.onIdle();
      }
    }
    
    /**
     * Blocking prompt for devices without a usable sensor combination. It cannot be cancelled, so
     * the only way out is OK, which finishes the activity.
     */
    private void showNoSensorDialog()
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("");
      builder.setMessage(getString(R.string.nosensor));
      builder.setPositiveButton(getString(R.string.dlgok), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          MainActivity.this.finish();
        }
      });
      builder.setCancelable(false).show();
    }
    /**
     * Runs on the main thread through postStopEngines(). It stops the selected engine and resets
     * the simulator, then starts and at once pauses the engine. The bike therefore stays selected
     * and the timers keep ticking against a freshly reset simulator.
     */
    private void stopEngines()
    {
        // A stop that came after this was posted has already ended the ride.
        if (this.selectedIndex == -1) return;
        this.engines[this.selectedIndex].stopEngine();
        this.simulators[this.selectedIndex].resetEngine();
        this.simulators[this.selectedIndex].reset();
        this.simulators[this.selectedIndex].postDelayedReset(0.0F);
        this.engines[this.selectedIndex].startEngine();
        this.engines[this.selectedIndex].pauseEngine();
    }

    /**
     * 开始计算定时器
     * */
    private void startTimers() {
      // Both tasks run at once. The process task repeats every 16 ms, close to the fixed 1/60 s
      // step that tick() simulates, and the idle task repeats every second.
      this.processTimer = new Timer();
      this.processTimer.schedule(new ProcessTask(this), 0L, 16L);
      this.idleTimer = new Timer();
      this.idleTimer.schedule(new IdleTask(this), 0L, 1000L);
    }
    
    /**
     * Opens the lesson screen for one bike. A new HandleFragment receives the result code as its
     * VehicleType argument and is added on top of the container under the given tag. Because add()
     * is used, the menu fragment stays beneath it until the result code 2 flip replaces the
     * container contents. Navigation stays locked while the lesson shows.
     */
    private void startVehicle(int resultCode, String tag)
    {
      this.frameCounter = 0;
      this.navLocked = true;
      this.cardVisible = true;
      FragmentManager fragmentManager = getFragmentManager();
      HandleFragment handleFragment = new HandleFragment();
      this.currentFragment = handleFragment;
      // Only the first lesson after launch gets the navigation animation and the long startup
      // hold; nothing in this class sets firstRun back to true.
      if (this.firstRun)
      {
        this.frameLimit = 480;
        handleFragment.setLessonAnimation(this.lessonAnimation);
        handleFragment.animateLesson = true;
        this.firstRun = false;
      }else{
          this.frameLimit = 0;
      }
      Bundle arguments = new Bundle();
      arguments.putInt("VehicleType", resultCode);
      handleFragment.setArguments(arguments);
      this.courseFragment = handleFragment;
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.add(R.id.container, handleFragment, tag);
      fragmentTransaction.commit();
      this.container.getRootView().setBackgroundColor(Color.BLACK);
    }

    /**
     * Lazily allocates the two eight-slot arrays and the SensorManager, then configures every slot
     * except skipIndex. initRunnable passes 9999, which matches no index, so all eight slots are
     * set up. Each configured slot gets its vehicle type and a blank input, and its engine gets a
     * bundle name and its three play calls.
     */
    private void initEngines(int skipIndex) {
      if (this.engines == null)
      {
        this.engines = new VehicleManager[8];
      }
      if (this.sensorManager == null)
      {
        this.sensorManager = ((SensorManager)getSystemService(SENSOR_SERVICE));
      }
      if (this.simulators == null)
      {
        this.simulators = new VehicleSimulator[8];
      }
      Locale defaultLocale = Locale.getDefault();
      // The default locale is switched to US for the whole loop and restored in the i >= 8 branch,
      // the loop's only return.
      Locale.setDefault(Locale.US);
      for (int i = 0; ; i++)
      {
        if (i >= 8)
        {
          Locale.setDefault(defaultLocale);
          return;
        }
        // The index equal to skipIndex is skipped entirely. Existing entries are reused, so calling
        // this again does not recreate engines.
        if (i != skipIndex)
        {
          if (this.engines[i] == null) {
            this.engines[i] = new VehicleManager(getApplicationContext());
          }
          if (this.simulators[i] == null) {
            this.simulators[i] = new VehicleSimulator(getApplicationContext());
          }
          // Slot i uses vehicle id i + 1. For example, i = 0 gives VehicleType.fromId(1) and the
          // bundle name Vehicle_Type_01, and i = 7 gives fromId(8) and Vehicle_Type_08; since i
          // stays below 10, the zero pad is added on every pass.
          int j = i + 1;
          this.vehicleType = VehicleType.fromId(j);
          String bundleName = "Vehicle_Type_";
          if (i < 10) {
            bundleName = bundleName + "0";
          }
          bundleName = bundleName + j;
          this.simulators[i].setVehicleType(this.vehicleType);
          this.simulators[i].clearInput(this.driveInput);
          this.engines[i].selectVehicleType(bundleName);
          this.engines[i].playTyreSqueal();
          this.engines[i].playGravel();
          this.engines[i].playAirbrake();
        }
      }
    }

    /**
     * Routes a navigation step through the activity result path. A one-shot PendingIntent from
     * createPendingResult with request code 0 is sent with resultCode, so the system later calls
     * onActivityResult(0, resultCode, ...) instead of the screen change running inline. If the
     * intent is cancelled or a NullPointerException occurs, the step is dropped silently.
     */
    private void sendResultCode(int resultCode) {
      try {
          Intent intent = new Intent();
          //FLAG_ONE_SHOT表示返回的pendingIntent仅能执行一次，执行完后自动cancel。
          PendingIntent pendingIntent = createPendingResult(0, intent, PendingIntent.FLAG_ONE_SHOT);
          try {
              // 结果会交给本Activity的onActivityResult处理
              pendingIntent.send(resultCode);
          } catch (PendingIntent.CanceledException e) {
          }
      } catch (NullPointerException e) {
      }
    }

    /**
     * 根据roll计算倾斜角并换算成分数
     * */
    private float computeLean()
    {
      // Converts roll to negated, rounded degrees and adds 5 before scoring. For example, a roll
      // of −0.5 rad gives 28.65, rounded to 29, so computeScore(34) returns about 26.6 and tick()
      // truncates that to a throttle of 26. A roll of 0 gives computeScore(5), about 3.3.
      float lean = 0;
      // For the first frameLimit + 1 ticks the lean is held at 0 and the idle count is kept at 0.
      // On the first lesson that is 481 ticks × 16 ms ≈ 7.7 s, close to the 31 frames × 250 ms =
      // 7.75 s of lessonAnimation. Later lessons use frameLimit 0, which gives one held tick.
      if (this.frameCounter > this.frameLimit)
      {
          lean = Math.round(this.roll*180 / Math.PI * -1);
      }else{
          this.frameCounter += 1;
          this.idleCounter = 0;
      }
      // Only a lean beyond ±4 degrees counts as rider activity; a smaller lean lets idleCounter
      // keep rising toward the limit in onIdle().
      if ((lean > 4.0F) || (lean < -4.0F)) {
          this.idleCounter = 0;
      }
      return computeScore(lean + 5);
    }
    
    /**
     * With a gyroscope, shift detection uses angular rates. Without one, it uses deltaZ from the
     * high-pass filtered accelerometer, which onSensorChanged only updates in that case. The
     * result is 1, −1 or 0 and goes into driveInput.shift.
     */
    private int computeShift()
    {
      if (this.gyroRegistered) {
          return shiftByGyroscope();
      }
      return shiftByAccelerometer();
    }
    
    /**
     * Decides at most one shift per tick from the pitch and roll angles and the gyro rates, with
     * the selected simulator's gear as state. In gear 0 only an upshift is possible; it needs a
     * pitchAngle below −5 and an X rate below −5 rad/s. In higher gears the checks run in order
     * and the first match returns. The order is the gear 1 reset, then the downshift, then the
     * lean-based upshift; if none matches, the latches may be released and 0 is returned.
     */
    private int shiftByGyroscope() {
      if (this.selectedIndex == -1) {
          return 0;
      }
      this.turnCounter = 1 + this.turnCounter;
      double rateX = this.gyroX;
      double rateY = this.gyroY;
      //roll的范围为-3.14~3.14,计算时候度数需要转换为角度计算
      float rollAngle = Math.round(this.roll*180 / Math.PI * -1);
      float pitchAngle = Math.round(this.pitch*180 / Math.PI * -1);
      int shiftCount = this.simulators[this.selectedIndex].getShiftCount();
      if (shiftCount == 0)
      {
        if ((pitchAngle < -5.0D) && (rateX < -5.0D))
        {
          this.turnCounter = 0;
          this.leftLean = true;
          this.rightLean = true;
          return 1;
        }
      }
      else
      {
        // Gear 1 reset: a pitchAngle above 20, an X rate above 3 rad/s and an rpm under 6000 end
        // the ride through triggerReset(). The method returns 0, so no shift is applied on this
        // tick. The rpm checked is the one from before this tick's update().
        if ((shiftCount == 1) && (pitchAngle > 20.0D) && (rateX > 3.0D) && (this.simulators[this.selectedIndex].getRpm() < 6000.0D))
        {
          triggerReset();
          return 0;
        }
        // A downshift needs at least 11 ticks, about 0.18 s, since the last shift. It sets both
        // latches, so the lean-based upshift stays blocked until leftLean is released.
        if ((rateY < 8.0D) && (rateX < -2.5D) && (this.turnCounter > 10) && (pitchAngle < -4.0F))
        {
          this.turnCounter = 0;
          this.leftLean = true;
          this.rightLean = true;
          return -1;
        }
        // Upshift from lean: it needs more than 50 ticks (about 0.8 s) since the last shift, a Y
        // rate above 3 rad/s, a rollAngle under 5 and a clear leftLean. It sets only leftLean, so
        // a second upshift waits until the phone returns to positive pitch and roll.
        if ((rateY > 3.0D) && (rollAngle < 5.0F) && (this.turnCounter > 50) && (!this.leftLean))
        {
          this.leftLean = true;
          this.turnCounter = 0;
          return 1;
        }
        // Latch release runs only on ticks where no shift fired. For example, pitchAngle 3 with
        // rollAngle 2 releases leftLean, while pitchAngle 3 with rollAngle −2 releases rightLean.
        if ((this.rightLean) && (rollAngle < 0.0F) && (pitchAngle > 0.0F)) {
            this.rightLean = false;
        }
        if ((this.leftLean) && (pitchAngle > 0.0F) && (rollAngle > 0.0F)) {
            this.leftLean = false;
        }
      }
      return 0;
    }
    
    /**
     * Uses deltaZ, the change in high-pass filtered Z acceleration between consecutive
     * accelerometer samples in m/s², where the gyroscope version uses angular rates. In gear 0 an
     * upshift needs a pitchAngle below −10 together with a Z jolt above 2.
     */
    private int shiftByAccelerometer() {
      if (this.selectedIndex == -1) {
          return 0;
      }
      this.turnCounter = 1 + this.turnCounter;
      double joltZ = this.deltaZ;
      float rollAngle = Math.round(this.roll*180 / Math.PI * -1);
      float pitchAngle = Math.round(this.pitch*180 / Math.PI * -1);
      int shiftCount = this.simulators[this.selectedIndex].getShiftCount();
      if (shiftCount == 0)
      {
          if ((pitchAngle < -10.0D) && (joltZ > 2.0D)) {
              this.turnCounter = 0;
              this.leftLean = true;
              this.rightLean = true;
              return 1;
          }
      }
      else
      {
        // Same structure as shiftByGyroscope(), but deltaZ (the change in linear Z acceleration)
        // replaces the gyro rates. The gear-1 reset additionally requires more than 30 ticks since
        // the last shift.
        if ((shiftCount == 1) && (pitchAngle > 20.0D) && (joltZ < -1.4D) && (this.simulators[this.selectedIndex].getRpm() < 6000.0D) && (this.turnCounter > 30))
        {
          triggerReset();
          return 0;
        }
        // A downshift needs a sharp negative Z jolt below −1.5, at least 11 ticks since the last
        // shift and a steeper pitchAngle below −10.
        if ((joltZ < -1.5D) && (this.turnCounter > 10) && (pitchAngle < -10.0F))
        {
          this.turnCounter = 0;
          this.leftLean = true;
          this.rightLean = true;
          return -1;
        }
        // This lean-based upshift also needs the phone near level in pitch, strictly between −8
        // and 8, and a rollAngle below −3, together with a Z jolt above 1.5.
        if ((joltZ > 1.5D) && (rollAngle < -3.0F) && (this.turnCounter > 50) && (pitchAngle < 8.0F) && (pitchAngle > -8.0F) && (!this.leftLean))
        {
          this.leftLean = true;
          this.turnCounter = 0;
          return 1;
        }
        if ((this.rightLean) && (rollAngle < 0.0F) && (pitchAngle > 0.0F)) {
            this.rightLean = false;
        }
        if ((this.leftLean) && (pitchAngle > 0.0F) && (rollAngle > 0.0F)) {
            this.leftLean = false;
        }
      }
      return 0;
    }


    /**
     * One 16 ms step on the processTimer thread, and the order of its steps matters. The gear is
     * read before the simulator update so that a change can be detected afterwards. Throttle and
     * shift are written into driveInput before update() consumes them. clearInput runs last so
     * that the next tick starts blank. An ArrayIndexOutOfBoundsException anywhere ends the tick
     * silently.
     */
    private void tick() {
      try
      {
        // Catches ticks that run before any bike is chosen, or that were already running when
        // onClickStop() set −1.
        if (this.selectedIndex == -1) {
          return;
        }
        int gearBefore = this.simulators[this.selectedIndex].getShiftCount();
        this.driveInput.throttle = ((int)computeLean());
        // Mode 2 cuts the throttle by 10% up to gear 3 and truncates toward zero, so 42 becomes
        // 37.
        if ((this.mode == 2) && (gearBefore <= 3)) {
          this.driveInput.throttle = ((int)(this.driveInput.throttle * 0.9D));
        }
        this.driveInput.kickdown = true;
        this.driveInput.shift = computeShift();
        this.engines[this.selectedIndex].setAccel(this.driveInput.throttle);
        // Advances the simulation by a fixed 1/60 s, however late the Timer actually fires.
        this.simulators[this.selectedIndex].update(0.016666668F, this.driveInput);
        float rpm = this.simulators[this.selectedIndex].getRpm();
        if ((this.mode == 2) && (gearBefore != 0))
        {
          double throttle = (float)this.driveInput.throttle / 100.0D;
          // Mode 2 damps rpm by the current rpmTable entry. Example: throttle 50 and an entry of
          // 80 give throttle = 0.5 and damping = 0.5 × 0.8² = 0.32, so rpm is multiplied by
          // 1 − 20 × 0.32 / 100 = 0.936. An entry of 100 leaves rpm unchanged.
          float damping = (float)(throttle * Math.pow((float)this.rpmTable[this.tableIndex] / 100.0D, 2.0D));
          rpm = (float)(rpm * (1.0D - (100.0F - this.rpmTable[this.tableIndex]) * damping / 100.0D));
          // tableIndex advances one entry per tick. When it reaches 700 it wraps to 200, not to 0,
          // so entries 0 to 199 play once after selectBike() and the rest of the range repeats.
          this.tableIndex += 1;
          if (this.tableIndex >= 700) {
            this.tableIndex = 200;
          }
        }
        else if ((this.mode == 9) && (gearBefore != 0))
        {
          float entry = this.torqueTable[this.tableIndex] + (100.0F - this.torqueTable[this.tableIndex]) / 2.0F;
          double throttle = this.driveInput.throttle / 100.0F;
          rpm *= 1.0F - (100.0F - entry) * (float)(throttle * Math.pow(entry / 100.0F, 2.0D)) / 100.0F;
          this.tableIndex += 1;
          if (this.tableIndex >= 700) {
            this.tableIndex = 0;
          }
        }
        this.engines[this.selectedIndex].setRpm(rpm);
        int gear = this.simulators[this.selectedIndex].getShiftCount();
        // Without a gyroscope the arrows are shown only in gear 1; with a gyroscope, tick() leaves
        // their visibility unchanged.
        if (!this.gyroRegistered) {
          if (gear == 1) {
            setArrowVisibility(View.VISIBLE);
          } else {
            setArrowVisibility(View.INVISIBLE);
          }
        }
        if (this.mode == 2)
        {
          // In mode 2 the engine's enabled state follows the simulator's isNearRedline() result on
          // every tick.
          this.engines[this.selectedIndex].setEnabled(this.simulators[this.selectedIndex].isNearRedline());
        }
        // Any gear change during this tick is shown on the main thread and pauses the engine.
        if (gearBefore != gear)
        {
          showGear(gear);
          this.engines[this.selectedIndex].pauseEngine();
        }
        this.simulators[this.selectedIndex].clearInput(this.driveInput);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
      }
    }

    
    


    int[] torqueTable = {100, 100, 103, 102, 100, 104, 102, 103, 104, 103, 102, 104, 102, 101, 103, 104, 103,
            102, 103, 104, 102, 103, 101, 102, 104, 101, 103, 102, 100, 102, 104, 101, 100, 102, 101, 100, 98, 100,
            101, 100, 99, 99, 100, 99, 100, 100, 98, 99, 99, 100, 99, 99, 100, 99, 100, 101, 100, 99, 100,
            99, 100, 100, 98, 99, 100, 99, 99, 100, 100, 99, 100, 99, 99, 101, 100, 100, 99, 98, 98, 99,
            100, 99, 100, 99, 98, 100, 99, 100, 101, 99, 100, 99, 100, 99, 99, 99, 100, 99, 99, 98,
            98, 99, 99, 100, 101, 100, 102, 100, 98, 101, 103, 101, 98, 100, 102, 99, 101, 102, 100,
            99, 101, 103, 101, 101, 99, 101, 102, 100, 98, 101, 103, 100, 98, 101, 99, 100, 99, 98,
            99, 100, 101, 99, 98, 100, 99, 100, 99, 102, 103, 101, 99, 101, 99, 98, 101, 103, 101,
            99, 102, 100, 101, 103, 101, 100, 99, 102, 101, 99, 101, 103, 99, 97, 100, 102, 99, 100,
            98, 98, 99, 100, 98, 98, 100, 99, 100, 100, 99, 100, 99, 100, 99, 99, 100, 100, 100, 99,
            100, 100, 102, 103, 99, 101, 100, 98, 101, 100, 98, 101, 100, 99, 101, 102, 99, 100, 98,
            101, 100, 102, 103, 100, 99, 102, 100, 99, 100, 102, 100, 99, 101, 102, 100, 99, 102, 100,
            99, 102, 100, 99, 98, 101, 100, 103, 100, 101, 99, 100, 99, 100, 100, 99, 99, 100, 100,
            99, 100, 101, 100, 99, 100, 101, 100, 99, 99, 101, 100, 99, 100, 98, 99, 100, 98, 99,
            98, 99, 100, 100, 99, 100, 99, 99, 100, 99, 100, 99, 100, 101, 99, 100, 99, 98, 99,
            100, 99, 100, 100, 98, 99, 99, 100, 97, 99, 100, 100, 99, 99, 100, 100, 99, 101, 100,
            100, 99, 100, 100, 99, 100, 100, 101, 99, 98, 100, 101, 99, 100, 99, 98, 100, 98, 99,
            99, 100, 98, 100, 98, 99, 99, 100, 100, 99, 99, 100, 99, 100, 99, 99, 100, 99, 100,
            101, 100, 99, 100, 99, 100, 99, 100, 99, 101, 102, 100, 98, 100, 102, 100, 99, 101, 99,
            102, 100, 99, 100, 101, 99, 98, 100, 101, 98, 100, 101, 99, 98, 99, 100, 99, 101, 102,
            100, 99, 101, 102, 101, 99, 101, 102, 100, 99, 100, 101, 99, 102, 100, 99, 101, 102, 100,
            99, 101, 100, 99, 98, 101, 99, 98, 100, 101, 100, 99, 100, 99, 100, 101, 100, 99, 99,
            100, 99, 100, 99, 100, 99, 100, 99, 100, 100, 99, 100, 99, 100, 100, 99, 100, 99, 99,
            100, 101, 100, 102, 100, 99, 100, 101, 102, 100, 99, 101, 102, 101, 100, 102, 100, 102,
            103, 101, 100, 102, 103, 101, 100, 101, 102, 101, 100, 102, 100, 100, 102, 100, 101, 100,
            99, 102, 101, 100, 102, 101, 100, 102, 100, 101, 102, 101, 102, 103, 101, 100, 102, 101,
            103, 102, 101, 102, 101, 102, 101, 102, 101, 100, 101, 102, 101, 100, 102, 101, 99, 100,
            101, 100, 101, 102, 100, 102, 101, 100, 99, 101, 102, 101, 100, 99, 100, 102, 100, 99,
            100, 102, 100, 99, 101, 100, 101, 102, 101, 103, 102, 100, 99, 101, 102, 100, 99, 101,
            102, 101, 100, 99, 101, 102, 100, 99, 100, 102, 101, 100, 101, 100, 99, 100, 101, 102,
            100, 101, 99, 100, 102, 100, 101, 99, 100, 102, 101, 100, 99, 100, 102, 101, 102, 101,
            100, 101, 102, 100, 101, 102, 101, 102, 101, 101, 100, 101, 100, 99, 100, 101, 102, 101,
            100, 99, 100, 101, 99, 100, 101, 100, 99, 102, 101, 100, 101, 100, 99, 100, 101, 100, 99,
            101, 103, 102, 100, 101, 102, 101, 102, 101, 102, 100, 99, 101, 100, 102, 103, 101, 100,
            101, 102, 101, 100, 101, 100, 102, 99, 100, 101, 102, 100, 101, 100, 102, 101, 100, 99,
            100, 101, 101, 102, 100, 99, 100, 101, 100, 101, 100, 100, 102, 101, 101, 100, 99, 100,
            101, 100, 99, 100, 101, 100, 101, 100, 101, 101, 100, 101, 101, 100, 100, 101, 100, 101,
            100, 100, 101, 101, 100};
    
    /**
     * Damping percentages that tick() reads only in mode 2 and only when the gear before the
     * update is not 0. tableIndex selects the entry, selectBike() resets it to 0, and the mode 2
     * branch advances and wraps it.
     */
    int[] rpmTable = {100, 95, 75, 80, 85, 70, 75, 80, 90, 83, 94, 100, 95, 100, 85, 80, 92, 95, 90, 88,
            80, 85, 95, 87, 82, 82, 83, 85, 86, 90, 90, 85, 91, 93, 100, 95, 100, 92, 85, 75,
            80, 82, 84, 90, 87, 100, 90, 95, 92, 98, 90, 92, 94, 85, 85, 90, 79, 80, 75, 78,
            77, 76, 73, 77, 84, 89, 90, 91, 95, 88, 95, 100, 84, 92, 75, 78, 85, 90, 88, 87,
            94, 97, 100, 98, 90, 98, 85, 75, 82, 82, 85, 90, 83, 80, 95, 93, 94, 100, 92, 89,
            92, 86, 80, 85, 75, 85, 82, 91, 95, 92, 100, 93, 98, 90, 97, 99, 99, 100, 90, 97,
            86, 88, 75, 84, 90, 85, 88, 85, 75, 80, 82, 84, 90, 87, 100, 90, 95, 92, 98, 90,
            92, 94, 85, 85, 70, 75, 80, 90, 83, 94, 100, 100, 90, 85, 90, 92, 95, 85, 77, 75,
            70, 90, 85, 90, 84, 92, 92, 87, 89, 95, 94, 90, 97, 99, 100, 95, 95, 80, 82, 75,
            76, 78, 90, 80, 85, 90, 95, 90, 99, 90, 88, 85, 75, 81, 87, 95, 85, 88, 93, 100,
            100, 100, 95, 92, 90, 94, 95, 99, 99, 94, 92, 89, 87, 85, 84, 81, 79, 79, 78, 78, 78, 78, 79, 79, 79, 79, 79, 79, 79, 80, 84, 95, 97, 98, 99, 99, 100, 100, 100, 100, 100, 100,
            100, 99, 98, 85, 83, 82, 82, 81, 81, 82, 82, 83, 83, 86, 86, 89, 90, 91, 90, 89, 91,
            91, 91, 92, 93, 94, 94, 95, 95, 95, 94, 93, 92, 90, 88, 88, 86, 86, 85, 85, 85,
            84, 84, 84, 83, 82, 81, 81, 80, 80, 80, 80, 80, 80, 81, 81, 82, 83, 83, 84, 87,
            89, 96, 97, 98, 99, 99, 100, 100, 100, 100, 100, 100, 100, 100, 99, 97, 96, 82, 81, 80,
            78, 78, 78, 77, 76, 74, 73, 73, 73, 77, 84, 84, 87, 89, 90, 91, 91, 91, 91, 91,
            90, 89, 88, 88, 87, 86, 85, 85, 84, 83, 83, 83, 83, 83, 84, 84, 87, 88, 88, 88,
            87, 87, 87, 87, 88, 94, 95, 97, 97, 99, 100, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 99, 98, 98, 96, 85, 84, 84, 83, 83, 82, 82, 82, 82, 82, 82, 83,
            84, 86, 88, 89, 90, 91, 92, 93, 93, 94, 94, 94, 94, 93, 92, 90, 89, 89, 87, 86,
            86, 86, 85, 85, 85, 86, 86, 87, 89, 90, 90, 91, 91, 91, 91, 91, 91, 92, 92, 92,
            92, 92, 93, 93, 93, 95, 96, 97, 97, 98, 99, 99, 99, 100, 100, 100, 100, 100, 99,
            99, 98, 97, 96, 94, 91, 88, 85, 85, 84, 83, 83, 84, 85, 87, 88, 90, 91, 91,
            91, 91, 91, 91, 90, 89, 88, 88, 84, 84, 84, 84, 84, 85, 85, 87, 89, 90, 91,
            93, 94, 97, 99, 100, 100, 100, 100, 100, 100, 99, 98, 98, 96, 95, 93, 89, 85, 83, 79, 78, 78, 78, 78,
            79, 80, 82, 84, 86, 87, 88, 91, 92, 93, 94, 94, 95, 95, 95, 95, 94, 94, 93, 93, 92, 92, 91, 91,
            89, 88, 87, 86, 85, 85, 85, 84, 84, 84, 84, 84, 84, 85, 85, 85, 86, 87, 88, 89, 90, 92,
            94, 96, 96, 97, 97, 99, 100, 100, 100, 100, 100, 100, 99, 95, 94, 92, 90, 90, 78, 76,
            76, 76, 76, 76, 76, 77, 78, 78, 79, 80, 82, 85, 85, 88, 90, 90, 91, 91, 92, 92,
            90, 88, 86, 85, 83, 82, 81, 81, 81, 82, 83, 85, 86, 88, 90, 91, 92, 94, 93, 92,
            90, 90, 88, 85, 83, 83, 83, 83, 82, 82, 82, 82, 83, 84, 84, 84, 84, 86, 87, 88,
            92, 93, 99, 100, 100, 100, 100, 100, 100, 100, 100, 100, 99, 97, 96, 91, 89, 83, 82,
            82, 82, 82, 82, 82, 83, 83, 84, 88, 88, 89, 91, 91, 91, 92, 93, 93, 93, 93, 93,
            93, 93, 94, 95, 95, 96, 97, 99, 99, 99, 99, 99, 100, 100, 100};

    /**
     * Bridges processTimer to tick(). Like IdleTask, it keeps the activity and runs off the main
     * thread.
     */
    private class ProcessTask
    extends TimerTask
    {
      private MainActivity activity;
      
      public ProcessTask(MainActivity activity)
      {
        this.activity = activity;
      }

      public void run() {
          this.activity.tick();
      }
    }

    // 启动时显示的Logo界面
    public static class LogoFragment
            extends Fragment
      {
        // Logo界面的根视图
        private View rootView;
        
        /**
         * Replays a 1 s fade-in of the logo on every resume; fill-after keeps the image fully
         * opaque once the animation ends.
         */
        public void onResume()
        {
          super.onResume();
          ImageView vImage = (ImageView)this.rootView.findViewById(R.id.imageView);
          // AlphaAnimation类可以实现Alpha逐渐过渡的透明度
          AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
          fadeIn.setFillAfter(true);
          fadeIn.setDuration(1000L);
          vImage.startAnimation(fadeIn);
        }
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
          this.rootView = inflater.inflate(R.layout.fragment_main, container, false);
          ImageView layoutView = (ImageView)this.rootView.findViewById(R.id.imageView);
          // Consumes every touch on the logo image, so while it covers the container, touches do
          // not reach the views beneath it.
          layoutView.setOnTouchListener(new View.OnTouchListener()
          {
            public boolean onTouch(View view, MotionEvent event)
            {
              return true;
            }
          });
          // 使用软件渲染
          layoutView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
          return this.rootView;
        }
      }
    /**
     * initRunnable posts this 1 s after loading; result code 1 makes onActivityResult add the menu
     * and remove the logo.
     */
    private final Runnable launchRunnable=new Runnable()
    {
      public void run() {
          MainActivity.this.sendResultCode(1);
        }
      };

    /**
     * The single navigation switch for request code 0; other request codes and unknown result
     * codes are ignored. Codes 1 to 4 handle the menu, the flip back from a lesson, the notice and
     * the help screen. Codes 5 to 12 start a bike lesson in modes 1 to 8.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      if (requestCode == 0)
      {
        final FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction;
        switch (resultCode)
        {
          // 显示菜单界面
          case 1:
          {
            if (this.menuFragment == null) {
              this.menuFragment = new BikeMenuFragment();
            }
            this.currentFragment = this.menuFragment;
            // A missing menu tag means this is the launch path from the logo. Otherwise the step
            // returns from the notice or help screen by removing whichever of them is present,
            // each in its own transaction.
            if (fragmentManager.findFragmentByTag("menu") == null)
            {
              fragmentTransaction = fragmentManager.beginTransaction();
              fragmentTransaction.add(R.id.container, this.menuFragment, "menu");
              fragmentTransaction.commit();
              Fragment logoFragment = fragmentManager.findFragmentByTag("logo");
              if (logoFragment != null)
              {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(logoFragment);
                fragmentTransaction.commit();
              }
            }
            else
            {
              Fragment shownNotice = fragmentManager.findFragmentByTag("notice");
              if (shownNotice != null)
              {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(shownNotice);
                fragmentTransaction.commit();
              }
              Fragment shownHelp = fragmentManager.findFragmentByTag("help");
              if (shownHelp != null)
              {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(shownHelp);
                fragmentTransaction.commit();
              }
            }
            this.navLocked = false;
            return;
          }
          // 从练习界面翻转动画回到菜单界面
          case 2:
          {
            // The flip back runs in two 400 ms halves. First the root view turns to 60 degrees
            // around X, shrinks to 0.8 and fades out. Then the AnimatorSet brings it from −60
            // degrees, 0.8 scale and zero alpha back to normal, about 800 ms in all. Navigation
            // stays locked for the whole flip.
            this.navLocked = true;
            if (this.menuFragment == null) {
              this.menuFragment = new BikeMenuFragment();
            }
            this.container.getRootView().setBackgroundColor(Color.BLACK);
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this.container.getRootView(), "rotationX", new float[] { -60.0F, 0.0F });
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.container.getRootView(), "scaleX", new float[] { 0.8F, 1.0F });
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.container.getRootView(), "scaleY", new float[] { 0.8F, 1.0F });
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.container.getRootView(), "alpha", new float[] { 0.0F, 1.0F });
            rotationAnimator.addListener(new Animator.AnimatorListener()
            {
              public void onAnimationCancel(Animator animator) {}

              // The menu swap waits for the second half to finish. replace() takes the lesson
              // fragment out of the container, and only after that is navigation unlocked.
              public void onAnimationEnd(Animator animator)
              {
                MainActivity.this.currentFragment = MainActivity.this.menuFragment;
                MainActivity.this.menuFragment.resetSelection();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, MainActivity.this.menuFragment, "menu");
                transaction.commit();
                MainActivity.this.navLocked = false;
              }

              public void onAnimationRepeat(Animator animator) {}

              public void onAnimationStart(Animator animator) {}
            });
            rotationAnimator.setDuration(400L);
            scaleXAnimator.setDuration(400L);
            scaleYAnimator.setDuration(400L);
            alphaAnimator.setDuration(400L);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotationAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator);
            // Each animate() call returns the view's single ViewPropertyAnimator, so these calls
            // build one combined animation, which start() launches.
            this.container.getRootView().animate().rotationX(60.0F);
            this.container.getRootView().animate().scaleX(0.8F);
            this.container.getRootView().animate().scaleY(0.8F);
            this.container.getRootView().animate().alpha(0.0F);
            this.container.getRootView().animate().setDuration(400L);
            this.container.getRootView().animate().setListener(new Animator.AnimatorListener()
            {
              public void onAnimationCancel(Animator animator) {}

              // Expects currentFragment to still be the lesson's HandleFragment. Its view is
              // hidden while the root is fully transparent, before the second half starts.
              public void onAnimationEnd(Animator animator)
              {
                ((HandleFragment)MainActivity.this.currentFragment).rootView.setVisibility(View.INVISIBLE);
                animatorSet.start();
              }

              public void onAnimationRepeat(Animator animator) {}

              public void onAnimationStart(Animator animator) {}
            });
            this.container.getRootView().animate().start();
            return;
          }
          // 显示通知界面
          case 3:
            this.navLocked = true;
            if (this.noticeFragment == null) {
              this.noticeFragment = new NoticeFragment();
            }
            this.currentFragment = this.noticeFragment;
            if (fragmentManager.findFragmentByTag("notice") == null)
            {
              fragmentTransaction = fragmentManager.beginTransaction();
              fragmentTransaction.add(R.id.container, this.noticeFragment, "notice");
              fragmentTransaction.commit();
            }
            return;
          // 显示帮助界面
          case 4:
            this.navLocked = true;
            if (this.helpFragment == null) {
              this.helpFragment = new HelpFragment();
            }
            this.currentFragment = this.helpFragment;
            if (fragmentManager.findFragmentByTag("help") == null)
            {
              fragmentTransaction = fragmentManager.beginTransaction();
              fragmentTransaction.add(R.id.container, this.helpFragment, "help");
              fragmentTransaction.commit();
            }
            return;
          // 以下为各车型的练习界面
          case 5:
            // Each bike case passes its own result code through as the VehicleType argument and
            // uses a distinct fragment tag, and onDestroy() later looks up these same tags.
            this.mode = 1;
            this.maxScore = 100;
            startVehicle(5, "m1");
            return;
          case 6:
            this.mode = 2;
            this.maxScore = 100;
            startVehicle(6, "yz450f");
            return;
          case 7:
            this.mode = 3;
            // The only bike whose score, and so its throttle, is capped at 80 instead of 100.
            this.maxScore = 80;
            startVehicle(7, "SR400");
            return;
          case 8:
            this.mode = 4;
            this.maxScore = 100;
            startVehicle(8, "RZ350");
            return;
          case 9:
            this.mode = 5;
            this.maxScore = 100;
            startVehicle(9, "BOLT");
            return;
          case 10:
            this.mode = 6;
            this.maxScore = 100;
            startVehicle(10, "XSR900");
            return;
          case 11:
            this.mode = 7;
            this.maxScore = 100;
            startVehicle(11, "R25");
            return;
          case 12:
            this.mode = 8;
            this.maxScore = 100;
            startVehicle(12, "MT10");
            return;
          default:
            return;
        }
      }
    }

    /**
     * The fragment fields are cleared just before the check, so the logo is added on every
     * creation. Engines, sensors and the menu come later, from onResume().
     */
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.container = ((FrameLayout)findViewById(R.id.container));
      this.currentFragment = null;
      this.courseFragment = null;
      this.menuFragment = null;
      this.noticeFragment = null;
      this.helpFragment = null;
      // Created on the main thread, so every runnable that the timer threads post to it runs on
      // the main thread.
      this.uiHandler = new Handler();
      if (this.menuFragment == null)
      {
        LogoFragment logoFragment = new LogoFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, logoFragment, "logo");
        fragmentTransaction.commit();
      }
    }
    
    public boolean onCreateOptionsMenu(Menu menu)
    {
      getMenuInflater().inflate(R.menu.menu_main, menu);
      return true;
    }
    
    protected void onDestroy()
    {
      // Removes each known fragment tag in its own transaction and skips tags that are not
      // present, before the fragment manager goes away with the activity.
      FragmentManager fragmentManager = getFragmentManager();

      Fragment currentFragemnt = fragmentManager.findFragmentByTag("menu");
      FragmentTransaction fragmentTransaction;
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }

      currentFragemnt = fragmentManager.findFragmentByTag("m1");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }

      currentFragemnt = fragmentManager.findFragmentByTag("yz450f");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }

      currentFragemnt = fragmentManager.findFragmentByTag("SR400");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }

      currentFragemnt = fragmentManager.findFragmentByTag("RZ350");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }

      currentFragemnt = fragmentManager.findFragmentByTag("BOLT");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }

      currentFragemnt = fragmentManager.findFragmentByTag("XSR900");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }

      currentFragemnt = fragmentManager.findFragmentByTag("R25");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }

      currentFragemnt = fragmentManager.findFragmentByTag("MT10");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }
      currentFragemnt = fragmentManager.findFragmentByTag("notice");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }
      currentFragemnt = fragmentManager.findFragmentByTag("help");
      if (currentFragemnt != null)
      {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(currentFragemnt);
        fragmentTransaction.commit();
      }
      // The fragments are removed before the fragment manager is destroyed with the activity.
      super.onDestroy();
    }


    // 选项菜单
    public boolean onOptionsItemSelected(MenuItem item)
    {
      // The settings item is consumed without any action; every other item goes to the default
      // handling.
      return item.getItemId() == R.id.action_settings ? true : super.onOptionsItemSelected(item);
    }
    
    protected void onPause()
    {
      // Pausing mid-ride cancels both timers and stops the engine but keeps selectedIndex, so
      // onResume() restarts the same bike with new timers.
      if (this.selectedIndex != -1)
      {
        if (this.processTimer != null) {
            this.processTimer.cancel();
        }
        if (this.idleTimer != null) {
            this.idleTimer.cancel();
        }
        this.engines[this.selectedIndex].stopEngine();
        this.simulators[this.selectedIndex].resetEngine();
      }
      // Unregistering and clearing the flags lets onResume() register the sensors afresh.
      if ((this.gyroRegistered) || (this.accelRegistered) || (this.magRegistered) || (this.fallbackRegistered))
      {
        this.sensorManager.unregisterListener(this);
        this.accelRegistered = false;
        this.gyroRegistered = false;
        this.magRegistered = false;
        this.fallbackRegistered = false;
      }
      super.onPause();
    }
    
    protected void onResume()
    {
      super.onResume();
      // engines is null only on the first resume. Initialisation is deferred by 1 s through
      // initRunnable, and this pass returns before any sensor is registered. The code below
      // depends on sensorManager, which initEngines() sets.
      if (this.engines == null) {
        new Handler().postDelayed(this.initRunnable, 1000L);
        return;
      }
      List<Sensor> sensorList;
      // 判断是否启动陀螺仪传感器
      if (!this.gyroRegistered)
      {
        // 获取陀螺仪传感器
        sensorList = this.sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        if (sensorList.size() > 0)
        {
          // 向传感器管理器注册事件
          this.gyroRegistered = this.sensorManager.registerListener(this, sensorList.get(0), AppState.gyroDelay);
          // AppState.hasGyroscope mirrors whether the gyroscope registration succeeded;
          // registerSensors() does not update it.
          AppState.hasGyroscope = this.gyroRegistered;
        }
      }
      // 非备用模式时注册加速度和磁力传感器
      if (!this.fallbackRegistered)
      {
        // 判断是否启动加速度传感器
        if (!this.accelRegistered)
        {
          sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
          if (sensorList.size() > 0) {
            // 向传感器管理器注册事件
            this.accelRegistered = this.sensorManager.registerListener(this, sensorList.get(0), AppState.accelDelay);
          }
        }

        //判断是否启动磁力仪传感器
        if (!this.magRegistered)
        {
          sensorList = this.sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
          if (sensorList.size() > 0) {
            //向传感器管理器注册事件
            this.magRegistered = this.sensorManager.registerListener(this, sensorList.get(0), AppState.magDelay);
          }
        }
      }
      // 备用模式下陀螺仪和加速度传感器都未启动时,注册加速度传感器
      else if ((!this.gyroRegistered) && (!this.accelRegistered))
      {
        sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensorList.size() > 0) {
          this.accelRegistered = this.sensorManager.registerListener(this, sensorList.get(0), AppState.accelDelay);
        }
      }
      // 没有可用的传感器组合时提示并退出
      if (((!this.gyroRegistered) || (!this.fallbackRegistered)) && ((!this.gyroRegistered) || (!this.accelRegistered) || (!this.magRegistered))) {
          // The dialog appears unless the accelerometer and magnetometer are both registered, or
          // fallbackRegistered is set together with the gyroscope or the accelerometer. For
          // example, a device with a gyroscope and an accelerometer but no magnetometer, outside
          // fallback, gets the dialog.
          if (((!this.accelRegistered) || (!this.fallbackRegistered)) && ((!this.accelRegistered) || (!this.magRegistered))) {
              showNoSensorDialog();
          }
      }
      // Resuming mid-ride restarts the selected bike and builds fresh timers, because onPause()
      // cancelled the old ones.
      if (this.selectedIndex != -1)
      {
          this.simulators[this.selectedIndex].postDelayedReset(0.0F);
          this.engines[this.selectedIndex].startEngine();
          startTimers();
      }
    }
    /**
     * Deferred one-time initialisation. It clears the sensor flags and vectors, sets up all eight
     * engines and simulators and loads the navigation frames from assets, then posts
     * launchRunnable 1 s later to open the menu. It registers no sensors; that waits for the next
     * onResume() or a registerSensors() call.
     */
    private final Runnable initRunnable = new Runnable()
    {
      public void run()
      {
        MainActivity.this.accelRegistered = false;
        MainActivity.this.gyroRegistered = false;
        MainActivity.this.magRegistered = false;
        for (int j = 0; j < MainActivity.this.accelValues.length; j++)
        {
          MainActivity.this.accelValues[j] = 0.0F;
          MainActivity.this.magValues[j] = 0.0F;
          MainActivity.this.orientationValues[j] = 0.0F;
        }
        MainActivity.this.initEngines(9999);
        AssetManager assetManager = MainActivity.this.getResources().getAssets();
        MainActivity.this.lessonAnimation = new AnimationDrawable();
        for (int i = 0; i < 30; i++)
        {
          try
          {
            InputStream inputStream;
            // Japanese locales load the jp frame set. Any other locale loads the en set with the
            // default locale switched to English while formatting, so %d yields ASCII digits in
            // the file name. A frame that fails to open is only logged, and the animation has one
            // frame fewer.
            if (AppState.isJapaneseLocale())
            {
              inputStream = assetManager.open(String.format("images/navi/jp/navi_jp_%d.png", i));
            }
            else
            {
              Locale defaultLocale = Locale.getDefault();
              Locale.setDefault(Locale.ENGLISH);
              inputStream = assetManager.open(String.format("images/navi/en/navi_en_%d.png", i));
              Locale.setDefault(defaultLocale);
            }
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            MainActivity.this.lessonAnimation.addFrame(drawable, 250);
            inputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        // 最后再追加一次第12帧
        try
        {
          InputStream inputStream;
          if (AppState.isJapaneseLocale())
          {
            inputStream = assetManager.open(String.format("images/navi/jp/navi_jp_%d.png", 12));
          }
          else
          {
            Locale defaultLocale = Locale.getDefault();
            Locale.setDefault(Locale.US);
            inputStream = assetManager.open(String.format("images/navi/en/navi_en_%d.png", 12));
            Locale.setDefault(defaultLocale);
          }
          Drawable drawable = Drawable.createFromStream(inputStream, null);
          MainActivity.this.lessonAnimation.addFrame(drawable, 250);
          inputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        // With one-shot playback the animation stops on its final frame instead of looping.
        MainActivity.this.lessonAnimation.setOneShot(true);
        new Handler().postDelayed(MainActivity.this.launchRunnable, 1000L);
      }
    };

    protected void onStart()
    {
      super.onStart();
    }
    
    protected void onStop()
    {
      super.onStop();
    }
    
    /**
     *  拦截返回键:未锁定时置navLocked为true,交给当前界面处理,
     *  没有对应的界面时结束Activity
     * */
    public boolean dispatchKeyEvent(KeyEvent event) {
      if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
        // While navigation is locked, a back press is still consumed but does nothing, so it
        // cannot start a second transition over one already running.
        if(!this.navLocked){
            this.navLocked = true;
            // The current screen's hide or stop method handles the press; when the current screen
            // is the menu or nothing is set, the activity finishes.
            if((this.currentFragment instanceof NoticeFragment)){
                ((NoticeFragment)this.currentFragment).hideNotice();
            }else if((this.currentFragment instanceof HelpFragment)){
                ((HelpFragment)this.currentFragment).hideHelp();
            }else if((this.currentFragment instanceof HandleFragment)){
                ((HandleFragment)this.currentFragment).stopLesson();
          }else{
            finish();
              }
            }
            return true;
        }
          return super.dispatchKeyEvent(event);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Runs on the main thread for every registered sensor. Accelerometer and magnetometer vectors
     * are stored raw, and without a gyroscope the accelerometer also feeds the gravity filter
     * behind deltaZ. Pitch and roll are recomputed only while both of those sensors are
     * registered.
     */
    public void onSensorChanged(SensorEvent event) {
      // 获取传感器的类型，如果是加速度传感器
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
          System.arraycopy(event.values, 0, this.accelValues, 0, 3);
          // gyroRegistered表示陀螺仪数据是否有效
          if (!this.gyroRegistered) {
              // A low-pass filter with weight 0.1 tracks gravity, and subtracting it leaves the
              // quick part of the motion. For example, a steady 9.8 on Z from a zero start gives
              // filtered 0.98 and linear 8.82 on the first sample, then 1.862 and 7.938. Early
              // samples therefore read as large values until the filter settles.
              this.filteredAccel[0] = (event.values[0] * 0.1F + this.filteredAccel[0] * 0.9F);
              this.filteredAccel[1] = (event.values[1] * 0.1F + this.filteredAccel[1] * 0.9F);
              this.filteredAccel[2] = (event.values[2] * 0.1F + this.filteredAccel[2] * 0.9F);
              this.linearAccel[0] = (event.values[0] - this.filteredAccel[0]);
              this.linearAccel[1] = (event.values[1] - this.filteredAccel[1]);
              this.linearAccel[2] = (event.values[2] - this.filteredAccel[2]);
              // The deltas are taken against the previous sample's linear values, which are saved
              // at the end of this branch; deltaZ is the value that shiftByAccelerometer() reads.
              this.deltaX = (this.linearAccel[0] - this.prevX);
              this.deltaY = (this.linearAccel[1] - this.prevY);
              this.deltaZ = (this.linearAccel[2] - this.prevZ);
              this.accelMagnitude = Math.sqrt(this.tempX * this.tempX + this.tempY * this.tempY + this.tempZ * this.tempZ);
              if (this.firstSample) {
                  this.firstSample = false;
            } else {
                  if (this.accelMagnitude > 4.0D) {
                      if (this.shakePending) {
                          System.out.println(this.tempX + "," + this.tempZ + "," + this.accelMagnitude);
                          this.shakeCount = (1L + this.shakeCount);
                          this.shakePending = false;
                          if (this.accelMagnitude > this.peakMagnitude) {
                              this.peakMagnitude = this.accelMagnitude;
                    }
                }
                      else {
                          this.shakePending = true;
                }
              }
            }
                  this.prevX = this.linearAccel[0];
                  this.prevY = this.linearAccel[1];
                  this.prevZ = this.linearAccel[2];
            }
      }
          else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
              System.arraycopy(event.values, 0, this.magValues, 0, 3);
      } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
          // Only the X and Y rates are kept, for shiftByGyroscope().
          this.gyroX = event.values[0];
          this.gyroY = event.values[1];
      }
      if ((this.accelRegistered) && (this.magRegistered) && ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) || (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)))
      {
        float[] arrayOfFloat = new float[9];
        // getOrientation fills azimuth, pitch and roll; only indexes 1 and 2 are copied out, and
        // azimuth is not used.
        SensorManager.getRotationMatrix(arrayOfFloat, new float[9], this.accelValues, this.magValues);
        SensorManager.getOrientation(arrayOfFloat, this.orientationValues);
        this.pitch = this.orientationValues[1];
        this.roll = this.orientationValues[2];
      }
    }
    
    // 以0、30、100为控制点的二次贝塞尔曲线,结果限制在0~maxScore之间
    private float computeScore(float f)
    {
      // The curve reduces to 60t + 40t² with t = f / 95. For example, f = 50 gives t ≈ 0.526 and
      // about 42.7, and f = 95 gives exactly 100. For f from 0 down to −142.5 the value is at most
      // 0 and clamps to 0; above 95 it exceeds 100 before the maxScore clamp.
      f /= 95;
      float f1 = 1 - f;
      f = f1 * f1 * 0 + f1 * 2 * f * 30 + f * f * 100;
      float score = 0;
      if (!(f < score)) {
        score = f;
      }
      return score > this.maxScore ? this.maxScore : score;
    }
    
    public int getCurrentGear()
    {
      if (this.selectedIndex == -1) {
        return -1;
      }
      return this.simulators[this.selectedIndex].getShiftCount();
    }

    // 获取选中的引擎的rpm值
    public int getCurrentRpm()
    {
      if (this.selectedIndex == -1) {
        return -1;
      }
      return (int)this.simulators[this.selectedIndex].getRpm();
    }
    
    /**
     * Runs every second on the idleTimer thread. After more than 15 counts with a gear above 0,
     * that is 16 s without a lean past ±4 degrees, it posts the engine stop and a gear 0 display.
     * With selectedIndex −1 the array access throws ArrayIndexOutOfBoundsException, which the
     * catch absorbs, so nothing changes.
     */
    public void onIdle() {
      try {
          int shiftCount = this.simulators[this.selectedIndex].getShiftCount();
          this.idleCounter += 1;
        if ((this.idleCounter > 15) && (shiftCount > 0))
        {
            postStopEngines();
            showGear(0);
        }
      }
      catch (ArrayIndexOutOfBoundsException e) {
      }
    }

    // 重新注册传感器
    public void registerSensors()
    {
      // Same registration as onResume(), but it always starts from a clean slate and shows no
      // missing-sensor dialog. Because every flag is cleared first, the gyroscope lookup always
      // runs.
      if ((this.gyroRegistered) || (this.accelRegistered) || (this.magRegistered) || (this.fallbackRegistered))
      {
        this.sensorManager.unregisterListener(this);
        this.accelRegistered = false;
        this.gyroRegistered = false;
        this.magRegistered = false;
        this.fallbackRegistered = false;
      }
      List<Sensor> sensorList;
      if (!this.gyroRegistered)
      {
        sensorList = this.sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        if (sensorList.size() > 0) {
          this.gyroRegistered = this.sensorManager.registerListener(this, sensorList.get(0), AppState.gyroDelay);
        }
      }
      if (!this.fallbackRegistered)
      {
        if (!this.accelRegistered)
        {
          sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
          if (sensorList.size() > 0) {
            this.accelRegistered = this.sensorManager.registerListener(this, sensorList.get(0), AppState.accelDelay);
          }
        }
        if (!this.magRegistered)
        {
          sensorList = this.sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
          if (sensorList.size() > 0) {
            this.magRegistered = this.sensorManager.registerListener(this, sensorList.get(0), AppState.magDelay);
          }
        }
      }
      else if ((!this.gyroRegistered) && (!this.accelRegistered))
      {
        sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensorList.size() > 0) {
          this.accelRegistered = this.sensorManager.registerListener(this, sensorList.get(0), AppState.accelDelay);
        }
      }
    }

    /**
     * Ends the ride. The timers are cancelled first so no new tick or idle run starts. Then the
     * simulator is reset, the engine stopped and this listener removed from every sensor. Setting
     * −1 makes a tick that is already running return early.
     */
    public void onClickStop(View view) {
      if (this.processTimer != null) {
          this.processTimer.cancel();
      }
      if (this.idleTimer != null) {
          this.idleTimer.cancel();
      }
      if (this.selectedIndex != -1) {
        this.simulators[this.selectedIndex].reset();
        this.engines[this.selectedIndex].stopEngine();
        this.sensorManager.unregisterListener(this);
        this.selectedIndex = -1;
      }
    }
    
    /**
     * Lets the timer threads, from onIdle() and from tick() through triggerReset(), run
     * stopEngines() on the main thread instead of their own.
     */
    public void postStopEngines()
    {
      this.uiHandler.post(new Runnable()
      {
        public void run()
        {
          MainActivity.this.stopEngines();
        }
      });
    }
    
    /**
     * Starts a ride on one slot, which must be in 0..7 after initEngines() has run. Every per-ride
     * counter, both latches and the table position restart at zero. The engine load is 0.7, or 0.5
     * for slot 6, and the timers begin at once.
     */
    public void selectBike(View view, int selectedIndex) {
      this.tableIndex = 0;
      this.leftLean = false;
      this.rightLean = false;
      this.frameCounter = 0;
      this.idleCounter = 0;
      this.turnCounter = 0;
      this.selectedIndex = selectedIndex;
      this.engines[this.selectedIndex].setLoad(0.7F);
      if (selectedIndex == 6) {
          this.engines[this.selectedIndex].setLoad(0.5F);
      }
      this.simulators[this.selectedIndex].postDelayedReset(0.0F);
      this.engines[this.selectedIndex].startEngine();
      startTimers();
    }

    // 显示左右箭头
    public void setArrowVisibility(final int visibility) {
      // The update is posted to the main thread because tick() calls this from the Timer thread.
      this.uiHandler.post(new Runnable()
      {
        public void run()
        {
          MainActivity.this.courseFragment.setArrowVisibility(visibility);
        }
      });
    }

    // 显示档位
    public void showGear(final int gear)
    {
      // Posted to the main thread like setArrowVisibility(); courseFragment must already have been
      // set by startVehicle().
      this.uiHandler.post(new Runnable()
      {
        public void run()
        {
          MainActivity.this.courseFragment.showGear(gear);
        }
      });
    }
    
    /**
     * Called from tick() on the timer thread when the gear 1 reset gesture is detected. Setting
     * both latches blocks the lean-based upshift until the phone returns to positive pitch and
     * roll. The engine stop and the gear 0 display are posted to the main thread.
     */
    public void triggerReset()
    {
      this.leftLean = true;
      this.rightLean = true;
      postStopEngines();
      showGear(0);
    }



}
