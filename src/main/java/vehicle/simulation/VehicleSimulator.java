/*
 * Loads one vehicle's parameters and six lookup tables from decrypted CSV files, then steps a
 * drivetrain and road-speed model once per call to update. setVehicleType turns the type into a
 * label, decrypts "<label>_CML.csv" into the cache folder and passes its path to loadVehicleData.
 * That method resets the run state, reads key,value parameters, then decrypts and fills the
 * tables. update reads one DriveInput and makes the values computed at the end of the previous
 * call (nextRpm, nextSpeed) the current state. The engine makes torque only after
 * postDelayedReset's Handler callback sets ready; resetEngine stalls it again.
 */
package vehicle.simulation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.storage.assets.AssetFiles;
import app.storage.assets.DirectoryType;
import app.storage.assets.EncryptedBundle;
import app.storage.FileUtil;

import java.util.ArrayList;
import java.util.Collections;

public class VehicleSimulator {
    VehicleType vehicleType;
    int maxRpm;
    int idleRpm;
    float maxTorque;
    float finalDriveRatio;
    float engineInertia;
    int displacement;
    float[] gearRatios = new float[8];
    float finalRatio;
    float torqueMargin;
    float clutchTorque;
    int vehicleWeight;
    float dragArea;
    float rollingDrag;
    float wheelRadius;
    float maxSpeed;
    int maxGear;
    float inertia;
    float dragFactor;
    float staticFriction;
    float dynamicFriction;
    float transitionSpeed;
    float brakeForce;
    int minLoadRpm;
    float minLaunchSpeed;
    int normalRpmOffset;
    int[] tcTable;
    int[] tclTable;
    int[] tchTable;
    int[] ccTable;
    int[] acTable;
    int[] crTable;
    int throttle;
    int pedal;
    int speedIndex;
    int rpm;
    float torqueLimit;
    float wheelTorque;
    float lockTorque;
    float netTorque;
    float angularAccel;
    int shiftCount;
    float totalRatio;
    float speedKmh;
    float resistForce;
    float linearAccel;
    float nextSpeed;
    int predictedRpm;
    int nextRpm;
    float wheelSpeed;
    float prevWheelSpeed;
    float frictionCoef;
    float shiftTimer;
    float brakeTimer;
    float slipRatio;
    float netForce;
    float timeStep;
    boolean nearRedline;
    boolean ready;
    boolean delayScheduled;
    float distance;
    float clutchOut;

    // Marks the engine as ready once the delay has elapsed.
    private final Runnable delayedReset = new Runnable() {
        @Override
        public void run() {
            ready = true;
            // A stalled engine restarts at idle with the current road speed kept, and the next
            // update copies these into rpm and speedKmh. Clearing delayScheduled lets
            // postDelayedReset be used again.
            if (rpm == 0) {
                nextRpm = idleRpm;
                nextSpeed = speedKmh;
            }
            delayScheduled = false;
        }
    };

    public VehicleSimulator(Context context) {
        // Tables are allocated before any load, so update can index them even before a vehicle is
        // set.
        initTables();
        // The context goes into a static field, so every simulator instance shares the last one
        // given.
        EncryptedBundle.context = context;
        AssetFiles.init(context);
    }

    // Reads the key/value parameter file, then the six lookup tables of the vehicle.
    private ErrorInfo loadVehicleData(VehicleType type, String csvFileName) {
        // Only the run state is cleared here; a parameter key missing from the new file keeps the
        // previous vehicle's value.
        reset();
        ArrayList<String> lines = new ArrayList<>();
        ArrayList<String> cols = new ArrayList<>();
        String label = getTypeLabel(type);

        String content = EncryptedBundle.readFileText(csvFileName);
        // A parameter file that can't be read is an error result, as a missing table is (code 4000).
        if (content == null) return new ErrorInfo("Load Error Vehicle Data ", 4000, null);
        // CRLF is turned into CR first, so it becomes one separator. Any empty lines left over are
        // dropped by the backward loop below.
        content = content.replaceAll("\r\n", "\r");
        content = content.replaceAll("\n", "\r");

        lines.clear();
        Collections.addAll(lines, content.split("\r"));
        // The loop walks backwards so that removing an entry does not shift indexes it has yet to
        // visit.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).length() == 0) lines.remove(i);
        }

