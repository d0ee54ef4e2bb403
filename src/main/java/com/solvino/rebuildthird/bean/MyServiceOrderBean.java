/*
 * Holds a list result as a total plus a list of rows, each row carrying one record's title, time,
 * status, weight, contact and rating fields along with two user name and id pairs. The outer class
 * owns the count and the list, and each Rows is a non-static inner class bound to an enclosing
 * MyServiceOrderBean. Every member is a plain field accessor, and nothing validates or derives a
 * value.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

public class MyServiceOrderBean {

    /**
     * Not linked to rows.size(). The int reads 0 until set, and setTotal stores whatever is
     * passed, including a negative number.
     */
    private int total;

    /**
     * Null until setRows is called. The setter keeps the caller's list reference rather than a
     * copy.
     */
    private List<Rows> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Rows> getRows() {
        return rows;
    }

    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }

    /**
     * Code outside this class can create a Rows only through an enclosing bean, as in bean.new
     * Rows(). Fields mix primitives and wrappers: id, isappointment, userid1, userid2 and
     * dryinginfoid read null until set, while appstatus reads 0 and avgapprasise and apprasise
     * read 0.0. An unset primitive therefore cannot be told apart from a real zero.
     */
    public class Rows {
        private Integer id;
        private String dryingtitle;
        private String apptime;
        private int appstatus;
        private String appweight;
        private String userid;
        private String telphone;
        private String mems;
        /**
         * activenu is a String here but an Integer in MyCollectionBean and YellowPageBean. userid
         * is a String here, while userid1 and userid2 are Integers.
         */
        private String activenu;
        private String username1;
        private String username2;
        private double avgapprasise;
        private String dryingrefuse;
        private double apprasise;
        private Integer isappointment;
        private Integer userid1;
        private Integer userid2;
        private String reason;
        private Integer dryinginfoid;

        public Integer getDryinginfoid() {
            return dryinginfoid;
        }

        public void setDryinginfoid(Integer dryinginfoid) {
            this.dryinginfoid = dryinginfoid;
        }

        public double getAvgapprasise() {
            return avgapprasise;
        }

        public void setAvgapprasise(double avgapprasise) {
            this.avgapprasise = avgapprasise;
        }

        public String getDryingrefuse() {
            return dryingrefuse;
        }

        public void setDryingrefuse(String dryingrefuse) {
            this.dryingrefuse = dryingrefuse;
        }

        public double getApprasise() {
            return apprasise;
        }

        public void setApprasise(double apprasise) {
            this.apprasise = apprasise;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public Integer getIsappointment() {
            return isappointment;
        }

        public void setIsappointment(Integer isappointment) {
            this.isappointment = isappointment;
        }

        public Integer getUserid1() {
            return userid1;
        }

        public void setUserid1(Integer userid1) {
            this.userid1 = userid1;
        }

        public Integer getUserid2() {
            return userid2;
        }

        public void setUserid2(Integer userid2) {
            this.userid2 = userid2;
        }

        public String getUsername1() {
            return username1;
        }

        public void setUsername1(String username1) {
            this.username1 = username1;
        }

        public String getUsername2() {
            return username2;
        }

        public void setUsername2(String username2) {
            this.username2 = username2;
        }



        @Override
        public String toString() {
            // Prints id through username2 only. dryingrefuse, the two rating fields,
            // isappointment, userid1, userid2, reason and dryinginfoid are left out, so logging a
            // row will not show them.
            return "Rows{" +
                    "id=" + id +
                    ", dryingtitle='" + dryingtitle + '\'' +
                    ", apptime='" + apptime + '\'' +
                    ", appstatus=" + appstatus +
                    ", appweight='" + appweight + '\'' +
                    ", userid='" + userid + '\'' +
                    ", telphone='" + telphone + '\'' +
                    ", mems='" + mems + '\'' +
                    ", activenu='" + activenu + '\'' +
                    ", username1='" + username1 + '\'' +
                    ", username2='" + username2 + '\'' +
                    '}';
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getDryingtitle() {
            return dryingtitle;
        }

        public void setDryingtitle(String dryingtitle) {
            this.dryingtitle = dryingtitle;
        }

        public String getApptime() {
            return apptime;
        }

        public void setApptime(String apptime) {
            this.apptime = apptime;
        }

        public int getAppstatus() {
            return appstatus;
        }

        /**
         * appstatus is a primitive int, so this setter cannot take null, and a row whose status
         * was never set reads 0.
         */
        public void setAppstatus(int appstatus) {
            this.appstatus = appstatus;
        }

        public String getAppweight() {
            return appweight;
        }

        public void setAppweight(String appweight) {
            this.appweight = appweight;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getTelphone() {
            return telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public String getMems() {
            return mems;
        }

        public void setMems(String mems) {
            this.mems = mems;
        }

        public String getActivenu() {
            return activenu;
        }

        public void setActivenu(String activenu) {
            this.activenu = activenu;
        }
    }
}
