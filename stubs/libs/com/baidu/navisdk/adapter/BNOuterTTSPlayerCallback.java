/*
 * Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter, the 2017 API), which no package
 * registry serves (the real one is an AAR with native libraries for Android devices only). Written
 * from the app's calls; not the SDK's own code.
 */
package com.baidu.navisdk.adapter;

/**
 * A text-to-speech player that the app may hand to the navigator.
 */
public interface BNOuterTTSPlayerCallback {
    int getTTSState();

    int playTTSText(String speech, int bPreempt);

    void phoneCalling();

    void phoneHangUp();

    void initTTSPlayer();

    void releaseTTSPlayer();

    void stopTTS();

    void resumeTTS();

    void pauseTTS();
}
