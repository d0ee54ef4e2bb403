/*
 * Holds a list response: a total and a list of Rows, each a drying-service entry with title,
 * address, price, times, owner, counters, flags and ratings. It has only getters and setters, so
 * it is filled from data shaped like the sample below. Numeric fields declared as Integer stay
 * null when never set, while the two ratings are primitive doubles that default to 0.0. Callers
 * reading the Integer values must therefore check for null before unboxing.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

public class HongganServiceBean {


    /**
     * total : 1
     * rows : [{"dryingtype":1,"id":1,"dryingtitle":"1","hgsbsl2":1,"hgnl2":1,"dryingaddr":"1","dryingprice":"1","createtime":"1","username":"1","activenu":1,"isfavourate":1,"isappointment":1,"userid":1,"dryingbegintime":"1","dryingendtime":"1","ordernumb":1,"apprasise":1,"avgapprasise":1}]
     */

    private int total;
    /**
     * Null until setRows is called; check it before iterating.
     */
    private List<Rows> rows;

    /**
     * total is a primitive int, so a response that never sets it reads 0, not null.
     */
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
     * A non-static inner class, so each Rows instance is tied to an enclosing HongganServiceBean
     * instance.
     */
    public class Rows {
        /**
         * dryingtype : 1
         * id : 1
         * dryingtitle : 1
         * hgsbsl2 : 1
         * hgnl2 : 1
         * dryingaddr : 1
         * dryingprice : 1
         * createtime : 1
         * username : 1
         * activenu : 1
         * isfavourate : 1
         * isappointment : 1
         * userid : 1
         * dryingbegintime : 1
         * dryingendtime : 1
         * ordernumb : 1
         * apprasise : 1.0
         * avgapprasise : 1.0
         */

        private Integer dryingtype;
        private Integer id;
        private String dryingtitle;
        /**
         * Boxed like the other counters and null when never set.
         */
        private Integer hgsbsl2;
        private Integer hgnl2;
        private String dryingaddr;
        /**
         * The price is kept as text and shown as received; no numeric parsing happens here.
         */
        private String dryingprice;
        private String createtime;
        private String username;
        private Integer activenu;
        private Integer isfavourate;
        private Integer isappointment;
        /**
         * Boxed Integer, so converting it with + "" turns a missing id into "null", and string
         * comparisons need a conversion first.
         */
        private Integer userid;
        /**
         * Begin and end times are plain strings, so ordering or formatting them is left to the
         * caller.
         */
        private String dryingbegintime;
        private String dryingendtime;
        private Integer ordernumb;
        /**
         * Primitive doubles: an absent value reads 0.0, which cannot be told apart from a real
         * zero rating.
         */
        private double apprasise;
        private double avgapprasise;
        /**
         * Not in the sample above; stays null when the data leaves it out.
         */
        private String dryingcontent;

        /**
         * Lists all nineteen fields for logging, strings in quotes and numbers bare; a null string
         * prints as 'null'.
         */
        @Override
        public String toString() {
            return "Rows{" +
                    "dryingtype=" + dryingtype +
                    ", id=" + id +
                    ", dryingtitle='" + dryingtitle + '\'' +
                    ", hgsbsl2=" + hgsbsl2 +
                    ", hgnl2=" + hgnl2 +
                    ", dryingaddr='" + dryingaddr + '\'' +
                    ", dryingprice='" + dryingprice + '\'' +
                    ", createtime='" + createtime + '\'' +
                    ", username='" + username + '\'' +
                    ", activenu=" + activenu +
                    ", isfavourate=" + isfavourate +
                    ", isappointment=" + isappointment +
                    ", userid=" + userid +
                    ", dryingbegintime='" + dryingbegintime + '\'' +
                    ", dryingendtime='" + dryingendtime + '\'' +
                    ", ordernumb=" + ordernumb +
                    ", apprasise=" + apprasise +
                    ", avgapprasise=" + avgapprasise +
                    ", dryingcontent='" + dryingcontent + '\'' +
                    '}';
        }

        public String getDryingcontent() {
            return dryingcontent;
        }

        public void setDryingcontent(String dryingcontent) {
            this.dryingcontent = dryingcontent;
        }

        public Integer getDryingtype() {
            return dryingtype;
        }

        public void setDryingtype(Integer dryingtype) {
            this.dryingtype = dryingtype;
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

        public Integer getHgsbsl2() {
            return hgsbsl2;
        }

        public void setHgsbsl2(Integer hgsbsl2) {
            this.hgsbsl2 = hgsbsl2;
        }

        public Integer getHgnl2() {
            return hgnl2;
        }

        public void setHgnl2(Integer hgnl2) {
            this.hgnl2 = hgnl2;
        }

        public String getDryingaddr() {
            return dryingaddr;
        }

        public void setDryingaddr(String dryingaddr) {
            this.dryingaddr = dryingaddr;
        }

        public String getDryingprice() {
            return dryingprice;
        }

        public void setDryingprice(String dryingprice) {
            this.dryingprice = dryingprice;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public Integer getActivenu() {
            return activenu;
        }

        public void setActivenu(Integer activenu) {
            this.activenu = activenu;
        }

        public Integer getIsfavourate() {
            return isfavourate;
        }

        public void setIsfavourate(Integer isfavourate) {
            this.isfavourate = isfavourate;
        }

        public Integer getIsappointment() {
            return isappointment;
        }

        public void setIsappointment(Integer isappointment) {
            this.isappointment = isappointment;
        }

        /**
         * Returns the boxed value, so assigning it to an int throws NullPointerException when the
         * field was never set.
         */
        public Integer getUserid() {
            return userid;
        }

        public void setUserid(Integer userid) {
            this.userid = userid;
        }

        public String getDryingbegintime() {
            return dryingbegintime;
        }

        public void setDryingbegintime(String dryingbegintime) {
            this.dryingbegintime = dryingbegintime;
        }

        public String getDryingendtime() {
            return dryingendtime;
        }

        public void setDryingendtime(String dryingendtime) {
            this.dryingendtime = dryingendtime;
        }

        public Integer getOrdernumb() {
            return ordernumb;
        }

        public void setOrdernumb(Integer ordernumb) {
            this.ordernumb = ordernumb;
        }

        public double getApprasise() {
            return apprasise;
        }

        public void setApprasise(double apprasise) {
            this.apprasise = apprasise;
        }

        /**
         * Returns 0.0 when never set, since the field is primitive.
         */
        public double getAvgapprasise() {
            return avgapprasise;
        }

        public void setAvgapprasise(double avgapprasise) {
            this.avgapprasise = avgapprasise;
        }
    }
}