        for (String line : lines) {
            cols.clear();
            // split drops trailing empty strings, so "Nmax," gives one field and is rejected with
            // code 2, as is "Nmax,7000,1".
            Collections.addAll(cols, line.split(","));
            if (cols.size() != 2) {
                ErrorInfo error = new ErrorInfo("Load Error Vehicle Data ", 2, null);
                Log.e(new Throwable().getStackTrace()[0].getClassName(),
                        String.format("domain %s:code=%d\n", error.domain, error.code));
                return error;
            }
            String key = cols.get(0);
            String val = cols.get(1);
            // Slot 0 stays 0 so that gear 0 (neutral) gives totalRatio 0 in update.
            gearRatios[0] = 0.0f;

            // Integer.valueOf and Float.valueOf throw NumberFormatException on bad text, for
            // example "Nmax,7000.5". The exception is not caught here, so it leaves setVehicleType
            // instead of becoming an ErrorInfo. Vmax is parsed as an int and then widened to
            // float.
            if ("Nmax".equals(key)) maxRpm = Integer.valueOf(val);
            else if ("Ni".equals(key)) idleRpm = Integer.valueOf(val);
            else if ("Tmax".equals(key)) maxTorque = Float.valueOf(val);
            else if ("Cf".equals(key)) finalDriveRatio = Float.valueOf(val);
            else if ("Ie".equals(key)) engineInertia = Float.valueOf(val);
            else if ("Di".equals(key)) displacement = Integer.valueOf(val);
            else if ("Rt1".equals(key)) gearRatios[1] = Float.valueOf(val);
            else if ("Rt2".equals(key)) gearRatios[2] = Float.valueOf(val);
            else if ("Rt3".equals(key)) gearRatios[3] = Float.valueOf(val);
            else if ("Rt4".equals(key)) gearRatios[4] = Float.valueOf(val);
            else if ("Rt5".equals(key)) gearRatios[5] = Float.valueOf(val);
            else if ("Rt6".equals(key)) gearRatios[6] = Float.valueOf(val);
            else if ("Rt7".equals(key)) gearRatios[7] = Float.valueOf(val);
            else if ("Rf".equals(key)) finalRatio = Float.valueOf(val);
            else if ("Tm".equals(key)) torqueMargin = Float.valueOf(val);
            else if ("Ct".equals(key)) clutchTorque = Float.valueOf(val);
            else if ("W".equals(key)) vehicleWeight = Integer.valueOf(val);
            else if ("CdA".equals(key)) dragArea = Float.valueOf(val);
            else if ("Dr".equals(key)) rollingDrag = Float.valueOf(val);
            else if ("r".equals(key)) wheelRadius = Float.valueOf(val);
            else if ("Vmax".equals(key)) maxSpeed = Integer.valueOf(val);
            else if ("Gmax".equals(key)) maxGear = Integer.valueOf(val);
            else if ("Vdeg".equals(key) || "Ndeg".equals(key)) Integer.valueOf(val);
            else if ("It".equals(key)) inertia = Float.valueOf(val);
            else if ("Cdf".equals(key)) dragFactor = Float.valueOf(val);
            else if ("us".equals(key)) staticFriction = Float.valueOf(val);
            else if ("ug".equals(key)) dynamicFriction = Float.valueOf(val);
            else if ("Ts".equals(key)) transitionSpeed = Float.valueOf(val);
            else if ("Bf".equals(key)) brakeForce = Float.valueOf(val);
            else if ("Nlm".equals(key)) minLoadRpm = Integer.valueOf(val);
            else if ("Vlm".equals(key)) minLaunchSpeed = Float.valueOf(val);
            else if ("Nor".equals(key)) normalRpmOffset = Integer.valueOf(val);
            else {
                // An unknown key stops the load with code 3, and the keys read before it stay
                // applied.
                ErrorInfo error = new ErrorInfo("Load Error Vehicle Data ", 3, null);
                Log.e(new Throwable().getStackTrace()[0].getClassName(),
                        String.format("domain %s:code=%d\n", error.domain, error.code));
                return error;
            }
        }

