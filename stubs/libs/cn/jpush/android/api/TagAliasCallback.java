/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api), which no package registry serves.
 * Written from the app's calls; not the SDK's own code.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
