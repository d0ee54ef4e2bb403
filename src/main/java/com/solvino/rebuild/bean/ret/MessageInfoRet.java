/*
 * Holds two separate lists of the same MessageInfo type, rows and list, each with its own getter
 * and setter, plus the MessageInfo inner class of eleven string fields. Nothing ties the two lists
 * together: setting one leaves the other as it was, and both start null. MessageInfo is a
 * non-static inner class, so creating one needs an enclosing MessageInfoRet.
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

public class MessageInfoRet {
    private List<MessageInfo> rows;
    /**
     * Kept apart from rows. A caller must know which of the two lists was filled, because getRows
     * never falls back to list and getList never falls back to rows.
     */
    private List<MessageInfo> list;

    public List<MessageInfo> getRows() {
        return rows;
    }

    public void setRows(List<MessageInfo> rows) {
        this.rows = rows;
    }

    public List<MessageInfo> getList() {
        return list;
    }

    public void setList(List<MessageInfo> list) {
        this.list = list;
    }

    /**
     * Prints rows only, and the contents of list never appear in this text. An empty or null rows
     * prints as rows=[] or rows=null even when list holds entries.
     */
    @Override
    public String toString() {
        return "MessageInfoRet{" +
                "rows=" + rows +
                '}';
    }

    public class MessageInfo{
        private String realname;
        private String userid;
        private String realname1;
        private String userid1;
        private String contactid;
        private String createtime;
        private String recordtitle;
        /**
         * gx_picturename1 keeps its underscore in both the field and the accessor names,
         * getGx_picturename1 and setGx_picturename1, unlike the other fields here.
         */
        private String gx_picturename1;
        private String videoname;
        private String message;
        private String userpic;

        public String getUserpic() {
            return userpic;
        }

        public void setUserpic(String userpic) {
            this.userpic = userpic;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getRealname1() {
            return realname1;
        }

        public void setRealname1(String realname1) {
            this.realname1 = realname1;
        }

        public String getUserid1() {
            return userid1;
        }

        public void setUserid1(String userid1) {
            this.userid1 = userid1;
        }

        public String getContactid() {
            return contactid;
        }

        public void setContactid(String contactid) {
            this.contactid = contactid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getRecordtitle() {
            return recordtitle;
        }

        public void setRecordtitle(String recordtitle) {
            this.recordtitle = recordtitle;
        }

        public String getGx_picturename1() {
            return gx_picturename1;
        }

        public void setGx_picturename1(String gx_picturename1) {
            this.gx_picturename1 = gx_picturename1;
        }

        public String getVideoname() {
            return videoname;
        }

        public void setVideoname(String videoname) {
            this.videoname = videoname;
        }

        /**
         * Prints ten of the eleven fields in declaration order, each in single quotes. userpic is
         * the one left out.
         */
        @Override
        public String toString() {
            return "MessageInfo{" +
                    "realname='" + realname + '\'' +
                    ", userid='" + userid + '\'' +
                    ", realname1='" + realname1 + '\'' +
                    ", userid1='" + userid1 + '\'' +
                    ", contactid='" + contactid + '\'' +
                    ", createtime='" + createtime + '\'' +
                    ", recordtitle='" + recordtitle + '\'' +
                    ", gx_picturename1='" + gx_picturename1 + '\'' +
                    ", videoname='" + videoname + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
