/*
 * Stand-in for SmartTable (com.bin.david.form), a library that no package registry serves. Written
 * from the app's calls; not the library's own code.
 */
package com.bin.david.form.core;

/**
 * Display options of a SmartTable. Both sequences are shown unless turned off.
 */
public class TableConfig {

    boolean showXSequence = true;
    boolean showYSequence = true;

    /**
     * The row of column letters (A, B, C...) above the column titles.
     */
    public void setShowXSequence(boolean show) {
        showXSequence = show;
    }

    /**
     * The column of row numbers (1, 2, 3...) left of the data.
     */
    public void setShowYSequence(boolean show) {
        showYSequence = show;
    }
}