        // The tables load in this order, and each comes from "<label>_<name>.csv" decrypted under
        // the cache folder's label subdirectory.
        String[] tables = {"TCH", "TCL", "TC", "CC", "AC", "CR"};
        for (String table : tables) {
            String cacheDir = EncryptedBundle.getPath("DEncryptFile", DirectoryType.DIRECTORY_TYPE_CACHES);
            String fileName = String.format("%s_%s.csv", label, table);
            EncryptedBundle.decryptFile(label, fileName);
            String vehicleDir = cacheDir + "/" + label;
            String filePath = FileUtil.findExistingFile(vehicleDir, fileName);

            String tableContent = EncryptedBundle.readFileText(filePath);
            // An unreadable table counts as empty: it has 0 lines, so the load fails with code
            // 4000, the same code as an unreadable parameter file.
            if (tableContent == null) tableContent = "";
            tableContent = tableContent.replaceAll("\r\n", "\r");
            tableContent = tableContent.replaceAll("\n", "\r");

            lines.clear();
            Collections.addAll(lines, tableContent.split("\r"));
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).length() == 0) lines.remove(i);
            }

            int tableSize = lines.size();
            // Any other line count fails with 4000 plus the count. For example, 99 lines gives
            // code 4099.
            if (tableSize != 101 && tableSize != 151 && tableSize != 401) {
                ErrorInfo error = new ErrorInfo("Load Error Vehicle Data ", 4000 + tableSize, null);
                Log.e(new Throwable().getStackTrace()[0].getClassName(),
                        String.format("domain %s:code=%d: fileName %s\n", error.domain, error.code, fileName));
                return error;
            }

            int[] target;
            if ("TCH".equals(table)) target = tchTable;
            else if ("TCL".equals(table)) target = tclTable;
            else if ("TC".equals(table)) target = tcTable;
            else if ("CC".equals(table)) target = ccTable;
            else if ("AC".equals(table)) target = acTable;
            else if ("CR".equals(table)) target = crTable;
            else {
                ErrorInfo error = new ErrorInfo("Load Error Vehicle Data ", 6, null);
                Log.e(new Throwable().getStackTrace()[0].getClassName(),
                        String.format("domain %s:code=%d: fileName %s\n", error.domain, error.code, csvFileName));
                return error;
            }

            for (String line : lines) {
                cols.clear();
                Collections.addAll(cols, line.split(","));
                if (cols.size() != 2) {
                    // A table line that is not exactly index,value fails with code 5.
                    ErrorInfo error = new ErrorInfo("Load Error Vehicle Data ", 5, null);
                    Log.e(new Throwable().getStackTrace()[0].getClassName(),
                            String.format("domain %s:code=%d: fileName %s\n", error.domain, error.code, csvFileName));
                    return error;
                }
                String idx = cols.get(0);
                String val = cols.get(1);
                // The index must fit the target array (0–100, or 0–150 for AC), or the assignment
                // throws ArrayIndexOutOfBoundsException. A repeated index overwrites the earlier
                // value.
                target[Integer.valueOf(idx)] = Integer.valueOf(val);
            }
        }

        // The type is recorded only after every table has loaded, and a null return means success.
        vehicleType = type;
        return null;
    }

    public static String getTypeLabel(VehicleType type) {
        return VehicleTypeNames.toLabel(type);
    }

    /**
     * The sizes match the indexes used in update: TC by rpm percent, TCL/TCH by throttle, CC by
     * speedIndex and CR by the rpm difference (each 0–100), and AC by rpm/100 (0–150).
     */
    private void initTables() {
        reset();
        tcTable = new int[101];
        tclTable = new int[101];
        tchTable = new int[101];
        ccTable = new int[101];
        acTable = new int[151];
        crTable = new int[101];
        delayScheduled = false;
    }

    public ErrorInfo setVehicleType(VehicleType type) {
        Log.i(new Throwable().getStackTrace()[0].getClassName(), "inputVhecleType Start\n");
        String label = getTypeLabel(type);
        Log.i(new Throwable().getStackTrace()[0].getClassName(),
                String.format("SET VEHICLE %s\n", label));
        if (label == null) {
            return new ErrorInfo("input Vehicle Error. No such VehicleType", 1, null);
        }

        // The CML file is decrypted into the cache folder and then located, and its path is what
        // loadVehicleData reads.
        String cacheDir = EncryptedBundle.getPath("DEncryptFile", DirectoryType.DIRECTORY_TYPE_CACHES);
        String fileName = String.format("%s_CML.csv", getTypeLabel(type));
        EncryptedBundle.decryptFile(getTypeLabel(type), fileName);
        String vehicleDir = cacheDir + "/" + label;
        String filePath = FileUtil.findExistingFile(vehicleDir, fileName);

        // A non-null error is logged with its code and returned to the caller unchanged.
        ErrorInfo error = loadVehicleData(type, filePath);
        if (error != null) {
            Log.i(new Throwable().getStackTrace()[0].getClassName(),
                    String.format("Load Error Vehicle Data code:%d\n", error.code));
        }
        return error;
    }

    /**
     * The zero becomes rpm on the next update. With ready false, update then keeps the throttle
     * closed until postDelayedReset's callback runs.
     */
    public void resetEngine() {
        nextRpm = 0;
        ready = false;
    }

    /**
     * Calls made while a reset is pending are ignored. The delay is in seconds, so 1.5 becomes
     * 1500 ms. new Handler() binds to the calling thread's Looper, so this must be called on a
     * thread that has one, and the callback runs there.
     */
    public void postDelayedReset(float delaySec) {
        if (delayScheduled) return;
        delayScheduled = true;
        new Handler().postDelayed(delayedReset, (long) (delaySec * 1000));
    }

    public void update(float dt, DriveInput input) {
        throttle = input.throttle;
        pedal = input.pedal;
        // speedIndex indexes ccTable, so it must be 0–100. Values up to 30 pass the full engine
        // torque through, and higher values let the rpm difference set the transmitted torque.
        speedIndex = input.brake;
        timeStep = dt;

        boolean shifted = false;
        if (input.shift > 0) {
            // Upshifts add input.shift only below maxGear. For example, gear 3 of 6 with +1
            // becomes 4.
            if (shiftCount < maxGear) {
                shiftCount += input.shift;
                shifted = true;
            }
        } else if (input.shift < 0) {
            if (shiftCount <= 1 && (shiftCount != 1 || speedKmh != 0.0F)) {
                // no downshift from neutral, nor out of first gear while moving
            } else {
                // Downshifts need rpm below maxRpm plus normalRpmOffset. With 7000 and 500, an rpm
                // of 7400 may downshift but 7600 may not.
                if (rpm < maxRpm + normalRpmOffset) {
                    shiftCount += input.shift;
                    shifted = true;
                }
            }
        }

        if (!ready || vehicleType == VehicleType.VEHICLE_TYPE_NONE) {
            throttle = 0;
            // Engine off or no vehicle: throttle closed and pedal halved, e.g. 80 becomes 40.
            pedal = (int) (pedal * 0.5F);
            // With nextRpm at 0, the next step makes rpm 0 as well.
            nextRpm = 0;
        }

        // The results of the previous call become the current state here. Every formula below
        // reads rpm and speedKmh and writes the next values.
        rpm = nextRpm;
        speedKmh = nextSpeed;
        prevWheelSpeed = wheelSpeed;

        if (input.kickdown) {
            // clutchOut was computed at the end of the previous call, and reset() sets it to 100,
            // so kickdown's clutch value lags one step.
            speedIndex = (int) clutchOut;
        }

        // Engine force is a quadratic in rpm scaled by displacement. For example, rpm 2000 gives
        // 147000/9.806 ≈ 14991, and with displacement 2000 this becomes ×0.002/4 ≈ 7.50, so
        // wheelTorque ≈ 2.39 × Cf.
        float engForce = (0.005F * rpm * rpm + rpm * 15 + 97000.0F) / 9.806F
                * (displacement / 1000000.0F) / 4.0F;
        wheelTorque = (float) ((engForce / Math.PI) * finalDriveRatio);
        // For example, rpm 3500 of maxRpm 7000 gives 50. The clamp keeps the index in 0–100 for
        // tcTable.
        int rpmPercent = (int) (rpm / (float) maxRpm * 100.0F);
        if (rpmPercent >= 100) rpmPercent = 100;
        if (rpmPercent < 0) rpmPercent = 0;

        int tcValue = tcTable[rpmPercent];
        int tclValue = tclTable[throttle];
        int tchValue = tchTable[throttle];
        float blendFactor;
        if (tcValue == 0) {
            // A zero TC entry gives zero torque in the next step anyway, and this branch avoids
            // dividing by zero.
            blendFactor = -1.0F;
        } else {
            float ratio = wheelTorque / (tcValue * maxTorque / 100.0F) + 1.0F;
            float t = rpmPercent / 100.0F;
            // Moves from the low (TCL) to the high (TCH) entry as rpmPercent rises. throttle
            // indexes both, so it must be 0–100.
            float interp = t * tchValue + (1.0F - t) * tclValue;
            // An interpolated entry of 100 gives a factor of 1 whatever the ratio is. An entry of
            // 50 with ratio 1.2 gives 1.2×(−0.5)+1 = 0.4, so TC 80 and maxTorque 200 limit the
            // torque to 160×0.4 = 64.
            blendFactor = ratio * (interp / 100.0F - 1.0F) + 1.0F;
        }

        torqueLimit = tcValue / 100.0F * maxTorque * blendFactor;
        // shiftCount indexes gearRatios, so it must stay 0–7. Gear 0 gives a ratio of 0.
        totalRatio = finalRatio * gearRatios[shiftCount];

        int ccValue = ccTable[speedIndex];
        float maxClutchTorque = ccValue * clutchTorque / 100.0F;

        if (shiftCount == 0) {
            lockTorque = 0.0F;
        } else if (speedIndex <= 30) {
            lockTorque = torqueLimit;
        } else {
            // This is engine rpm minus the gearbox rpm implied by road speed. For example, 36
            // km/h, r 0.3 and ratio 10 give 10 m/s / 1.885 m × 60 × 10 ≈ 3183. At rpm 3500 the
            // difference is ≈317.
            float rpmDiff = (float) (rpm - speedKmh * totalRatio * 60.0 / (wheelRadius * 6.2831855F * 3.6F));
            // Each 200 rpm of difference is one table step, capped at 100. In the example above
            // the index is 1.58, which reads crTable[1].
            float crIndex = Math.abs(rpmDiff) / 200.0F;
            if (crIndex > 100.0F) crIndex = 100.0F;
            float crValue = crTable[(int) crIndex] / 100.0F;
            // A faster engine is pulled down by positive clutch torque, and a slower one is driven
            // up by negative torque.
            if (rpmDiff > 0.0F) {
                lockTorque = maxClutchTorque * crValue;
            } else {
                lockTorque = -maxClutchTorque * crValue;
            }
        }

        netTorque = torqueLimit - lockTorque;
        angularAccel = netTorque / engineInertia;
        // Angular acceleration is turned into an rpm change. For example, net torque 10 over
        // inertia 0.2 gives 50 rad/s², and with dt 0.02 this adds 1 rad/s ≈ 9.55 rpm.
        float deltaRpm = angularAccel * timeStep * 60.0F / 6.2831855F;
        predictedRpm = (int) (rpm + deltaRpm);

        float speedMs = speedKmh / 3.6F;
        float q = (float) Math.pow(speedMs, 2.0);
        if (q < 0.0F) q = 0.0F;

        // This uses the slip from the previous call, which is updated further down. For example,
        // us 1.0, ug 0.8, Ts 5 and slip 2.5 give 0.9, which is then raised to the floor of 1.0.
        frictionCoef = dynamicFriction + (staticFriction - dynamicFriction)
                * Math.abs(slipRatio) / transitionSpeed;
        if (frictionCoef < staticFriction) frictionCoef = staticFriction;

        // While shiftTimer is positive, resistance is brakeForce × weight in place of the drag
        // terms. The timer counts down by dt to zero.
        if (shiftTimer > 0.0F) {
            shiftTimer -= dt;
            if (shiftTimer < 0.0F) shiftTimer = 0.0F;
            resistForce = brakeForce * vehicleWeight;
        } else {
            // The terms are rolling drag, plus the aero term dragArea × v²/16, plus brake force
            // scaled by pedal percent (50 → 0.5), by weight plus downforce, and by friction.
            resistForce = rollingDrag + dragArea * 0.0625F * q
                    + pedal * 0.01F * brakeForce
                    * (vehicleWeight + dragFactor * 0.0625F * q) * frictionCoef;
        }

        // Slip is the previous wheel rpm minus the wheel rpm implied by road speed, in m/min over
        // the circumference 6.28r. It is read by ratio1 below and by frictionCoef on the next
        // call.
        slipRatio = prevWheelSpeed - speedKmh * 1000.0F / 6.28F / wheelRadius / 60.0F;
        // The force reaching the road is clamped to plus or minus the traction limit, friction ×
        // (weight + downforce).
        float driveForce = (lockTorque - torqueMargin) * totalRatio / wheelRadius - resistForce;
        float maxNetForce = frictionCoef * (vehicleWeight + dragFactor * 0.0625F * q);

        if (driveForce > 0.0F) {
            if (driveForce > maxNetForce) driveForce = maxNetForce;
        } else if (driveForce < -maxNetForce) {
            driveForce = -maxNetForce;
        }

        // The effective mass is weight/9.8 plus engine inertia reflected through the gear ratio,
        // plus wheel inertia over r².
        linearAccel = driveForce / (vehicleWeight / 9.8F
                + engineInertia * (totalRatio / wheelRadius) * (totalRatio / wheelRadius)
                + inertia * (1.0F / wheelRadius) * (1.0F / wheelRadius));

        // Acceleration in m/s² is turned into km/h by ×3.6. Speed never drops below 0, and in gear
        // it never drops below minLaunchSpeed.
        nextSpeed = speedKmh + linearAccel * timeStep * 3.6F;
        if (nextSpeed < 0.0F) nextSpeed = 0.0F;
        if (shiftCount > 0) {
            if (nextSpeed < minLaunchSpeed) {
                nextSpeed = minLaunchSpeed;
            }
        }

        // Slip is scaled by the transition speed and clamped to ±1, so at most the full friction
        // torque opposes it.
        float ratio1 = slipRatio / transitionSpeed;
        if (ratio1 < -1.0F) ratio1 = -1.0F;
        if (ratio1 > 1.0F) ratio1 = 1.0F;

        netForce = (lockTorque - torqueMargin) * totalRatio
                - pedal * 0.01F * brakeForce * (vehicleWeight + dragFactor * 0.0625F * q) * frictionCoef / 2.0F * wheelRadius
                - ratio1 * (vehicleWeight + dragFactor * 0.0625F * q) * frictionCoef / 2.0F * wheelRadius;

        // Wheel speed follows the vehicle speed while the predicted slip stays below the transition threshold.
        float wheelDelta = dt * netForce / (totalRatio * engineInertia + inertia) * 60.0F / 6.2831855F
                + prevWheelSpeed - nextSpeed / (wheelRadius * 6.2831855F * 0.06F);
        // The slip test uses a fixed 0.02 step rather than dt.
        float deltaSpeed = 0.02F * netForce / (inertia + totalRatio * engineInertia)
                * 60.0F / 6.2831855F;
        float wheelDynamic = nextSpeed / (wheelRadius * 6.2831855F * 0.06F);
        // When the predicted wheel rpm is within transitionSpeed of the road-implied rpm, the
        // wheel follows the road with 20% of the correction. Otherwise it integrates freely.
        if (Math.abs(prevWheelSpeed + deltaSpeed - speedKmh / (wheelRadius * 6.2831855F * 0.06F))
                < transitionSpeed) {
            wheelSpeed = wheelDelta * 0.2F + wheelDynamic;
        } else {
            wheelSpeed = prevWheelSpeed + dt * netForce / (inertia + totalRatio * engineInertia)
                    * 60.0F / 6.2831855F;
        }

        if (wheelSpeed < 0.0F) wheelSpeed = 0.0F;
        // In neutral totalRatio is 0, so maxRpm/0 is +Infinity and there is no upper cap.
        if (wheelSpeed > maxRpm / totalRatio) wheelSpeed = maxRpm / totalRatio;

        // With the clutch pedal past 30, or in neutral, the engine revs freely. Otherwise rpm is
        // blended 80/20 with the wheel. For example, 3000 and a wheel rpm of 300 at ratio 10 give
        // 2400+600 = 3000.
        if (speedIndex > 30 || shiftCount == 0) {
            nextRpm = predictedRpm;
        } else {
            float blended = 0.8F * predictedRpm + wheelSpeed * 0.2F * totalRatio;
            nextRpm = (int) blended;
        }

        double wheelRpm = nextSpeed * 1000.0F / 60.0F * totalRatio
                / (wheelRadius * Math.PI * 2.0);
        // A downshift made this step whose new gear would put the speed-implied rpm above maxRpm
        // plus the offset is undone, and rpm and speed are held at their current values.
        if (input.shift == -1 && (float) wheelRpm > maxRpm + normalRpmOffset && shifted) {
            shiftCount++;
            nextRpm = rpm;
            nextSpeed = speedKmh;
        } else {
            // With idle 800, an rpm of 640 or less stalls the engine unless kickdown is on, and
            // 641–799 is raised to idle.
            if (nextRpm <= idleRpm * 0.8 && ready && !input.kickdown) {
                resetEngine();
            } else if (ready && nextRpm < idleRpm) {
                if (shiftCount != 0 && idleRpm < minLoadRpm) {
                    // This raises idleRpm itself, so the higher idle stays until a parameter file
                    // sets Ni again.
                    idleRpm = minLoadRpm;
                }
                nextRpm = idleRpm;
            }
        }

        // The flag is true within 500 rpm of maxRpm. For example, with 7000 it is set above 6500.
        nearRedline = nextRpm > maxRpm - 500;

        if (input.kickdown) {
            // rpm/100 is clamped to 0–150, matching acTable's 151 entries.
            int acIdx = rpm / 100;
            if (acIdx < 0) acIdx = 0;
            if (acIdx > 150) acIdx = 150;

            float acValue;
            if (speedKmh > 20.0F) {
                acValue = acTable[acIdx];
            } else if (acTable[acIdx] < 30) {
                acValue = 30.0F;
            } else {
                acValue = acTable[acIdx];
            }

            float slipDiff = predictedRpm - wheelSpeed * totalRatio;
            // When the wheels spin the gearbox more than 100 rpm faster than the engine, the
            // clutch value drops to 0.
            if (slipDiff < -100.0F) {
                clutchOut = 0.0F;
            } else {
                if (throttle >= 2) {
                    // This weights 1:40 toward the current value. For example, speedIndex 100 and
                    // AC 59 give 4059/41 = 99.
                    clutchOut = (acValue + speedIndex * 40.0F) / 41.0F;
                } else if (speedKmh > 20.0F) {
                    clutchOut = (speedIndex + acValue) / 2.0F;
                } else {
                    // This falls linearly from 100 at standstill to 90 at 20 km/h.
                    clutchOut = 100.0F - speedKmh * 10.0F / 20.0F;
                }
            }
        }

        if (brakeTimer > 0.0F) {
            // brakeTimer only counts down to zero by timeStep here.
            brakeTimer -= timeStep;
            if (brakeTimer < 0.0F) brakeTimer = 0.0F;
            Math.sin(brakeTimer / 0.08F * 6.2831855F);
        }

        // Distance in metres uses the speed at the start of the step, not nextSpeed.
        distance += speedKmh / 3.6F * timeStep;
    }

    public void clearInput(DriveInput input) {
        DriveInput.reset(input);
    }

    /**
     * This clears only the run state. Parameters, tables, idleRpm, ready and vehicleType are
     * untouched. clutchOut starts at 100, so the first kickdown step engages fully.
     */
    public void reset() {
        throttle = 0;
        pedal = 0;
        speedIndex = 0;
        rpm = 0;
        torqueLimit = 0.0F;
        wheelTorque = 0.0F;
        angularAccel = 0.0F;
        predictedRpm = 0;
        nextRpm = 0;
        lockTorque = 0.0F;
        netTorque = 0.0F;
        shiftCount = 0;
        totalRatio = 0.0F;
        speedKmh = 0.0F;
        resistForce = 0.0F;
        linearAccel = 0.0F;
        nextSpeed = 0.0F;
        clutchOut = 100.0F;
        wheelSpeed = 0.0F;
        slipRatio = 0.0F;
        frictionCoef = 0.0F;
        distance = 0.0F;
        shiftTimer = 0.0F;
        brakeTimer = 0.0F;
        nearRedline = false;
    }

    public int getShiftCount() {
        return shiftCount;
    }

    /**
     * This returns the rpm of the last completed step, not nextRpm.
     */
    public float getRpm() {
        return rpm;
    }

    public boolean isNearRedline() {
        return nearRedline;
    }
}
