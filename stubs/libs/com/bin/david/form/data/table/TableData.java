/*
 * Stand-in for SmartTable (com.bin.david.form), a library that no package registry serves. Written
 * from the app's calls; not the library's own code.
 */
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.Arrays;
import java.util.List;

/**
 * A table's title, its rows (one bean each) and its top-level columns.
 */
public class TableData<T> {

    private final String tableName;
    private final List<T> t;
    private final List<Column> columns;

    public TableData(String tableName, List<T> t, Column... columns) {
        this.tableName = tableName;
        this.t = t;
        this.columns = Arrays.asList(columns);
    }

    public String getTableName() {
        return tableName;
    }

    public List<T> getT() {
        return t;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
