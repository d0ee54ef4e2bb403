/*
 * Holds a list result as a total plus a list of rows. Each row combines the same seven is-flags
 * used by the other row types with subject, icon, author, view count, type and time fields and
 * details of a user. The outer bean owns the count and the list, and Rows is a non-static inner
 * class bound to an enclosing SearchResultBean. Values pass through setters and getters unchanged;
 * nothing here filters or orders the rows.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

public class SearchResultBean {

    /**
     * Independent of rows.size(); an int that reads 0 until set.
     */
    private int total;
    /**
     * Null until setRows is called, and the setter keeps the caller's list reference. If no list
     * is ever set, getRows returns null rather than an empty list.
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
     * Rows(). The flag fields and the user fields are Integer and read null until set. viewcounts,
     * typeid and newsid are ints that read 0, so an unset newsid cannot be told apart from newsid
     * 0.
     */
    public class Rows{

        private Integer isgongzhong;
        private Integer isnongji;
        private Integer isnongzi;
        private Integer ishonggan;
        private Integer iszhengli;
        private Integer isrengong;
        private Integer isqita;
        private String companyname;//公司名称
        /**
         * useridid and userid are two separate Integer fields with their own accessors; setting
         * one leaves the other unchanged.
         */
        private Integer useridid;
        private String userpic;
        private Integer userid;
        private String subjecticon;//图标信息
        private String subject;//主题
        private String author;
        private int viewcounts;
        private String gxdeliverday;
        /**
         * uptime and gxdeliverday are plain Strings, so their format is whatever the caller set;
         * nothing here parses or checks them.
         */
        private String uptime;//发布时间
        /**
         * typeid and typename are stored independently, and nothing here keeps the name matching
         * the id.
         */
        private int typeid;
        private String typename;//品类
        private int newsid;//信息id
        private String realname;//真实姓名
        /**
         * graindepotid and userlevel are Integer here. MyCollectionBean holds graindepotid as a
         * String, and YellowPageBean holds userlevel as a String.
         */
        private Integer graindepotid;
        private Integer userlevel;//用户等级
        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public Integer getGraindepotid() {
            return graindepotid;
        }

        public void setGraindepotid(Integer graindepotid) {
            this.graindepotid = graindepotid;
        }

        public Integer getUserlevel() {
            return userlevel;
        }

        public void setUserlevel(Integer userlevel) {
            this.userlevel = userlevel;
        }

        @Override
        public String toString() {
            // Prints the seven flags through newsid. realname, graindepotid and userlevel are not
            // in the output, and null fields print as null.
            return "Rows{" +
                    "isgongzhong=" + isgongzhong +
                    ", isnongji=" + isnongji +
                    ", isnongzi=" + isnongzi +
                    ", ishonggan=" + ishonggan +
                    ", iszhengli=" + iszhengli +
                    ", isrengong=" + isrengong +
                    ", isqita=" + isqita +
                    ", companyname='" + companyname + '\'' +
                    ", useridid=" + useridid +
                    ", userpic='" + userpic + '\'' +
                    ", userid=" + userid +
                    ", subjecticon='" + subjecticon + '\'' +
                    ", subject='" + subject + '\'' +
                    ", author='" + author + '\'' +
                    ", viewcounts=" + viewcounts +
                    ", gxdeliverday='" + gxdeliverday + '\'' +
                    ", uptime='" + uptime + '\'' +
                    ", typeid=" + typeid +
                    ", typename='" + typename + '\'' +
                    ", newsid=" + newsid +
                    '}';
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

        public String getCompanyname() {
            return companyname;
        }

        public void setCompanyname(String companyname) {
            this.companyname = companyname;
        }

        public Integer getUseridid() {
            return useridid;
        }

        public void setUseridid(Integer useridid) {
            this.useridid = useridid;
        }

        public String getUserpic() {
            return userpic;
        }

        public void setUserpic(String userpic) {
            this.userpic = userpic;
        }

        public Integer getUserid() {
            return userid;
        }

        public void setUserid(Integer userid) {
            this.userid = userid;
        }

        public String getSubjecticon() {
            return subjecticon;
        }

        public void setSubjecticon(String subjecticon) {
            this.subjecticon = subjecticon;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public int getViewcounts() {
            return viewcounts;
        }

        /**
         * Accepts any int, including negatives; no check is made.
         */
        public void setViewcounts(int viewcounts) {
            this.viewcounts = viewcounts;
        }

        public String getGxdeliverday() {
            return gxdeliverday;
        }

        public void setGxdeliverday(String gxdeliverday) {
            this.gxdeliverday = gxdeliverday;
        }

        public String getUptime() {
            return uptime;
        }

        public void setUptime(String uptime) {
            this.uptime = uptime;
        }

        public int getTypeid() {
            return typeid;
        }

        public void setTypeid(int typeid) {
            this.typeid = typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public int getNewsid() {
            return newsid;
        }

        public void setNewsid(int newsid) {
            this.newsid = newsid;
        }
    }
}
