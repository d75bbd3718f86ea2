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
    private static int accelSlMisses = 0;
    private static int rpmSlMisses = 0;
    private static int accelAltMisses = 0;

    /** Accel gain: RPM SH value * accel SL value / 10000. */
    public static float computeAccelGain() {
        // The time index is tempo in steps of 20, so 1000 gives 50.
        int timeIndex = WaveLibrary.tempo / 20;
        int revIndex = (int) WaveLibrary.latchedPitchOffset;
        // This is a product of two table values divided by 10000. For example, 80 and 50 give 4000
        // / 10000 = 0.4. A missing table yields 0, which silences the gain.
        return ((float) lookupRpmSh(timeIndex) * lookupAccelSl(revIndex)) / 10000.0f;
    }

    /** Accel SL table value. */
    public static int lookupAccelSl(int revIndex) {
        // This reads the Z table with sceneIndexA0. AccelLookup reads sceneTableZ0 with
        // sceneIndexA.
        int[] table = WaveLibrary.tempoTableZ;

        // If there is no Z table, return 0
        if (table == null) {
            accelSlMisses++;
            if (accelSlMisses > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(),
                        "No data ACCEL SL 1-2\n");
                accelSlMisses = 0;
            }
            return 0;
        }

        // Clamp the index to the table range and return the table value
        return WaveLibrary.clampFromTable(0, 100,
                table, WaveLibrary.sceneIndexA0, revIndex);
    }

    /** RPM gain: RPM SL value * second accel SL value / 10000. */
    public static float computeRpmGain() {
        int timeIndex = WaveLibrary.tempo / 20;
        int revIndex = (int) WaveLibrary.latchedPitchOffset;
        // This uses the same indexing as computeAccelGain but reads the T and V tables.
        return ((float) lookupRpmSl(timeIndex) * lookupAccelAlt(revIndex)) / 10000.0f;
    }

    /** RPM SH table value. */
    public static int lookupRpmSh(int timeIndex) {
        int[] table = WaveLibrary.tempoTableX;

        // If there is no X table, return 0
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
                table, WaveLibrary.tempoIndexY, timeIndex);
    }

    /** Second accel SL table value. */
    public static int lookupAccelAlt(int revIndex) {
        int[] table = WaveLibrary.tempoTableV;

        // If there is no V table, return 0
        if (table == null) {
            accelAltMisses++;
            if (accelAltMisses > 100000) {
                // This logs the same text as lookupAccelSl, so the message alone does not tell the
                // Z table from the V table.
                Log.i(new Throwable().getStackTrace()[0].getClassName(),
                        "No data ACCEL SL 1-2\n");
                accelAltMisses = 0;
            }
            return 0;
        }

        // Clamp the index to the table range and return the table value
        return WaveLibrary.clampFromTable(0, 100,
                table, WaveLibrary.tempoIndexW, revIndex);
    }

    /** RPM SL table value. */
    public static int lookupRpmSl(int timeIndex) {
        int[] table = WaveLibrary.tempoTableT;

        // If there is no T table, return 0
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
                table, WaveLibrary.tempoBaseU, timeIndex);
    }
}
