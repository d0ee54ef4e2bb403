/*
 * Holds a list result as a total plus a list of price entries, each giving a grain name, a buy
 * price, and the year and week it is reported for, all through plain accessors. PriceTrend is a
 * non-static inner class, so each entry is tied to an enclosing PriceTrendBean.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

public class PriceTrendBean {

    private int total;

    private List<PriceTrend> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<PriceTrend> getRows() {
        return rows;
    }

    public void setRows(List<PriceTrend> rows) {
        this.rows = rows;
    }

    /**
     * All numeric fields are Integer and read null until set, so code that unboxes reportyear,
     * reportweek or buyprice must handle null first.
     */
    public class PriceTrend {
        private Integer id;
        private String grainname;
        private Integer buyprice;
        private Integer reportyear;
        private Integer reportweek;

        public String getGrainname() {
            return grainname;
        }

        public void setGrainname(String grainname) {
            this.grainname = grainname;
        }

        public Integer getReportyear() {
            return reportyear;
        }

        public void setReportyear(Integer reportyear) {
            this.reportyear = reportyear;
        }

        public Integer getReportweek() {
            return reportweek;
        }

        public void setReportweek(Integer reportweek) {
            this.reportweek = reportweek;
        }



        public Integer getBuyprice() {
            return buyprice;
        }

        public void setBuyprice(Integer buyprice) {
            this.buyprice = buyprice;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }
}
