/*
 * Derives the in-drum gain factor from the idling rpm and accel tables. The tempo / 20 and the
 * latched pitch offset are each looked up through WaveLibrary.clampFromTable. The product of the
 * two results is divided by 10000.
 */
package app.sim.spark;

import android.util.Log;

import app.engine.audio.WaveLibrary;

public class SparkTables {

    /**
     * Each lookup counts its own misses, so the rpm and accel log lines come independently.
     */
    private static int accelMisses = 0;
    private static int rpmMisses = 0;

    public static float computeScale() {

        int rpm = WaveLibrary.tempo / 20;
        int accel = (int) WaveLibrary.latchedPitchOffset;

        int rpmFactor = rpmLookup(rpm);
        int accelFactor = accelLookup(accel);

        // Two lookups of 100 give 1.0. A tempo of 3000 uses rpm index 150.
        double scale = (float) rpmFactor * accelFactor / 10000.0;
        return (float) scale;
    }

    public static int accelLookup(int accel) {
        int[] accelTable = WaveLibrary.idlingAccelTable;

        if (accelTable == null) {
            accelMisses++;
            if (accelMisses > 100000) {
                // The top stack frame is this method, so the log tag is this class's name.
                StackTraceElement[] stk = new Throwable().getStackTrace();
                String className = stk[0].getClassName();
                Log.i(className, "No data ACCEL I 3-2\n");
                accelMisses = 0;
            }
            return 0;
        } else {
            int accelFactor = WaveLibrary.clampFromTable(0, 100, accelTable, WaveLibrary.idlingAccelIndex, accel);
            return accelFactor;
        }
    }

    public static int rpmLookup(int rpm) {
        int[] rpmTable = WaveLibrary.idlingRpmTable;

        if (rpmTable == null) {
            rpmMisses++;
            if (rpmMisses > 100000) {
                StackTraceElement[] stk = new Throwable().getStackTrace();
                String className = stk[0].getClassName();
                Log.i(className, "No data RPM I 3-1\n");
                rpmMisses = 0;
            }

            return 0;
        } else {
            int rpmFactor = WaveLibrary.clampFromTable(0, 100, rpmTable, WaveLibrary.idlingRpmIndex, rpm);
            return rpmFactor;
        }
    }
}
