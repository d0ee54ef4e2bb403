/*
 * Checks phone-number strings against two precompiled patterns. Null input gives false instead of
 * an exception.
 */
package com.solvino.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularUtil {

    /**
     * 手机号:1 开头,第二位 3-9,共 11 位
     */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 固定电话:可带区号(0 开头 3-4 位,可用"-"分隔),号码 7-8 位
     */
    private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?[2-9]\\d{6,7}$");

    /**
     * matches() requires the whole string to fit: "13900000000" passes, but a leading space or a
     * twelfth digit makes it fail.
     */
    public static boolean matchMobilePhone(String text) {
        return text != null && MOBILE_PHONE.matcher(text).matches();
    }

    /**
     * The area code is optional, so "010-23456789" and "23456789" both pass. Without an area code,
     * a number starting with 0 or 1 fails because the first local digit must be 2-9.
     */
    public static boolean matchTelephone(String text) {
        return text != null && TELEPHONE.matcher(text).matches();
    }
}
