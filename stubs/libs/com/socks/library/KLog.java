/*
 * Stand-in for KLog (com.socks.library), a library that no package registry serves. Written from
 * the app's calls; not the library's own code.
 */
package com.socks.library;

import android.util.Log;

/**
 * Logs through android.util.Log with the tag "KLog".
 */
public class KLog {

    public static void d(Object msg) {
        Log.d("KLog", String.valueOf(msg));
    }
}
