/*
 * Static checks of the device's network connectivity and airplane mode, read from system services
 * and settings.
 */
package com.solvino.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * 手机网络状态
 */
public class PhoneStateUtil {

    /**
     * 是否有可用的网络连接
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service available, the device is reported as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. A network that exists but is still
        // connecting also gives false.
        return info != null && info.isConnected();
    }

    /**
     * 是否开启了飞行模式
     */
    @SuppressWarnings("deprecation")
    public static boolean isAirplaneModeOn(Context context) {
        // From API 17 the airplane setting lives in Settings.Global, and older versions read
        // Settings.System. A missing value defaults to 0, which means off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
}
