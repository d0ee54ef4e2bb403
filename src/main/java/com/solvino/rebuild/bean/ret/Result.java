/*
 * Holds the reply to a submitted survey: four string fields and a list of Ret entries that each
 * carry one contactid, all set and read through plain accessors with no checks. Ret is a
 * non-static inner class, so creating one needs an existing Result instance.
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

/**
 * 提交问卷调查 结果通用 返回bean
 */

public class Result {
    private String investprize; //抽奖码
    private String prizemode; //奖励类型1，定时间，2，定场次
    private String number; //实际为投资记录id
    private String message; //返回结果说明
    /**
     * Null until setList is called; getList returns that same list object, not a copy.
     */
    private List<Ret> list;

    public String getInvestprize() {
        return investprize;
    }

    public void setInvestprize(String investprize) {
        this.investprize = investprize;
    }

    public String getPrizemode() {
        return prizemode;
    }

    public void setPrizemode(String prizemode) {
        this.prizemode = prizemode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Ret> getList() {
        return list;
    }

    public void setList(List<Ret> list) {
        this.list = list;
    }

    public class Ret {
        private String contactid;

        public String getContactid() {
            return contactid;
        }

        public void setContactid(String contactid) {
            this.contactid = contactid;
        }
    }
}
