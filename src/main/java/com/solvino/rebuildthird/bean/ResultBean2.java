package com.solvino.rebuildthird.bean;

/**
 * 返回结果 message 为字符串(如 "success")
 */
public class ResultBean2 {

    private String message;

    public String getMessage() {
        return message;
    }
}
