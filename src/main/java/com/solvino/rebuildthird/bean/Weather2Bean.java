/*
 * Keeps the temperature as a String, unparsed, and null when unset.
 */
package com.solvino.rebuildthird.bean;

/**
 * 天气:当前温度
 */
public class Weather2Bean {

    private String wendu;

    public String getWendu() {
        return wendu;
    }
}
