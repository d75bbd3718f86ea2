/*
 * Derives the or32 gain factor from the rpm-limit rpm and accel tables. It indexes them with tempo
 * / 20 and the latched pitch offset through WaveLibrary.clampFromTable and divides the product by
 * 10000.
 */
package app.sim.throttle;

import android.util.Log;

import app.engine.audio.WaveLibrary;

public class ThrottleTables {

    private static int accelMisses = 0;
    private static int rpmMisses = 0;

    public static float computeScale() {

        int rpm = WaveLibrary.tempo / 20;
        int accel = (int) WaveLibrary.latchedPitchOffset;

        int rpmFactor = rpmLookup(rpm);
        int accelFactor = accelLookup(accel);

        // With factors of 80 and 50, the scale is 4000 / 10000 = 0.4.
        double scale = (float) rpmFactor * accelFactor / 10000.0;
        return (float) scale;
    }


    public static int accelLookup(int index) {
        int[] table = WaveLibrary.rpmLimitAccelTable;
        // A missing table returns 0, which zeroes the whole scale. A line is logged only once the
        // count passes 100000, and then the count restarts.
        if (table == null) {
            accelMisses++;
            if (accelMisses > 100000) {
                StackTraceElement[] stk = new Throwable().getStackTrace();
                String className = stk[0].getClassName();
                Log.i(className, "No data ACCEL I 3-2\n");
                accelMisses = 0;
            }
            return 0;
        }
        int accelResult = WaveLibrary.clampFromTable(0, 100, table, WaveLibrary.rpmLimitAccelIndex, index);
        return accelResult;
    }

    public static int rpmLookup(int index) {
        int[] table = WaveLibrary.rpmLimitRpmTable;
        if (table == null) {
            rpmMisses++;
            if (rpmMisses > 100000) {
                StackTraceElement[] stk = new Throwable().getStackTrace();
                String className = stk[0].getClassName();
                Log.i(className, "No data RPM I 3-1\n");
                rpmMisses = 0;
            }
            return 0;
        }
        int rpmResult = WaveLibrary.clampFromTable(0, 100, table,WaveLibrary.rpmLimitRpmIndex, index);
        return rpmResult;
    }

}
