/*
 * Gson target for a paged server response; only rows is read.
 */
package com.solvino.bean;

import java.util.ArrayList;

/**
 * 服务器返回的列表数据 {total, rows}
 */
public class JsonBean {

    private ArrayList<Rows> rows;

    public ArrayList<Rows> getRows() {
        return rows;
    }
}
