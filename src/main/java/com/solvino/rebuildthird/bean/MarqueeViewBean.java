/*
 * Wraps a list of MarqueeViewB entries, each with a boxed id, a name, a username and a title, set
 * and read through plain accessors.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

public class MarqueeViewBean {

    /**
     * Null until setRows is called; check before iterating.
     */
    private List<MarqueeViewB> rows;

    public List<MarqueeViewB> getRows() {
        return rows;
    }

    public void setRows(List<MarqueeViewB> rows) {
        this.rows = rows;
    }

    public class MarqueeViewB {
        /**
         * gxid :
         * kdmc : 可靠专业的粮食流通企业，可靠专业的粮食流通知名企业
         */

        private Integer gxid;
        private String kdmc;
        private String username;
        private String gxtitle;

        /**
         * Returns the boxed id, which is null when never set.
         */
        public Integer getGxid() {
            return gxid;
        }

        public void setGxid(Integer gxid) {
            this.gxid = gxid;
        }

        public String getKdmc() {
            return kdmc;
        }

        public void setKdmc(String kdmc) {
            this.kdmc = kdmc;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getGxtitle() {
            return gxtitle;
        }

        public void setGxtitle(String gxtitle) {
            this.gxtitle = gxtitle;
        }
    }
}
