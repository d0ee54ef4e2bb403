/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which no package registry serves (the
 * real one is an AAR with native libraries for Android devices only). Written from the app's
 * calls; not the SDK's own code.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String s, int i);
}
