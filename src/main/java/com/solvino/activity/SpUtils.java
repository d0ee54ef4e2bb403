/*
 * Reads and writes boolean flags in the private "config" preferences file. A key that was never
 * written reads as false.
 */
package com.solvino.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存应用设置(如是否已打开过应用)
 */
public class SpUtils {

    private static final String NAME = "config";

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes to disk synchronously; its success result is ignored.
        getSp(context).edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
