/*
 * Reads the installed version name of the package com.solvino and turns a dotted version string
 * into one integer. The two static methods share no state.
 */
package com.solvino.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LocalUtil {
    private static final String TAG = "LocalUtil";

    /**
     * 获得当前版本名称
     */
    public static String getLocalVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Looks up the fixed package "com.solvino", not the context's own package. If it is not
            // installed, "0" is returned.
            PackageInfo pack = pm.getPackageInfo("com.solvino", 0);
            return pack.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "版本名称不存在");
        } catch (NumberFormatException e) {
            Log.d(TAG, "版本名称格式化异常");
        }
        return "0";
    }

    /**
     * Weights up to three dot-separated parts as hundreds, tens and ones, so "1.2.3" gives 100 +
     * 20 + 3 = 123 and "2" gives 200. A string with four or more parts, or with a part that is not
     * an integer, leaves the result at 0, and the parse error is only printed.
     */
    public static int convertIntVersion(String version) {
        int value = 0;
        try {
            String[] version_array = version.trim().split("\\.");
            Log.d("TAG", version_array.length + "," + version_array.toString());
            if (version_array.length == 1) {
                Log.d("TAG", version_array.length + "," + version_array[0]);
                value = Integer.parseInt(version_array[0]) * 100;
            } else if (version_array.length == 2) {
                Log.d("TAG", version_array.length + "," + version_array[0] + version_array[1]);
                value = Integer.parseInt(version_array[0]) * 100 + Integer.parseInt(version_array[1]) * 10;
            } else if (version_array.length == 3) {
                Log.d("TAG", version_array.length + "," + version_array[0] + version_array[1] + version_array[2]);
                value = Integer.parseInt(version_array[0]) * 100 + Integer.parseInt(version_array[1]) * 10 + Integer.parseInt(version_array[2]) * 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

}
