package com.solvino.rebuild.util;

/**
 * 全局常量
 */
public class Contants {
    /**
     * 登录后服务器返回的 sessionid (JSESSIONID)
     */
    public static String session;

    /**
     * 服务器接口地址,如 http://127.0.0.1:8060/grainplat/ ,由 MyApplicantion 启动时设置
     */
    public static String BASE_URL;
}
