/*
 * Wraps a user-profile reply around one UserInfo holding the user's region (province, city and
 * county ids and names, plus a second city pair), contact details, coordinates and a set of flag
 * strings. Every value is a string with a getter and no setter.
 */
package com.solvino.rebuild.bean.ret;

/**
 * 用户信息 返回bean
 */
public class UserInfoRet {

    /**
     * Null when the reply carries no user, so check it before calling any UserInfo getter.
     */
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }

    public static class UserInfo {
        /**
         * Ids and names come in matching pairs for province, city and county; nothing here checks
         * that the two halves of a pair agree.
         */
        private String provinceid;
        private String cityid;
        private String countyid;
        private String provincename;
        private String cityname;
        private String countyname;
        /**
         * A second city id and name held apart from cityid and cityname; the class does not tie
         * the two pairs together.
         */
        private String cityid2;
        private String cityname2;
        private String condition;
        private String userpic;
        private String hgnl;
        private String hgsbsl;
        /**
         * Coordinates are strings, so they must be parsed, e.g. Double.parseDouble("116.4"),
         * before any numeric use; a null or empty value throws at that point.
         */
        private String longitude;
        private String latitude;
        private String issent;
        private String telphone;
        private String realname;
        private String address;
        private String username;
        /**
         * The is... fields are strings, not booleans, so a test on them compares text values.
         */
        private String isgongzhong;
        private String isnongji;
        private String isnongzi;
        private String ishonggan;
        private String iszhengli;
        private String isrengong;
        private String isqita;

        public String getProvinceid() {
            return provinceid;
        }

        public String getCityid() {
            return cityid;
        }

        public String getCountyid() {
            return countyid;
        }

        public String getProvincename() {
            return provincename;
        }

        public String getCityname() {
            return cityname;
        }

        public String getCountyname() {
            return countyname;
        }

        public String getCityid2() {
            return cityid2;
        }

        public String getCityname2() {
            return cityname2;
        }

        public String getCondition() {
            return condition;
        }

        public String getUserpic() {
            return userpic;
        }

        public String getHgnl() {
            return hgnl;
        }

        public String getHgsbsl() {
            return hgsbsl;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getIssent() {
            return issent;
        }

        public String getTelphone() {
            return telphone;
        }

        public String getRealname() {
            return realname;
        }

        public String getAddress() {
            return address;
        }

        public String getUsername() {
            return username;
        }

        public String getIsgongzhong() {
            return isgongzhong;
        }

        public String getIsnongji() {
            return isnongji;
        }

        public String getIsnongzi() {
            return isnongzi;
        }

        public String getIshonggan() {
            return ishonggan;
        }

        public String getIszhengli() {
            return iszhengli;
        }

        public String getIsrengong() {
            return isrengong;
        }

        public String getIsqita() {
            return isqita;
        }
    }
}
