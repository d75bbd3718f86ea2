package app.engine.data;

import android.util.Log;

import app.engine.audio.WaveLibrary;

/** Lookups in the RPM and accel tables and the gains built from them. */
public class TableLookup {

    /**
     * Each table has its own miss counter. A counter logs once after more than 100000 lookups with
     * no table, then restarts from 0.
     */
    private static int rpmShMisses = 0;
    private static int accelShMisses = 0;
    private static int rpmSlMisses = 0;
    private static int accelSlMisses = 0;

    /** Single-high gain: RPM SH value * accel SH value / 10000. */
    public static float computeSingleHighGain() {
        // The time index is tempo in steps of 20, so 1000 gives 50.
        int timeIndex = WaveLibrary.tempo / 20;
        int revIndex = (int) WaveLibrary.latchedPitchOffset;
        // This is a product of two table values divided by 10000. For example, 80 and 50 give 4000
        // / 10000 = 0.4. A missing table yields 0, which silences the gain.
        return ((float) lookupRpmSh(timeIndex) * lookupAccelSh(revIndex)) / 10000.0f;
    }

    /** Accel SH table value. */
    public static int lookupAccelSh(int revIndex) {
        int[] table = WaveLibrary.singleHighAccelTable;

        // If there is no table, return 0
        if (table == null) {
            accelShMisses++;
            if (accelShMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(),
                        "No data ACCEL SL 1-2\n");
                accelShMisses = 0;
            }
            return 0;
        }

        // Clamp the index to the table range and return the table value
        return WaveLibrary.clampFromTable(0, 100,
                table, WaveLibrary.singleHighAccelIndex, revIndex);
    }

    /** Single-low gain: RPM SL value * accel SL value / 10000. */
    public static float computeSingleLowGain() {
        int timeIndex = WaveLibrary.tempo / 20;
        int revIndex = (int) WaveLibrary.latchedPitchOffset;
        // This uses the same indexing as computeSingleHighGain but reads the single-low tables.
        return ((float) lookupRpmSl(timeIndex) * lookupAccelSl(revIndex)) / 10000.0f;
    }

    /** RPM SH table value. */
    public static int lookupRpmSh(int timeIndex) {
        int[] table = WaveLibrary.singleHighRpmTable;

        // If there is no table, return 0
        if (table == null) {
            rpmShMisses++;
            if (rpmShMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(),
                        "No data RPM SH 1-1\n");
                rpmShMisses = 0;
            }
            return 0;
        }

        // Clamp the index to the table range and return the table value
        return WaveLibrary.clampFromTable(0, 100,
                table, WaveLibrary.singleHighRpmIndex, timeIndex);
    }

    /** Accel SL table value. */
    public static int lookupAccelSl(int revIndex) {
        int[] table = WaveLibrary.singleLowAccelTable;

        // If there is no table, return 0
        if (table == null) {
            accelSlMisses++;
            if (accelSlMisses > 100000) {
                // This logs the same text as lookupAccelSh, so the message alone does not tell the
                // two accel tables apart.
                Log.i(new Throwable().getStackTrace()[0].getClassName(),
                        "No data ACCEL SL 1-2\n");
                accelSlMisses = 0;
            }
            return 0;
        }

        // Clamp the index to the table range and return the table value
        return WaveLibrary.clampFromTable(0, 100,
                table, WaveLibrary.singleLowAccelIndex, revIndex);
    }

    /** RPM SL table value. */
    public static int lookupRpmSl(int timeIndex) {
        int[] table = WaveLibrary.singleLowRpmTable;

        // If there is no table, return 0
        if (table == null) {
            rpmSlMisses++;
            if (rpmSlMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(),
                        "No data RPM SL 1-1\n");
                rpmSlMisses = 0;
            }
            return 0;
        }

        // Clamp the index to the table range and return the table value
        return WaveLibrary.clampFromTable(0, 100,
                table, WaveLibrary.singleLowRpmIndex, timeIndex);
    }
}
