/*
 * Holds one questionnaire listing as read-only strings: its id, title, creation time and creator
 * name, the prize count, three status flags and whether this user has answered.
 */
package com.solvino.rebuild.bean;

/**
 * 问卷调查
 */
public class QuestionBean {

    private String investid;
    private String investtitle;
    private String createtime;
    private String realname;
    /**
     * Counts and flags are kept as strings, so a status test must compare against the text "1",
     * not the int 1.
     */
    private String investprize;     //奖品数量
    private String prizemode;       //0 无抽奖
    private String investstatus;    //1 进行中
    private String investopen;      //0 不公开结果
    private String isanswer;        //1 已填写

    public String getInvestid() {
        return investid;
    }

    public String getInvesttitle() {
        return investtitle;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getRealname() {
        return realname;
    }

    public String getInvestprize() {
        return investprize;
    }

    public String getPrizemode() {
        return prizemode;
    }

    public String getInveststatus() {
        return investstatus;
    }

    public String getInvestopen() {
        return investopen;
    }

    public String getIsanswer() {
        return isanswer;
    }
}
