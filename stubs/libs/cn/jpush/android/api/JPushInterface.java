/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api), which no package registry serves.
 * Written from the app's calls; not the SDK's own code.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * The push service. The stand-in has no push server: setting an alias and tags always succeeds.
 */
public class JPushInterface {

    /**
     * Posts callback.gotResult(0, alias, tags) (0: set) to the main looper.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
