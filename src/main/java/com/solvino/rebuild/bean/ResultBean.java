/*
 * Generic server reply with an int status, an error message and, after an upload, the stored file
 * path; read-only through getters.
 */
package com.solvino.rebuild.bean;

/**
 * 通用返回结果:message 0 失败 2 成功;上传文件时返回文件路径
 */
public class ResultBean {

    private int message;
    private String errorMsg;
    private String filePath;

    public int getMessage() {
        return message;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFilePath() {
        return filePath;
    }
}
