/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which no package registry serves (the
 * real one is an AAR with native libraries for Android devices only). Written from the app's
 * calls; not the SDK's own code.
 */
package com.baidu.location;

/**
 * One location result, as LocationClient hands it to its listeners.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String cityCode;
    private final Address address;

    BDLocation(int locType, double latitude, double longitude, String province, String city,
               String cityCode, Address address) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public Address getAddress() {
        return address;
    }
}
