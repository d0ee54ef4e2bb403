/*
 * Holds a list result as a count plus a list of row objects, each row carrying user fields and
 * seven is-flag fields, all read and written through plain getters and setters. The outer bean
 * owns the total and the list. Each Rows is a non-static inner class, so every Rows instance
 * belongs to an enclosing MyCollectionBean. No method computes or checks anything: values go in
 * through setters and come back unchanged, and an unset field reads as 0 for total and null for
 * everything else.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

public class MyCollectionBean {

    /**
     * Kept separately from rows: nothing here ties it to rows.size(), so a total of 57 stored
     * alongside a ten-element list is kept as is. As an int it reads 0 until set.
     */
    private int total;

    /**
     * Null until setRows is called. The setter stores the caller's list reference, so later
     * additions or removals on that list show through getRows.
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
     * Because this is a non-static inner class, code outside MyCollectionBean must create it
     * through an enclosing instance, as in bean.new Rows(). All numeric fields are Integer, so
     * each reads null until set, and unboxing an unset one to int throws NullPointerException.
     */
    public class Rows {
        /**
         * userid and id are Strings here, while SearchResultBean and YellowPageBean hold userid as
         * an Integer, so code copying between these beans has to convert.
         */
        private String userid;
        private String username;
        private Integer activenu;
        private Integer userlevel;
        private String createtimestr;
        private String userpic;
        private Integer isgongzhong;
        private Integer isnongji;
        private Integer isnongzi;
        private Integer ishonggan;
        private Integer iszhengli;
        private Integer isrengong;
        private Integer isqita;
        private Integer iscollect;
        private String id;
        private String realname;//真实姓名
        /**
         * graindepotid is a String here but an Integer in SearchResultBean and YellowPageBean.
         */
        private String graindepotid;

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getGraindepotid() {
            return graindepotid;
        }

        public void setGraindepotid(String graindepotid) {
            this.graindepotid = graindepotid;
        }

        public Integer getIscollect() {
            return iscollect;
        }

        public void setIscollect(Integer iscollect) {
            this.iscollect = iscollect;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Lists userid through isqita only: iscollect, id, realname and graindepotid are not
            // part of the output, and null fields print as the text null.
            return "Rows{" +
                    "userid='" + userid + '\'' +
                    ", username='" + username + '\'' +
                    ", activenu=" + activenu +
                    ", userlevel=" + userlevel +
                    ", createtimestr='" + createtimestr + '\'' +
                    ", userpic='" + userpic + '\'' +
                    ", isgongzhong=" + isgongzhong +
                    ", isnongji=" + isnongji +
                    ", isnongzi=" + isnongzi +
                    ", ishonggan=" + ishonggan +
                    ", iszhengli=" + iszhengli +
                    ", isrengong=" + isrengong +
                    ", isqita=" + isqita +
                    '}';
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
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

        public Integer getUserlevel() {
            return userlevel;
        }

        public void setUserlevel(Integer userlevel) {
            this.userlevel = userlevel;
        }

        public String getCreatetimestr() {
            return createtimestr;
        }

        public void setCreatetimestr(String createtimestr) {
            this.createtimestr = createtimestr;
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
