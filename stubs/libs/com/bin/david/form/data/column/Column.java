/*
 * Stand-in for SmartTable (com.bin.david.form), a library that no package registry serves. Written
 * from the app's calls; not the library's own code.
 */
package com.bin.david.form.data.column;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A table column: either a data column that shows the bean field with the given name, or a
 * parent column whose title spans its child columns.
 */
public class Column<T> {

    private final String columnName;
    private final String fieldName;
    private final List<Column> children;
    private boolean autoMerge;

    public Column(String columnName, String fieldName) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.children = Collections.emptyList();
    }

    public Column(String columnName, Column... children) {
        this.columnName = columnName;
        this.fieldName = null;
        this.children = Arrays.asList(children);
    }

    /**
     * Whether neighbouring rows with the same value are shown as one cell.
     */
    public void setAutoMerge(boolean autoMerge) {
        this.autoMerge = autoMerge;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Column> getChildren() {
        return children;
    }

    public boolean isAutoMerge() {
        return autoMerge;
    }
}
