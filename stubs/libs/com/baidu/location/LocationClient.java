/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which no package registry serves (the
 * real one is an AAR with native libraries for Android devices only). Written from the app's
 * calls; not the SDK's own code.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the device position, which in the stand-in is the one set with setLocation (by default
 * Nanjing, Jiangsu: 32.05 N, 118.79 E, city code "315"). start() posts one location result
 * (type TypeGpsLocation) to the main looper, and there each registered listener gets it, in the
 * order they were registered.
 */
public class LocationClient {

    private static double latitude = 32.05;
    private static double longitude = 118.79;
    private static String province = "江苏省";
    private static String city = "南京市";
    private static String cityCode = "315";
    private static String address = "江苏省南京市玄武区";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    /**
     * Sets the position that every LocationClient reports from its next start() on.
     */
    public static synchronized void setLocation(double latitude, double longitude, String province,
                                                String city, String cityCode, String address) {
        LocationClient.latitude = latitude;
        LocationClient.longitude = longitude;
        LocationClient.province = province;
        LocationClient.city = city;
        LocationClient.cityCode = cityCode;
        LocationClient.address = address;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        final BDLocation location;
        synchronized (LocationClient.class) {
            boolean withAddress = option.isNeedAddress;
            location = new BDLocation(BDLocation.TypeGpsLocation, latitude, longitude,
                    withAddress ? province : null, withAddress ? city : null, cityCode,
                    new Address(withAddress ? city : null, withAddress ? address : null));
        }
        final List<BDLocationListener> receivers = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : receivers) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
