/*
 * Groups three values under one object: a gxuserid string, a pzlist of GrainPoint entries and a
 * rows list of Grain entries. Both nested types are non-static inner classes, created only through
 * an enclosing GrainPointRet. Like the outer class, they only store and return what was set, with
 * no validation or conversion. The two lists are independent, and nothing here links a GrainPoint
 * to a Grain. The outer toString prints the id followed by each list through its elements' own
 * toString.
 */
package com.solvino.rebuild.bean.ret;

import java.util.List;

public class GrainPointRet {
    private String gxuserid;
    /**
     * pzlist and rows are held by reference and start null, so a caller that iterates them must
     * handle null. gxuserid is kept separately and is not copied into any entry.
     */
    private List<GrainPoint> pzlist;
    private List<Grain> rows;

    public String getGxuserid() {
        return gxuserid;
    }

    public void setGxuserid(String gxuserid) {
        this.gxuserid = gxuserid;
    }

    public List<GrainPoint> getPzlist() {
        return pzlist;
    }

    public void setPzlist(List<GrainPoint> pzlist) {
        this.pzlist = pzlist;
    }

    public List<Grain> getRows() {
        return rows;
    }

    public void setRows(List<Grain> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        return "GrainPointRet{" +
                "gxuserid='" + gxuserid + '\'' +
                ", pzlist=" + pzlist +
                ", rows=" + rows +
                '}';
    }

    /**
     * Six strings per entry. gxamount and gxprice are text, so any sum or product over pzlist
     * needs parsing first. For example, new BigDecimal(gxamount) throws NumberFormatException on
     * non-numeric text and NullPointerException on null.
     */
    public class GrainPoint{
        private String appgrainname;
        private String appgraintypename;
        private String gxamount;
        private String gxprice;
        private String gxtype;
        private String otappgrainname;

        public String getAppgrainname() {
            return appgrainname;
        }

        public void setAppgrainname(String appgrainname) {
            this.appgrainname = appgrainname;
        }

        public String getAppgraintypename() {
            return appgraintypename;
        }

        public void setAppgraintypename(String appgraintypename) {
            this.appgraintypename = appgraintypename;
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

        public String getGxtype() {
            return gxtype;
        }

        public void setGxtype(String gxtype) {
            this.gxtype = gxtype;
        }

        public String getOtappgrainname() {
            return otappgrainname;
        }

        public void setOtappgrainname(String otappgrainname) {
            this.otappgrainname = otappgrainname;
        }

        /**
         * Prints all six fields in declaration order, each in single quotes, with null shown as
         * 'null'.
         */
        @Override
        public String toString() {
            return "GrainPoint{" +
                    "appgrainname='" + appgrainname + '\'' +
                    ", appgraintypename='" + appgraintypename + '\'' +
                    ", gxamount='" + gxamount + '\'' +
                    ", gxprice='" + gxprice + '\'' +
                    ", gxtype='" + gxtype + '\'' +
                    ", otappgrainname='" + otappgrainname + '\'' +
                    '}';
        }
    }

    /**
     * Holds 24 values with one getter and setter each. The accessors are declared in a different
     * order from the fields, and neither order affects behaviour.
     */
    public class Grain{
        private String appnumb;
        private String attentnumb;
        private String hgnl;
        private String hgsbsl;
        private String kdmc;
        private String kdqmpath;
        private String kdsypath;
        private String xxdz;
        /**
         * jd and wd sit beside separate longitude and latitude fields and a further qyjd and qywd
         * pair. The class keeps these three pairs apart and never copies one into another, so a
         * caller must set whichever pair it later reads.
         */
        private String jd;
        private String wd;
        private String longitude;
        private String latitude;
        private String qymc;
        private String companyid;
        private String companyname;
        private String lxdh;
        /**
         * These four are boxed Integer, so each may be null. Unboxing an unset one, as in int n =
         * g.getCollectnum(), throws NullPointerException.
         */
        private  Integer iscollect;
        private  Integer collectnum;
        private  Integer appraises;
        private  Integer activenu;
        private String condition;

        private String qywd;
        private String qyjd;
        private String sumyy;

