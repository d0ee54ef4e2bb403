/*
 * Maps null to an empty string or to zero; any other value becomes its text or its unboxed int.
 */
package com.solvino.rebuildthird.util;

/**处理空值
 */
public class DataHandleUtil {
    public static String handleNull(Object data){
        if (data == null){
            return "";
        }
        return data.toString();
    }

    public static int handleNUllToInt(Object data) {
        if (data == null)
            return 0;
        else {
            // The cast needs an Integer.
            return (int) data;
        }
    }
}
