/*
 * Wraps a list of Consign entries in a single rows field and gives each entry plain get and set
 * access to 22 stored values, with no logic between storing and returning them. Consign is a
 * non-static inner class, so it can only be made from an enclosing ConsignRet, as in outer.new
 * Consign(). Every field except apprasise is a String. apprasise is a primitive double, so it
 * reads 0.0 when never set rather than null.
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

public class ConsignRet {
    /**
     * Not initialised, so getRows returns null until setRows is called. The list is kept by
     * reference, so later changes to the passed list show through.
     */
    private List<Consign> rows;

    public List<Consign> getRows() {
        return rows;
    }

    public void setRows(List<Consign> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        return "ConsignRet{" +
                "rows=" + rows +
                '}';
    }

    /**
     * Holds two sets of realname and userid, the second suffixed with 1, plus contactid, order
     * strings and price strings orderprice1 to orderprice3 and orderpriceother. Prices are text,
     * so totals need parsing first.
     */
    public class Consign{
        private String realname;
        private String userid;
        private String realname1;
        private String userid1;
        private String contactid;
        private String orderid;
        private String typeapp;
        private String validday;
        private String priceapp;
        private String ordernumber;
        private String orderrequest;
        private String orderstatus;
        private String ordertitle;
        private String appgraintypename;
        private String appgrainname;
        private String pricetype;
        private String orderprice1;
        private String orderprice2;
        private String orderprice3;
        private String orderpriceother;
        /**
         * Because apprasise is primitive, an unset value and a real 0.0 look the same to
         * getApprasise. If a missing value must be told apart from zero, the field type must
         * change to Double.
         */
        private double apprasise;
        private String message;

        public double getApprasise() {
            return apprasise;
        }

        public void setApprasise(double apprasise) {
            this.apprasise = apprasise;
        }

        public String getOrdertitle() {
            return ordertitle;
        }

        public void setOrdertitle(String ordertitle) {
            this.ordertitle = ordertitle;
        }


        public String getAppgraintypename() {
            return appgraintypename;
        }

        public void setAppgraintypename(String appgraintypename) {
            this.appgraintypename = appgraintypename;
        }

        public String getAppgrainname() {
            return appgrainname;
        }

        public void setAppgrainname(String appgrainname) {
            this.appgrainname = appgrainname;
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

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getTypeapp() {
            return typeapp;
        }

        public void setTypeapp(String typeapp) {
            this.typeapp = typeapp;
        }

        public String getValidday() {
            return validday;
        }

        public void setValidday(String validday) {
            this.validday = validday;
        }

        public String getPriceapp() {
            return priceapp;
        }

        public void setPriceapp(String priceapp) {
            this.priceapp = priceapp;
        }

        public String getOrdernumber() {
            return ordernumber;
        }

        public void setOrdernumber(String ordernumber) {
            this.ordernumber = ordernumber;
        }

        public String getOrderrequest() {
            return orderrequest;
        }

        public void setOrderrequest(String orderrequest) {
            this.orderrequest = orderrequest;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public void setOrderstatus(String orderstatus) {
            this.orderstatus = orderstatus;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Prints 13 of the 22 fields, realname through ordertitle. It leaves out appgraintypename,
         * appgrainname, pricetype, orderprice1 to orderprice3, orderpriceother, apprasise and
         * message, so a logged Consign does not show them. The label for typeapp is written as
         * Typeapp.
         */
        @Override
        public String toString() {
            return "Consign{" +
                    "realname='" + realname + '\'' +
                    ", userid='" + userid + '\'' +
                    ", realname1='" + realname1 + '\'' +
                    ", userid1='" + userid1 + '\'' +
                    ", contactid='" + contactid + '\'' +
                    ", orderid='" + orderid + '\'' +
                    ", Typeapp='" + typeapp + '\'' +
                    ", validday='" + validday + '\'' +
                    ", priceapp='" + priceapp + '\'' +
                    ", ordernumber='" + ordernumber + '\'' +
                    ", orderrequest='" + orderrequest + '\'' +
                    ", orderstatus='" + orderstatus + '\'' +
                    ", ordertitle='" + ordertitle + '\'' +
                    '}';
        }
    }
}