        public String getSumyy() {
            return sumyy;
        }

        public void setSumyy(String sumyy) {
            this.sumyy = sumyy;
        }

        public Integer getActivenu() {
            return activenu;
        }

        public void setActivenu(Integer activenu) {
            this.activenu = activenu;
        }

        public Integer getAppraises() {
            return appraises;
        }

        public void setAppraises(Integer appraises) {
            this.appraises = appraises;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public Integer getCollectnum() {
            return collectnum;
        }

        public void setCollectnum(Integer collectnum) {
            this.collectnum = collectnum;
        }

        public String getQyjd() {
            return qyjd;
        }

        public void setQyjd(String qyjd) {
            this.qyjd = qyjd;
        }

        public String getQywd() {
            return qywd;
        }

        public void setQywd(String qywd) {
            this.qywd = qywd;
        }

        public Integer getIscollect() {
            return iscollect;
        }

        public void setIscollect(Integer iscollect) {
            this.iscollect = iscollect;
        }

        public String getLxdh() {
            return lxdh;
        }

        public void setLxdh(String lxdh) {
            this.lxdh = lxdh;
        }

        public String getCompanyname() {
            return companyname;
        }

        public void setCompanyname(String companyname) {
            this.companyname = companyname;
        }

        public String getCompanyid() {
            return companyid;
        }

        public void setCompanyid(String companyid) {
            this.companyid = companyid;
        }

        public String getQymc() {
            return qymc;
        }

        public void setQymc(String qymc) {
            this.qymc = qymc;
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

        public String getAppnumb() {
            return appnumb;
        }

        public void setAppnumb(String appnumb) {
            this.appnumb = appnumb;
        }

        public String getAttentnumb() {
            return attentnumb;
        }

        public void setAttentnumb(String attentnumb) {
            this.attentnumb = attentnumb;
        }

        public String getHgnl() {
            return hgnl;
        }

        public void setHgnl(String hgnl) {
            this.hgnl = hgnl;
        }

        public String getHgsbsl() {
            return hgsbsl;
        }

        public void setHgsbsl(String hgsbsl) {
            this.hgsbsl = hgsbsl;
        }

        public String getKdmc() {
            return kdmc;
        }

        public void setKdmc(String kdmc) {
            this.kdmc = kdmc;
        }

        public String getKdqmpath() {
            return kdqmpath;
        }

        public void setKdqmpath(String kdqmpath) {
            this.kdqmpath = kdqmpath;
        }

        public String getKdsypath() {
            return kdsypath;
        }

        public void setKdsypath(String kdsypath) {
            this.kdsypath = kdsypath;
        }

        public String getXxdz() {
            return xxdz;
        }

        public void setXxdz(String xxdz) {
            this.xxdz = xxdz;
        }

        public String getJd() {
            return jd;
        }

        public void setJd(String jd) {
            this.jd = jd;
        }

        public String getWd() {
            return wd;
        }

        public void setWd(String wd) {
            this.wd = wd;
        }

        /**
         * Prints only 11 of the 24 fields: appnumb through wd, plus iscollect. longitude,
         * latitude, qymc, companyid, companyname, lxdh, collectnum, appraises, activenu,
         * condition, qywd, qyjd and sumyy are left out. iscollect is quoted like the strings, so 1
         * prints as iscollect='1' and an unset value as iscollect='null'.
         */
        @Override
        public String toString() {
            return "Grain{" +
                    "appnumb='" + appnumb + '\'' +
                    ", attentnumb='" + attentnumb + '\'' +
                    ", hgnl='" + hgnl + '\'' +
                    ", hgsbsl='" + hgsbsl + '\'' +
                    ", kdmc='" + kdmc + '\'' +
                    ", kdqmpath='" + kdqmpath + '\'' +
                    ", kdsypath='" + kdsypath + '\'' +
                    ", xxdz='" + xxdz + '\'' +
                    ", jd='" + jd + '\'' +
                    ", wd='" + wd + '\'' +
                    ", iscollect='" + iscollect + '\'' +
                    '}';
        }
    }
}
