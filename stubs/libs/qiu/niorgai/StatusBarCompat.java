/*
 * Stand-in for StatusBarCompat (qiu.niorgai, com.github.niorgai:StatusBarCompat), a library that no
 * package registry serves. Written from the app's calls; not the library's own code.
 */
package qiu.niorgai;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an Activity's window. Below Android 5.0 a colour cannot be set, so
 * the colour calls do nothing there; translucency needs Android 4.4.
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
    }

    /**
     * The colour is darkened by alpha (0 keeps it as it is, 255 makes it black).
     */
    public static void setStatusBarColor(Activity activity, int statusColor, int alpha) {
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(statusColor) * keep + 0.5);
        int green = (int) (Color.green(statusColor) * keep + 0.5);
        int blue = (int) (Color.blue(statusColor) * keep + 0.5);
        setStatusBarColor(activity, Color.rgb(red, green, blue));
    }

    public static void translucentStatusBar(Activity activity) {
        translucentStatusBar(activity, false);
    }

    /**
     * Lets the content draw under the status bar. With hideStatusBarBackground the bar itself is
     * fully transparent; otherwise the system's translucent shade stays.
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hideStatusBarBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
