/*
 * Holds a paged list response as Gson fills it from JSON: a total count, a list of SupplyAndDemand
 * rows, and a list of plain strings under select. Each SupplyAndDemand is a flat record of mostly
 * string fields, with a few numeric ones, and may carry its own list of GxList entries. No logic
 * runs here. Values arrive by reflection on field names and are read back through the getters.
 * DBManager also uses SupplyAndDemand on its own as a response body, so the type is not reached
 * only through rows.
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

public class SupplyAndDemandRet {

    /**
     * Primitive, so a response without this key leaves it at 0 rather than null, and an empty page
     * cannot be told apart from a missing count.
     */
    private int total;
    /**
     * Null, not empty, when the response has no rows key, so check it before iterating.
     */
    private List<SupplyAndDemand> rows;
    /**
     * Null when absent, like rows; its entries are kept as raw strings.
     */
    private List<String> select;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object.
     */
    public List<SupplyAndDemand> getRows() {
        return rows;
    }

    /**
     * Stores the caller's reference as is; later changes to that list show up here.
     */
    public void setRows(List<SupplyAndDemand> rows) {
        this.rows = rows;
    }

    public List<String> getSelect() {
        return select;
    }

    public void setSelect(List<String> select) {
        this.select = select;
    }

    /**
     * Non-static inner class, so creating one in code needs an enclosing instance, as in ret.new
     * GxList(). All four values stay strings, and whoever does arithmetic with an amount or a
     * price must parse it first.
     */
    public class GxList {
        /**
         * Under Gson's default mapping, field names double as JSON keys, so renaming any field
         * here stops it from being read from the response.
         */
        private String gxtype;
        private String gxamount;
        private String gxprice;
        private String appgrainname;

        public String getGxtype() {
            return gxtype;
        }

        public void setGxtype(String gxtype) {
            this.gxtype = gxtype;
        }

        public String getGxamount() {
            return gxamount;
        }

        public void setGxamount(String gxamount) {
            this.gxamount = gxamount;
        }

        public String getGxprice() {
            return gxprice;
        }

        public void setGxprice(String gxprice) {
            this.gxprice = gxprice;
        }

        public String getAppgrainname() {
            return appgrainname;
        }

        public void setAppgrainname(String appgrainname) {
            this.appgrainname = appgrainname;
        }
    }

    /**
     * Non-static inner class like GxList, so building one by hand needs an enclosing
     * SupplyAndDemandRet, as in ret.new SupplyAndDemand(). Fields are declared in scattered spots
     * between accessors. That is harmless, because Gson matches JSON keys to fields by name and
     * ignores declaration order.
     */
    public class SupplyAndDemand {
        /**
         * Boxed Integer, unlike gxid, so it stays null when the key is missing, and unboxing it
         * into an int then throws NullPointerException.
         */
        private Integer activenu;

        public Integer getAppraises() {
            return appraises;
        }

        public void setAppraises(Integer appraises) {
            this.appraises = appraises;
        }

        /**
         * Also boxed and null when absent, so it needs the same unboxing care as activenu.
         */
        private Integer appraises;


        public Integer getActivenu() {
            return activenu;
        }

        public void setActivenu(Integer activenu) {
            this.activenu = activenu;
        }

        private String mate;

        public String getMate() {
            return mate;
        }

        public void setMate(String mate) {
            this.mate = mate;
        }

        private String gxtype;

        public String getGxtype() {
            return gxtype;
        }

        public void setGxtype(String gxtype) {
            this.gxtype = gxtype;
        }

        private String lxdh;

        public String getLxdh() {
            return lxdh;
        }
        public void setLxdh(String lxdh) {
            this.lxdh = lxdh;
        }


        private String attentnumb;
        private String appnumb;
        private String kdqmpath;


        public String getAttentnumb() {
            return attentnumb;
        }

        public void setAttentnumb(String attentnumb) {
            this.attentnumb = attentnumb;
        }

        public String getAppnumb() {
            return appnumb;
        }

        public void setAppnumb(String appnumb) {
            this.appnumb = appnumb;
        }

        public String getKdqmpath() {
            return kdqmpath;
        }

        public void setKdqmpath(String kdqmpath) {
            this.kdqmpath = kdqmpath;
        }

        private String xxdz;

        public String getXxdz() {
            return xxdz;
        }

        public void setXxdz(String xxdz) {
            this.xxdz = xxdz;
        }

        /**
         * Public as well as exposed through accessors, so code can set it directly. Its GxList
         * entries have fields named like four of this record's own fields. It is null when the
         * response has no gxlist key.
         */
        public List<GxList> gxlist;

        /**
         * Returns the stored list without copying it.
         */
        public List<GxList> getGxlist() {
            return gxlist;
        }

        public void setGxlist(List<GxList> gxlist) {
            this.gxlist = gxlist;
        }

        /**
         * Held as a string; nothing in this class computes it from longitude and latitude.
         */
        private String distance;
        private String username;
        private String cityname;
        private String appgraintypeid;
        /**
         * Primitive int, so a record without gxid reads as 0, which cannot be told apart from a
         * real id of 0.
         */
        private int gxid;
        private String otappgrainname;
        private String gxtitle;
        /**
         * Amount and price are strings here, as in GxList. Parse them before comparing: as
         * strings, "10" sorts before "9" because the comparison looks at the first character only.
         */
        private String gxamount;
        private String gxprice;
        private String gxrequirement;
        private String gxdeliverday;
        private String gxvalidday;
        private String gxstatue;
        private String gxuserid;
        private String gxpercentage;
        private String gxpicturename1;
        private String countyname;
        private String createtime;
        private String telphone;
        private String realname;
        private String appgrainid;
        private String appgrainname;
        /**
         * Coordinates arrive as strings. Double.parseDouble is needed before any numeric use, and
         * it throws on null or blank values.
         */
        private String longitude;
        private String latitude;
        private String userlevel;
        private String kdmc;
        private String graindepotid;
        private String message;
        private String moditime;
        private String condition;

        public String getAttentid() {
            return attentid;
        }

        public void setAttentid(String attentid) {
            this.attentid = attentid;
        }

        private String attentid;

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        private String address;

        public String getCityid() {
            return cityid;
        }

        public void setCityid(String cityid) {
            this.cityid = cityid;
        }

        private String cityid;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTelphone() {
            return telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public String getHgsbsl() {
            return hgsbsl;
        }

        public void setHgsbsl(String hgsbsl) {
            this.hgsbsl = hgsbsl;
        }

        public String getHgnl() {
            return hgnl;
        }

        public void setHgnl(String hgnl) {
            this.hgnl = hgnl;
        }

        private String hgsbsl;
        private String hgnl;
        private String appgraintypename;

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

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getUserlevel() {
            return userlevel;
        }

        public void setUserlevel(String userlevel) {
            this.userlevel = userlevel;
        }

        public String getKdmc() {
            return kdmc;
        }

        public void setKdmc(String kdmc) {
            this.kdmc = kdmc;
        }

        public String getGraindepotid() {
            return graindepotid;
        }

        public void setGraindepotid(String graindepotid) {
            this.graindepotid = graindepotid;
        }


        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getModitime() {
            return moditime;
        }

        public void setModitime(String moditime) {
            this.moditime = moditime;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getAppgrainid() {
            return appgrainid;
        }

        public void setAppgrainid(String appgrainid) {
            this.appgrainid = appgrainid;
        }

        public String getAppgraintypeid() {
            return appgraintypeid;
        }

        public void setAppgraintypeid(String appgraintypeid) {
            this.appgraintypeid = appgraintypeid;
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

        public String getCityname() {
            return cityname;
        }

        public void setCityname(String cityname) {
            this.cityname = cityname;
        }

        public String getCountyname() {
            return countyname;
        }

        public void setCountyname(String countyname) {
            this.countyname = countyname;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public int getGxid() {
            return gxid;
        }

        public void setGxid(int gxid) {
            this.gxid = gxid;
        }

        public String getOtappgrainname() {
            return otappgrainname;
        }

        public void setOtappgrainname(String otappgrainname) {
            this.otappgrainname = otappgrainname;
        }

        public String getGxtitle() {
            return gxtitle;
        }

        public void setGxtitle(String gxtitle) {
            this.gxtitle = gxtitle;
        }

        public String getGxamount() {
            return gxamount;
        }

        public void setGxamount(String gxamount) {
            this.gxamount = gxamount;
        }

        public String getGxprice() {
            return gxprice;
        }

        public void setGxprice(String gxprice) {
            this.gxprice = gxprice;
        }

        public String getGxrequirement() {
            return gxrequirement;
        }

        public void setGxrequirement(String gxrequirement) {
            this.gxrequirement = gxrequirement;
        }

        public String getGxdeliverday() {
            return gxdeliverday;
        }

        public void setGxdeliverday(String gxdeliverday) {
            this.gxdeliverday = gxdeliverday;
        }

        public String getGxvalidday() {
            return gxvalidday;
        }

        public void setGxvalidday(String gxvalidday) {
            this.gxvalidday = gxvalidday;
        }

        public String getGxstatue() {
            return gxstatue;
        }

        public void setGxstatue(String gxstatue) {
            this.gxstatue = gxstatue;
        }

        public String getGxuserid() {
            return gxuserid;
        }

        public void setGxuserid(String gxuserid) {
            this.gxuserid = gxuserid;
        }

        public String getGxpercentage() {
            return gxpercentage;
        }

        public void setGxpercentage(String gxpercentage) {
            this.gxpercentage = gxpercentage;
        }

        public String getGxpicturename1() {
            return gxpicturename1;
        }

        public void setGxpicturename1(String gxpicturename1) {
            this.gxpicturename1 = gxpicturename1;
        }

        /**
         * Builds a debug string field by field. A null string field prints as the quoted text
         * 'null', so it looks like a real value. gxlist is appended through List.toString, which
         * calls GxList.toString. Because GxList does not override toString, each entry shows the
         * default Object form of class name and hash.
         */
        @Override
        public String toString() {
            return "SupplyAndDemand{" +
                    "username='" + username + '\'' +
                    ", cityname='" + cityname + '\'' +
                    ", countyname='" + countyname + '\'' +
                    ", appgraintypeid='" + appgraintypeid + '\'' +
                    ", gxid=" + gxid +
                    ", otappgrainname='" + otappgrainname + '\'' +
                    ", gxtitle='" + gxtitle + '\'' +
                    ", gxamount='" + gxamount + '\'' +
                    ", gxprice='" + gxprice + '\'' +
                    ", gxrequirement='" + gxrequirement + '\'' +
                    ", gxdeliverday='" + gxdeliverday + '\'' +
                    ", gxvalidday='" + gxvalidday + '\'' +
                    ", gxstatue='" + gxstatue + '\'' +
                    ", gxuserid='" + gxuserid + '\'' +
                    ", gxpercentage='" + gxpercentage + '\'' +
                    ", gxpicturename1='" + gxpicturename1 + '\'' +
                    ", cityid='" + cityid + '\'' +
                    ", address='" + address + '\'' +
                    ", telphone='" + telphone + '\'' +
                    ", hgsbsl='" + hgsbsl + '\'' +
                    ", hgnl='" + hgnl + '\'' +
                    ", appgraintypename='" + appgraintypename + '\'' +
                    ", appgrainname='" + appgrainname + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", userlevel='" + userlevel + '\'' +
                    ", kdmc='" + kdmc + '\'' +
                    ", graindepotid='" + graindepotid + '\'' +
                    ", condition='" + condition + '\'' +
                    ", attentid='" + attentid + '\'' +
                    ", realname='" + realname + '\'' +
                    ", createtime='" + createtime + '\'' +
                    ", appgrainid='" + appgrainid + '\'' +
                    ", message='" + message + '\'' +
                    ", distance='" + distance + '\'' +
                    ", moditime='" + moditime + '\'' +
                    ", gxtype='" + gxtype + '\'' +
                    ", mate='" + mate + '\'' +
                    ", lxdh='" + lxdh + '\'' +
                    ", attentnumb='" + attentnumb + '\'' +
                    ", appnumb='" + appnumb + '\'' +
                    ", kdqmpath='" + kdqmpath + '\'' +
                    ", xxdz='" + xxdz + '\'' +
                    ", gxlist=" + gxlist +
                    '}';
        }
    }
    /**
     * Prints total and rows, and each row expands through SupplyAndDemand.toString. A full page
     * therefore produces a very long string, costly to build in frequent logging.
     */
    @Override
    public String toString() {
        return "SupplyAndDemandRet{" +
                "total=" + total +
                ", rows=" + rows +
                '}';
    }
}
