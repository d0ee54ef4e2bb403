/*
 * Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter, the 2017 API), which no package
 * registry serves (the real one is an AAR with native libraries for Android devices only). Written
 * from the app's calls; not the SDK's own code.
 */
package com.baidu.navisdk.adapter;

import java.io.Serializable;

/**
 * A start or end point of a route.
 */
public class BNRoutePlanNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum CoordinateType {
        BD09LL
    }

    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;
    private final CoordinateType coordinateType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
                           CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coordinateType = coordinateType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
