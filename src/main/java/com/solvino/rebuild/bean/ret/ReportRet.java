/*
 * Holds a list of report entries, each a Report record of strings plus one int count, filled
 * through setters and read through getters with no logic of its own. Report is a non-static inner
 * class, so it needs a ReportRet instance to be created. Neither class overrides toString, so
 * printing either shows only the class name and hash.
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

/**
 * 举报列表 返回bean
 */

public class ReportRet {

    /**
     * Null until setRows is called; the getter returns the stored list itself.
     */
    private List<Report> rows;

    public List<Report> getRows() {
        return rows;
    }

    public void setRows(List<Report> rows) {
        this.rows = rows;
    }

    public class Report {

        private String accuseresult;
        /**
         * The only primitive field: unlike the string fields it cannot be null and reads as 0 when
         * never set, so a real 0 cannot be told apart from an absent value.
         */
        private int bnumb;
        private String contactid;
        private String createtime;
        private String gx_picturename1;
        private String id;
        private String is_show;
        /**
         * Held as text, so tests should be string comparisons such as "0".equals(getIsread());
         * null matches neither listed state.
         */
        private String isread; //0未读 1 已读，只有其他人才有未读 次数显示
        private String orderid;
        /**
         * The two name fields and the userid and userid1 pair are separate values with no link
         * kept between them here. The realname2 accessors are declared before those of realname1,
         * which has no effect.
         */
        private String realname1;
        private String realname2;
        private String recordtitle; //标题
        private String userid;
        private String userid1;
        private String videoname;


        public String getAccuseresult() {
            return accuseresult;
        }

        public void setAccuseresult(String accuseresult) {
            this.accuseresult = accuseresult;
        }

        public int getBnumb() {
            return bnumb;
        }

        public void setBnumb(int bnumb) {
            this.bnumb = bnumb;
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

        public String getGx_picturename1() {
            return gx_picturename1;
        }

        public void setGx_picturename1(String gx_picturename1) {
            this.gx_picturename1 = gx_picturename1;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIs_show() {
            return is_show;
        }

        public void setIs_show(String is_show) {
            this.is_show = is_show;
        }

        public String getIsread() {
            return isread;
        }

        public void setIsread(String isread) {
            this.isread = isread;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getRealname2() {
            return realname2;
        }

        public void setRealname2(String realname2) {
            this.realname2 = realname2;
        }

        public String getRealname1() {
            return realname1;
        }

        public void setRealname1(String realname1) {
            this.realname1 = realname1;
        }

        public String getRecordtitle() {
            return recordtitle;
        }

        public void setRecordtitle(String recordtitle) {
            this.recordtitle = recordtitle;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUserid1() {
            return userid1;
        }

        public void setUserid1(String userid1) {
            this.userid1 = userid1;
        }

        public String getVideoname() {
            return videoname;
        }

        public void setVideoname(String videoname) {
            this.videoname = videoname;
        }
    }
}
