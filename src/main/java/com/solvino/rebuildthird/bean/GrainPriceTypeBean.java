/*
 * Holds the grain varieties, each row an id and a display name; the id is a boxed Integer and may
 * be null.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

/**
 * 粮食价格品种
 */
public class GrainPriceTypeBean {

    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows {
        private Integer id;
        private String grainname;

        public Integer getId() {
            return id;
        }

        public String getGrainname() {
            return grainname;
        }
    }
}
