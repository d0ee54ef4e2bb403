/*
 * Keeps one process-wide, lazily created registry of activities that screens add themselves to.
 * exit finishes all of them and then kills the process. Nothing removes entries apart from exit,
 * so each registered activity stays referenced until then.
 */
package com.solvino.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面,退出应用时全部关闭
 */
public class ExitApplication {

    private static ExitApplication instance;

    private List<Activity> activityList = new LinkedList<Activity>();

    private ExitApplication() {
    }

    /**
     * synchronized so that two threads calling this first cannot each create an instance.
     */
    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    /**
     * 记录界面
     */
    public void addActivity(Activity activity) {
        // contains compares activities by identity, so registering the same screen twice keeps a
        // single entry.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭所有界面并结束进程
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
        // Killing the app's own process ends it at once, so no code after a call to exit runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
