package com.torrabex.rideyamaha;

import java.util.Locale;

public class AppState {
    /**
     * Start at 1; HandleFragment.applyLevel always sets all three to one value.
     */
    public static int levelA = 1;
    public static int levelB = 1;
    public static int levelC = 1;

    public static boolean demoMode = false;

    public static boolean isJapaneseLocale(){
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
}
