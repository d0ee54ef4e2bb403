/*
 * Holds one chat or tracking message with its side, kind, body, time and sender picture; the
 * setters store any int without checking it against the codes noted below.
 */
package com.solvino.rebuild.bean;

/**
 * 留言/跟踪记录的一条消息
 */
public class MessageInfoBean {

    /**
     * Defaults to 0, which matches neither side code, until setType is called.
     */
    private int type;           //1 对方(左侧) 2 自己(右侧)
    private int style;          //1 文字 2 图片 3 视频
    private String content;     //文字内容或图片/视频地址
    private String time;
    private String userpic;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }
}
