/*
 * Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter, the 2017 API), which no package
 * registry serves (the real one is an AAR with native libraries for Android devices only). Written
 * from the app's calls; not the SDK's own code.
 */
package com.baidu.navisdk.adapter;

import android.os.Bundle;

/**
 * Settings of the navigator's guidance screen. The stand-in has no such screen, so they are
 * accepted and have no effect.
 */
public class BNaviSettingManager {

    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }

    public static void setIsAutoQuitWhenArrived(boolean autoQuit) {
    }

    public static void setNaviSdkParam(Bundle bundle) {
    }
}
