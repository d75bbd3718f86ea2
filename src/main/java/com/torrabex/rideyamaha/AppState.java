package com.torrabex.rideyamaha;

import android.hardware.SensorManager;

import java.util.Locale;

public class AppState {
    /**
     * Start at the game rate; HandleFragment.applyLevel always sets all three to one value.
     */
    public static int accelDelay = SensorManager.SENSOR_DELAY_GAME;
    public static int magDelay = SensorManager.SENSOR_DELAY_GAME;
    public static int gyroDelay = SensorManager.SENSOR_DELAY_GAME;

    public static boolean hasGyroscope = false;

    public static boolean isJapaneseLocale(){
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
}
