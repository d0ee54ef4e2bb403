/*
 * Receives location fixes from the Baidu location SDK and keeps the city of the latest address in
 * a public field that other code can read.
 */
package com.solvino.listener;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class MyLocationListener implements BDLocationListener {
    public String cityfromBD;

    @Override
    public void onReceiveLocation(BDLocation location) {
        //Receive Location
        if (location == null) {
            // A null location leaves cityfromBD at its previous value.
            return;
        }
        Log.i("", "");
        location.getLocType();
        // Overwritten on each callback, so it holds the city of the most recent fix.
        cityfromBD = location.getAddress().city;
        if (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation
                && location.getLocType() != BDLocation.TypeOffLineLocation
                && location.getLocType() != BDLocation.TypeServerError
                && location.getLocType() != BDLocation.TypeNetWorkException) {
            location.getLocType();
        }
    }

    /**
     * Hotspot connection messages are ignored.
     */
    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }

}
