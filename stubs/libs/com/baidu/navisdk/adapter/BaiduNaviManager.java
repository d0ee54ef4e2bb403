/*
 * Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter, the 2017 API), which no package
 * registry serves (the real one is an AAR with native libraries for Android devices only). Written
 * from the app's calls; not the SDK's own code.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

/**
 * The navigation engine. In the stand-in initialisation always succeeds and every route with a
 * start and an end plans at once; both report to their listeners directly, before the call
 * returns.
 */
public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface NavEventListener {
        void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle);
    }

    public interface TTSPlayStateListener {
        void playEnd();

        void playStart();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calls initStart, then onAuthResult(0, ...) (key check passed), then initSuccess.
     */
    public void init(Activity activity, String sdcardRootPath, String appFolderName,
                     NaviInitListener naviInitListener, BNOuterTTSPlayerCallback ttsCallback,
                     Handler ttsStateMsgHandler, TTSPlayStateListener ttsPlayStateListener) {
        if (naviInitListener == null) {
            return;
        }
        naviInitListener.initStart();
        naviInitListener.onAuthResult(0, "");
        naviInitListener.initSuccess();
    }

    /**
     * Calls onJumpToNavigator and returns true for a route of at least a start and an end node;
     * otherwise calls onRoutePlanFailed and returns false.
     */
    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                   boolean isGPSNav, RoutePlanListener listener,
                                   NavEventListener navEventListener) {
        boolean planned = nodes != null && nodes.size() >= 2;
        if (listener != null) {
            if (planned) {
                listener.onJumpToNavigator();
            } else {
                listener.onRoutePlanFailed();
            }
        }
        return planned;
    }
}
