package app.sensor.tertiary;

import android.util.Log;

import app.engine.audio.WaveLibrary;

public class TertiaryReadingScaler {
    private static int rpmMissCount = 0;

    public static float computeScale() {
        // Integer division: tempo 2450 selects row 122.
        int tempoIndex = WaveLibrary.tempo / 20;
        int pitchIndex = (int) WaveLibrary.latchedPitchOffset;
        float rpmValue = (float) rpmValue(tempoIndex);
        // The acceleration lookup is made but does not affect the scale
        accelValue(pitchIndex);
        double scaled = rpmValue;
        // Only the RPM lookup counts: a value of 100 gives a scale of 1.0.
        return (float) (scaled / 100.0);
    }

    public static int accelValue(int index) {
        int[] data = WaveLibrary.tertiaryAccelTable;
        // A missing accel table is neither counted nor logged.
        if (data == null) {
            return 0;
        }
        return WaveLibrary.clampFromTable(0, 100, data, WaveLibrary.tertiaryAccelIndex, index);
    }

    public static int rpmValue(int index) {
        int[] data = WaveLibrary.tertiaryRpmTable;
        // Logs once per 100001 misses; hits never reset the counter.
        if (data == null) {
            rpmMissCount++;
            if (rpmMissCount > 100000) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "No data RPM I 3-1\n");
                rpmMissCount = 0;
            }
            return 0;
        }
        return WaveLibrary.clampFromTable(0, 100, data, WaveLibrary.tertiaryRpmIndex, index);
    }
}
