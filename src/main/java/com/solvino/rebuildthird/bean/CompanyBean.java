/*
 * Holds the list of nearby depots, each row with its name, company name and two ids, all as
 * Strings. rows is null when never set, so callers check it before iterating.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

/**
 * 附近的库点
 */
public class CompanyBean {

    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows {
        private String kdmc;            //库点名称
        private String companyname;
        private String companyid;
        private String graindepotid;

        public String getKdmc() {
            return kdmc;
        }

        public String getCompanyname() {
            return companyname;
        }

        public String getCompanyid() {
            return companyid;
        }

        public String getGraindepotid() {
            return graindepotid;
        }
    }
}
