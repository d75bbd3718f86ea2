package com.torrabex.rideyamaha;

import java.util.Locale;

public class AppState {
    /**
     * Start at 1; HandleFragment.applyLevel always sets all three to one value.
     */
    public static int accelDelay = 1;
    public static int magDelay = 1;
    public static int gyroDelay = 1;

    public static boolean hasGyroscope = false;

    public static boolean isJapaneseLocale(){
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
}
