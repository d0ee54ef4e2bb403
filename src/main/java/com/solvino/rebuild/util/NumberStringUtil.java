/*
 * Thin wrapper that forwards to DataHandleUtil.handleNull and returns its result unchanged.
 */
package com.solvino.rebuild.util;

import com.solvino.rebuildthird.util.DataHandleUtil;

/**
 * 数字字符串处理
 */
public class NumberStringUtil {

    /**
     * 空值转为 ""
     */
    public static String dealNull(String text) {
        return DataHandleUtil.handleNull(text);
    }
}
