/*
 * Supplies the primary channel's loudness factor by looking up two WaveLibrary tables, one indexed
 * by tempo and one by the latched pitch offset, and multiplying the results. Each lookup goes
 * through clampFromTable with bounds 0 and 100. A missing table yields 0, which zeroes the
 * product, and logs once every 100001 misses.
 */
package app.sensor.primary;

import android.util.Log;

import app.engine.audio.WaveLibrary;

public class ReadingScaler {
    /**
     * Counts lookups made while the RPM table is null; reset after each log line.
     */
    private static int rpmMissCount = 0;
    private static int accelMissCount = 0;

    public static float computeScale() {
        // Integer division: tempo 2450 selects row 122.
        int tempoIndex = WaveLibrary.tempo / 20;
        int pitchIndex = (int) WaveLibrary.latchedPitchOffset;
        float rpmValue = (float) rpmValue(tempoIndex);
        float accelValue = (float) accelValue(pitchIndex);
        double product = rpmValue * accelValue;
        // Dividing by 10000 makes two values of 100 give 1.0, and a 0 from either table gives 0.
        return (float) (product / 10000.0);
    }

    public static int accelValue(int index) {
        int[] data = WaveLibrary.primaryAccelTable;
        if (data == null) {
            accelMissCount++;
            if (accelMissCount > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data ACCEL O 2-2\n");
                accelMissCount = 0;
            }
            return 0;
        }
        return WaveLibrary.clampFromTable(0, 100, data, WaveLibrary.primaryAccelIndex, index);
    }

    public static int rpmValue(int index) {
        int[] data = WaveLibrary.primaryRpmTable;
        if (data == null) {
            rpmMissCount++;
            if (rpmMissCount > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data RPM O 2-1\n");
                rpmMissCount = 0;
            }
            return 0;
        }
        return WaveLibrary.clampFromTable(0, 100, data, WaveLibrary.primaryRpmIndex, index);
    }
}
