/*
 * Carries a rows list of MessageBoard entries, each holding ten string fields with plain accessors
 * and no logic. MessageBoard is a non-static inner class, so it is built through an enclosing
 * instance, as in outer.new MessageBoard().
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

public class MessageBoardRet {
    /**
     * Held by reference and null until setRows is called, so a caller reading it must check for
     * null.
     */
    private List<MessageBoard> rows;

    public List<MessageBoard> getRows() {
        return rows;
    }

    public void setRows(List<MessageBoard> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        return "MessageBoardRet{" +
                "rows=" + rows +
                '}';
    }

    /**
     * Every field starts null. Setters accept any value, including null or empty text, without
     * checks.
     */
    public  class MessageBoard{
        private String createtime;
        private String bnumb;
        private String recordtitle ;
        private String realname1;
        private String realname2;
        private String duifangid;
        private String realname;
        private String userid1;
        private String orderid;
        private String userpic;
        public String getUserpic() {
            return userpic;
        }

        public void setUserpic(String userpic) {
            this.userpic = userpic;
        }

        public String getDuifangid() {
            return duifangid;
        }

        public void setDuifangid(String duifangid) {
            this.duifangid = duifangid;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getUserid1() {
            return userid1;
        }

        public void setUserid1(String userid1) {
            this.userid1 = userid1;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getBnumb() {
            return bnumb;
        }

        public void setBnumb(String bnumb) {
            this.bnumb = bnumb;
        }

        public String getRecordtitle() {
            return recordtitle;
        }

        public void setRecordtitle(String recordtitle) {
            this.recordtitle = recordtitle;
        }

        public String getRealname1() {
            return realname1;
        }

        public void setRealname1(String realname1) {
            this.realname1 = realname1;
        }

        public String getRealname2() {
            return realname2;
        }

        public void setRealname2(String realname2) {
            this.realname2 = realname2;
        }

        /**
         * Prints five of the ten fields: createtime, bnumb, recordtitle, realname1 and realname2.
         * duifangid, realname, userid1, orderid and userpic are not shown, so a logged entry
         * cannot be matched by orderid from this text alone.
         */
        @Override
        public String toString() {
            return "MessageBoard{" +
                    "createtime='" + createtime + '\'' +
                    ", bnumb='" + bnumb + '\'' +
                    ", recordtitle='" + recordtitle + '\'' +
                    ", realname1='" + realname1 + '\'' +
                    ", realname2='" + realname2 + '\'' +
                    '}';
        }
    }
}
