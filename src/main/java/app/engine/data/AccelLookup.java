package app.engine.data;

import android.util.Log;

import app.engine.audio.WaveLibrary;

/** Lookup in the zone accel table. */
public class AccelLookup {

    /**
     * Counts lookups made with no zone table. The log line fires once after more than 100000
     * misses and the count restarts, so a missing table does not log on every call.
     */
    private static int missCount = 0;

    /** Read the current accel value: zone table lookup at the latched pitch. */
    public static int getAccelValue() {
        // The latched pitch is truncated toward zero before it is used as the table index.
        return lookupAccel((int) WaveLibrary.latchedPitchOffset);
    }

    /**
     * Zone table lookup for a given revolution index.
     * @return The table value for that index, or 0 if no zone table is loaded.
     */
    public static int lookupAccel(int revIndex) {
        int[] table = WaveLibrary.masterAccelTable;

        // If there is no zone table, return 0
        if (table == null) {
            missCount++;
            if (missCount > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data ACCEL CI 3-2\n");
                missCount = 0;
            }
            return 0;
        }

        // Clamp the index to the table range and return the table value
        return WaveLibrary.clampFromTable(0, 100,
                table, WaveLibrary.masterAccelIndex, revIndex);
    }
}
