package com.solvino.rebuildthird.bean;

/**
 * EventBus 事件。code:1 菜单 2 资讯 3 烘干状态/跳转消息 4 城市地址 5 企业主页 6 烘干列表 7 消息
 */
public class MessageEvent {

    private int code;
    private String msg;

    public MessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static MessageEvent event(int code, String msg) {
        return new MessageEvent(code, msg);
    }

    public int getCode() {
        return code;
    }
}
