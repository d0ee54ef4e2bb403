/*
 * Holds one page of order listings as a list of Order records, where each Order is a plain data
 * holder whose every field is a String with a getter and setter and no checks. Data goes in
 * through the setters and out through the getters and toString, and nothing is computed or
 * validated here. Order is a non-static inner class, so each instance carries a reference to an
 * enclosing OrderPlantingRet. Because both types implement Serializable, Java serialization of an
 * Order also writes that enclosing object.
 */
package com.solvino.rebuild.bean.ret;

import java.io.Serializable;
import java.util.List;

/**
 * 订单种植户列表 返回bean
 */

public class OrderPlantingRet implements Serializable {

    /**
     * Stays null until setRows is called, and nothing here creates the list, so callers reading
     * getRows should handle null as well as an empty list.
     */
    private List<Order> rows;

    /**
     * Returns the same list object that was stored, so changes a caller makes to it are seen by
     * this object and by later callers.
     */
    public List<Order> getRows() {
        return rows;
    }

    public void setRows(List<Order> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        // Delegates to the list's own toString, which calls Order.toString on each element; a null
        // list prints as rows=null.
        return "OrderPlantingRet{" +
                "rows=" + rows +
                '}';
    }

    /**
     * Being an inner class, it can be created directly only through an existing outer instance, as
     * in outer.new Order(). It implements Serializable on its own so lists of it can be written
     * with the outer bean.
     */
    public class Order implements Serializable {

        private String ordertitle;
        /**
         * Codes arrive as text, so tests must compare strings, for example
         * "1".equals(getTypeapp()), not numbers; null means the value was never set.
         */
        private String typeapp; //订单类型1、求购2、出租
        private String ordernumber; //出售份数
        private String moditime; //报价时间
        private String validday; //报价有效期
        /**
         * Code 3 covers both removed and completed orders, so this field alone cannot tell those
         * two apart.
         */
        private String orderstatus; //订单状态1、审核中2、抢购中3、已下架已完成
        /**
         * Both an empty string and null end up shown as pending, so code reading this field should
         * check for both before showing a price.
         */
        private String priceapp; //报价 只有在抢购中时显示，为空显示待定
        private String areaapp; //补贴/亩/年 或 求购/斤 或 求购/大棚
        private String mfid; //发布者用户ID
        private String orderid; //订单ID
        private String userid; //用户ID
        private String gx_picturename1; //发布者头像id
        private String realname; //发布者姓名
        private String message;
        private String favouratenumb;
        private String countnumb;
        private String gx_picturename2;
        private String gx_picturename3;
        private String telphone;
        private String appgraintypeid;
        private String appgrainid;
        private String countyid;
        private String cityid;
        private String provinceid;
        /**
         * The three numbered price fields and orderpriceother are separate strings, with no link
         * enforced between them or to pricetype; any pairing is left to the code that reads them.
         */
        private String orderprice1;
        private String orderprice2;
        private String orderprice3;
        private String orderpriceother;
        private String pricetype;
        private String orderrequest;
        /**
         * Holds a flag as text, and nothing here limits it to particular values.
         */
        private String iscontact; //是否关注
        private String avgapprasise; //评分

        /**
         * The rating stays a string, so any averaging or sorting must parse it first and handle
         * null or non-numeric text.
         */
        public String getAvgapprasise() {
            return avgapprasise;
        }

        public void setAvgapprasise(String avgapprasise) {
            this.avgapprasise = avgapprasise;
        }

        public String getActivenu() {
            return activenu;
        }

        public void setActivenu(String activenu) {
            this.activenu = activenu;
        }

        /**
         * Declared after its accessors, which Java allows; field order has no effect on behavior
         * here, and this field is one of those left out of toString.
         */
        private String activenu;

        public String getIscontact() {
            return iscontact;
        }

        public void setIscontact(String iscontact) {
            this.iscontact = iscontact;
        }

        public String getOrderrequest() {
            return orderrequest;
        }

        public void setOrderrequest(String orderrequest) {
            this.orderrequest = orderrequest;
        }

        public String getPricetype() {
            return pricetype;
        }

        public void setPricetype(String pricetype) {
            this.pricetype = pricetype;
        }

        public String getOrderprice1() {
            return orderprice1;
        }

        public void setOrderprice1(String orderprice1) {
            this.orderprice1 = orderprice1;
        }

