/*
 * Turns the gear rpm and accel tables into one gain factor. The tempo divided by 20 and the
 * latched pitch offset each index a table through WaveLibrary.clampFromTable. The two results are
 * multiplied and divided by 10000.
 */
package app.sim.lookup;

import android.util.Log;

import app.engine.audio.WaveLibrary;

public class AccelRpmTables {

    /**
     * Both lookups share this counter, so a log line comes after more than 100000 misses counted
     * across rpm and accel together.
     */
    private static int missCount = 0x0;

    public static float computeScale() {
        int rpmIdx = WaveLibrary.tempo / 20;
        int accelIdx = (int) WaveLibrary.latchedPitchOffset;

        int rpmVal = rpmLookup(rpmIdx);
        int accelVal = accelLookup(accelIdx);

        // Lookups of 100 and 100 give 1.0, and 50 and 80 give 0.4. A missing table makes its
        // lookup 0, so the scale is 0.
        double base = (float) rpmVal * accelVal / 10000.0;
        return (float) base;
    }

    public static int accelLookup(int index) {
        int[] table = WaveLibrary.gearAccelTable;

        if (table == null) {
            missCount++;
            if (missCount > 100000) {
                String b = new Throwable().getStackTrace()[0].getClassName();
                Log.i(b, "No data ACCEL I 3-2\n");
                missCount = 0;
            }
            return 0;
        }
        int r  = WaveLibrary.clampFromTable(0 , 100, table, WaveLibrary.gearAccelIndex, index);
        return r;
    }
    public static int rpmLookup(int index) {
        int[] table = WaveLibrary.gearRpmTable;

        if (table == null) {
            missCount++;
            if (missCount > 100000) {
                String b = new Throwable().getStackTrace()[0].getClassName();
                Log.i(b, "No data RPM I 3-1\n");
                missCount = 0;
            }
            return 0;
        }
        int r = WaveLibrary.clampFromTable(0, 100, table,WaveLibrary.gearRpmIndex, index);
        return r;
    }


}
