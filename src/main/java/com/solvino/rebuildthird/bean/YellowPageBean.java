/*
 * Holds a list result as a total plus a list of rows. Each row carries a user's name, picture,
 * address and level, the seven is-flags, collect and report markers, and an average rating. The
 * outer bean owns the count and the list, and Rows is a non-static inner class bound to an
 * enclosing YellowPageBean. Every method is a plain accessor with no validation.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

public class YellowPageBean {

    /**
     * Not tied to rows.size(); reads 0 until set.
     */
    private int total;
    /**
     * Null until setRows is called. The setter keeps the caller's list reference, so changes to
     * that list show through getRows.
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
     * Rows(). Unlike the other row types here, it defines no toString, so printing one gives the
     * default class name and hash form.
     */
    public class Rows {

        private Integer activenu;
        private String address;
        private Integer isgongzhong;
        private Integer isnongji;
        private Integer isnongzi;
        private Integer ishonggan;
        private Integer iszhengli;
        private Integer isrengong;
        private Integer isqita;
        /**
         * userlevel is a String here but an Integer in MyCollectionBean and SearchResultBean, so a
         * value copied between them needs conversion.
         */
        private String userlevel;//用户类型
        private String username;
        private String userpic;
        private Integer userid;//用户id
        /**
         * iscollect and isreported are Integer and read null until set, so a check such as
         * iscollect == 1 must handle null before unboxing.
         */
        private Integer iscollect;
        private String realname;//用户姓名
        private Integer graindepotid;
        private Integer isreported;
        /**
         * A primitive double that reads 0.0 until set, so a row with no rating and a row rated 0
         * look the same; the Integer fields instead read null.
         */
        private double avgapprasise;//平均评分

        public double getAvgapprasise() {
            return avgapprasise;
        }

        public void setAvgapprasise(double avgapprasise) {
            this.avgapprasise = avgapprasise;
        }

        public Integer getIsreported() {
            return isreported;
        }

        public void setIsreported(Integer isreported) {
            this.isreported = isreported;
        }

        public Integer getGraindepotid() {
            return graindepotid;
        }

        public void setGraindepotid(Integer graindepotid) {
            this.graindepotid = graindepotid;
        }

        public String getUserlevel() {
            return userlevel;
        }

        public void setUserlevel(String userlevel) {
            this.userlevel = userlevel;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public Integer getUserid() {
            return userid;
        }

        public void setUserid(Integer userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public Integer getIscollect() {
            return iscollect;
        }

        public void setIscollect(Integer iscollect) {
            this.iscollect = iscollect;
        }



        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Integer getActivenu() {
            return activenu;
        }

        public void setActivenu(Integer activenu) {
            this.activenu = activenu;
        }



        public String getUserpic() {
            return userpic;
        }

        public void setUserpic(String userpic) {
            this.userpic = userpic;
        }

        public Integer getIsgongzhong() {
            return isgongzhong;
        }

        public void setIsgongzhong(Integer isgongzhong) {
            this.isgongzhong = isgongzhong;
        }

        public Integer getIsnongji() {
            return isnongji;
        }

        public void setIsnongji(Integer isnongji) {
            this.isnongji = isnongji;
        }

        public Integer getIsnongzi() {
            return isnongzi;
        }

        public void setIsnongzi(Integer isnongzi) {
            this.isnongzi = isnongzi;
        }

        public Integer getIshonggan() {
            return ishonggan;
        }

        public void setIshonggan(Integer ishonggan) {
            this.ishonggan = ishonggan;
        }

        public Integer getIszhengli() {
            return iszhengli;
        }

        public void setIszhengli(Integer iszhengli) {
            this.iszhengli = iszhengli;
        }

        public Integer getIsrengong() {
            return isrengong;
        }

        public void setIsrengong(Integer isrengong) {
            this.isrengong = isrengong;
        }

        public Integer getIsqita() {
            return isqita;
        }

        public void setIsqita(Integer isqita) {
            this.isqita = isqita;
        }
    }
}
