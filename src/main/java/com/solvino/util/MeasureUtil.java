/*
 * Converts dp to pixels and reads the screen width, both from the context's display metrics.
 */
package com.solvino.util;

import android.content.Context;

/**
 * 尺寸工具类
 */
public class MeasureUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
