// Replacement for the external lock screen module's settings store (the module is not served here).
package com.tool.screenlock;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("screenlock", Context.MODE_PRIVATE);
    }

    public static boolean get(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
