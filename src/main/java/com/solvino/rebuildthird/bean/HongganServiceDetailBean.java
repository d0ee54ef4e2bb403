/*
 * Holds a single drying-service record wrapped in a rows object instead of a list. It carries the
 * same fields as the list entries plus dryingcontent and two phone strings. It has only getters
 * and setters, so readers must check both getRows() and each Integer field for null before
 * unboxing, while the two rating fields read 0.0 when absent. Rows here is its own inner class, so
 * a list entry cannot be passed where a detail row is expected without copying its fields.
 */
package com.solvino.rebuildthird.bean;

public class HongganServiceDetailBean {


    /**
     * rows : {"dryingtype":1,"id":1,"dryingtitle":"1","hgsbsl2":1,"hgnl2":1,"dryingaddr":"1","dryingprice":"1","createtime":"1","username":"1","activenu":1,"isfavourate":1,"isappointment":1,"userid":1,"dryingbegintime":"1","dryingendtime":"1","ordernumb":1,"apprasise":1,"avgapprasise":1}
     */

    private Rows rows;

    /**
     * Null when no rows object was set; check before reading fields.
     */
    public Rows getRows() {
        return rows;
    }

    public void setRows(Rows rows) {
        this.rows = rows;
    }

    /**
     * A non-static inner class, tied to its enclosing detail bean instance.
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
         * apprasise : 1
         * avgapprasise : 1
         */

        private Integer dryingtype;
        private Integer id;
        private String dryingtitle;
        private Integer hgsbsl2;
        private Integer hgnl2;
        private String dryingaddr;
        /**
         * Price stays text, as in the list bean, with no parsing here.
         */
        private String dryingprice;
        private String createtime;
        private String username;
        private Integer activenu;
        private Integer isfavourate;
        private Integer isappointment;
        /**
         * Boxed, so a missing id reads null, and + "" on it gives "null".
         */
        private Integer userid;
        private String dryingbegintime;
        private String dryingendtime;
        private Integer ordernumb;
        /**
         * Primitive doubles default to 0.0, so an absent rating looks the same as a real zero.
         */
        private double apprasise;
        private double avgapprasise;
        private String dryingcontent;
        /**
         * Both contact fields are plain strings with no format check, and are null when absent.
         */
        private String lxdh;
        private String telphone;

        /**
         * Returns the stored string unchanged, which may be null.
         */
        public String getTelphone() {
            return telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public String getLxdh() {
            return lxdh;
        }

        public void setLxdh(String lxdh) {
            this.lxdh = lxdh;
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
         * Unboxing this into an int throws NullPointerException when the id was never set.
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
         * Returns 0.0 when unset, the same as a genuine zero average.
         */
        public double getAvgapprasise() {
            return avgapprasise;
        }

        public void setAvgapprasise(double avgapprasise) {
            this.avgapprasise = avgapprasise;
        }
    }
}
