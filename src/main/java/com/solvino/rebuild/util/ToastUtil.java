/*
 * Shows the text in a new short-duration Toast on each call, so repeated calls queue up one after
 * another.
 */
package com.solvino.rebuild.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
