/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which no package registry serves (the
 * real one is an AAR with native libraries for Android devices only). Written from the app's
 * calls; not the SDK's own code.
 */
package com.baidu.location;

/**
 * The address part of a location.
 */
public class Address {

    public final String city;
    /** The whole address as one line. */
    public final String address;

    Address(String city, String address) {
        this.city = city;
        this.address = address;
    }
}