        public String getOrderprice2() {
            return orderprice2;
        }

        public void setOrderprice2(String orderprice2) {
            this.orderprice2 = orderprice2;
        }

        public String getOrderprice3() {
            return orderprice3;
        }

        public void setOrderprice3(String orderprice3) {
            this.orderprice3 = orderprice3;
        }

        public String getOrderpriceother() {
            return orderpriceother;
        }

        public void setOrderpriceother(String orderpriceother) {
            this.orderpriceother = orderpriceother;
        }

        public String getProvinceid() {
            return provinceid;
        }

        public void setProvinceid(String provinceid) {
            this.provinceid = provinceid;
        }

        public String getCityid() {
            return cityid;
        }

        public void setCityid(String cityid) {
            this.cityid = cityid;
        }

        public String getCountyid() {
            return countyid;
        }

        public void setCountyid(String countyid) {
            this.countyid = countyid;
        }

        public String getAppgraintypeid() {
            return appgraintypeid;
        }

        public void setAppgraintypeid(String appgraintypeid) {
            this.appgraintypeid = appgraintypeid;
        }

        public String getAppgrainid() {
            return appgrainid;
        }

        public void setAppgrainid(String appgrainid) {
            this.appgrainid = appgrainid;
        }

        public String getTelphone() {
            return telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public String getGx_picturename2() {
            return gx_picturename2;
        }

        public void setGx_picturename2(String gx_picturename2) {
            this.gx_picturename2 = gx_picturename2;
        }

        public String getGx_picturename3() {
            return gx_picturename3;
        }

        public void setGx_picturename3(String gx_picturename3) {
            this.gx_picturename3 = gx_picturename3;
        }

        public String getCountnumb() {
            return countnumb;
        }

        public void setCountnumb(String countnumb) {
            this.countnumb = countnumb;
        }

        public String getFavouratenumb() {
            return favouratenumb;
        }

        public void setFavouratenumb(String favouratenumb) {
            this.favouratenumb = favouratenumb;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getOrdertitle() {
            return ordertitle;
        }

        public void setOrdertitle(String ordertitle) {
            this.ordertitle = ordertitle;
        }

        public String getTypeapp() {
            return typeapp;
        }

        public void setTypeapp(String typeapp) {
            this.typeapp = typeapp;
        }

        public String getOrdernumber() {
            return ordernumber;
        }

        public void setOrdernumber(String ordernumber) {
            this.ordernumber = ordernumber;
        }

        public String getModitime() {
            return moditime;
        }

        public void setModitime(String moditime) {
            this.moditime = moditime;
        }

        public String getValidday() {
            return validday;
        }

        public void setValidday(String validday) {
            this.validday = validday;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public void setOrderstatus(String orderstatus) {
            this.orderstatus = orderstatus;
        }

        public String getPriceapp() {
            return priceapp;
        }

        public void setPriceapp(String priceapp) {
            this.priceapp = priceapp;
        }

        public String getAreaapp() {
            return areaapp;
        }

        public void setAreaapp(String areaapp) {
            this.areaapp = areaapp;
        }

        public String getMfid() {
            return mfid;
        }

        public void setMfid(String mfid) {
            this.mfid = mfid;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getGx_picturename1() {
            return gx_picturename1;
        }

        public void setGx_picturename1(String gx_picturename1) {
            this.gx_picturename1 = gx_picturename1;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        /**
         * Prints only the thirteen fields from ordertitle through realname. Message, telphone, the
         * price fields, the location ids, iscontact, avgapprasise, activenu and the rest do not
         * appear, so a log line built from it shows none of them.
         */
        @Override
        public String toString() {
            return "Order{" +
                    "ordertitle='" + ordertitle + '\'' +
                    ", typeapp='" + typeapp + '\'' +
                    ", ordernumber='" + ordernumber + '\'' +
                    ", moditime='" + moditime + '\'' +
                    ", validday='" + validday + '\'' +
                    ", orderstatus='" + orderstatus + '\'' +
                    ", priceapp='" + priceapp + '\'' +
                    ", areaapp='" + areaapp + '\'' +
                    ", mfid='" + mfid + '\'' +
                    ", orderid='" + orderid + '\'' +
                    ", userid='" + userid + '\'' +
                    ", gx_picturename1='" + gx_picturename1 + '\'' +
                    ", realname='" + realname + '\'' +
                    '}';
        }
    }
}
