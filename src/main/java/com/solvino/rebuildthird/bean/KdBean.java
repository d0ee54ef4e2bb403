/*
 * Wraps a list of Rows, each an entry with a user id, a string id, a name, an address and two
 * integer counters, filled only through setters.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

public class KdBean {


    /**
     * Null until setRows is called; callers must check before iterating.
     */
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }

    public class Rows {

        /**
         * graindepotid : 12
         * kdmc : 哟哟哟
         * activenu : 23
         * appraises : 0
         */

        private Integer userid;

        /**
         * Kept as a String even though the sample shows a number, so numeric uses need parsing.
         */
        private String graindepotid;
        private String kdmc;
        private String xxdz;
        /**
         * Boxed counters, null when absent; unboxing a missing value throws.
         */
        private Integer activenu;
        private Integer appraises;

        public Integer getUserid() {
            return userid;
        }

        public void setUserid(Integer userid) {
            this.userid = userid;
        }

        public String getGraindepotid() {
            return graindepotid;
        }

        public void setGraindepotid(String graindepotid) {
            this.graindepotid = graindepotid;
        }

        public String getKdmc() {
            return kdmc;
        }

        public void setKdmc(String kdmc) {
            this.kdmc = kdmc;
        }

        public String getXxdz() {
            return xxdz;
        }

        public void setXxdz(String xxdz) {
            this.xxdz = xxdz;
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
    }
}
