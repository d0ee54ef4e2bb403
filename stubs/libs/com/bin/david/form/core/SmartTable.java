/*
 * Stand-in for SmartTable (com.bin.david.form), a library that no package registry serves. Written
 * from the app's calls; not the library's own code.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a TableData as a grid of TextViews: the title across the whole table, the column titles
 * (a parent column's title spans its children), then one row per bean, each cell holding the
 * bean's field named by the column, read by reflection (empty for null). Cells of an auto-merge
 * column that repeat the value above them are joined into one. A wide table scrolls sideways.
 */
public class SmartTable<T> extends HorizontalScrollView {

    /**
     * This class reads only showXSequence and showYSequence from the config; the library's
     * TableConfig also carries text styles and other display settings that change how its table is
     * drawn.
     */
    private final TableConfig config = new TableConfig();
    private final GridLayout grid;

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridLayout(context);
        // The grid sits in a HorizontalScrollView, so only sideways scrolling comes from this
        // view. The library's SmartTable draws its own table and scrolls it in both directions.
        addView(grid, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TableConfig getConfig() {
        return config;
    }

    /**
     * The library zooms the table with two fingers; the stand-in does not zoom.
     */
    public void setZoom(boolean zoom) {
    }

    public void setTableData(TableData<T> tableData) {
        grid.removeAllViews();
        List<Column> leaves = new ArrayList<>();
        int headerRows = 0;
        for (Column column : tableData.getColumns()) {
            collectLeaves(column, leaves);
            headerRows = Math.max(headerRows, depth(column));
        }
        int firstColumn = config.showYSequence ? 1 : 0;
        int row = 0;

        addCell(tableData.getTableName(), row, 1, 0, firstColumn + leaves.size(), true);
        row++;
        if (config.showXSequence) {
            if (firstColumn > 0) {
                addCell("", row, 1, 0, 1, true);
            }
            for (int i = 0; i < leaves.size(); i++) {
                addCell(letters(i), row, 1, firstColumn + i, 1, true);
            }
            row++;
        }
        if (firstColumn > 0 && headerRows > 0) {
            addCell("", row, headerRows, 0, 1, true);
        }
        int column = firstColumn;
        for (Column top : tableData.getColumns()) {
            column += addHeader(top, row, 0, headerRows, column);
        }
        row += headerRows;

        List<T> beans = tableData.getT() == null ? new ArrayList<T>() : tableData.getT();
        for (int i = 0; i < beans.size(); i++) {
            if (firstColumn > 0) {
                addCell(String.valueOf(i + 1), row + i, 1, 0, 1, true);
            }
        }
        for (int j = 0; j < leaves.size(); j++) {
            Column leaf = leaves.get(j);
            int i = 0;
            while (i < beans.size()) {
                String value = valueOf(beans.get(i), leaf.getFieldName());
                int span = 1;
                while (leaf.isAutoMerge() && i + span < beans.size()
                        && value.equals(valueOf(beans.get(i + span), leaf.getFieldName()))) {
                    span++;
                }
                addCell(value, row + i, span, firstColumn + j, 1, false);
                i += span;
            }
        }
    }

    /**
     * Adds the title cell of a column (and of its children below it) and returns how many grid
     * columns it spans.
     */
    private int addHeader(Column<?> column, int row, int level, int headerRows, int gridColumn) {
        List<Column> children = column.getChildren();
        if (children.isEmpty()) {
            addCell(column.getColumnName(), row + level, headerRows - level, gridColumn, 1, true);
            return 1;
        }
        int width = 0;
        for (Column child : children) {
            width += addHeader(child, row, level + 1, headerRows, gridColumn + width);
        }
        addCell(column.getColumnName(), row + level, 1, gridColumn, width, true);
        return width;
    }

    private static void collectLeaves(Column<?> column, List<Column> leaves) {
        List<Column> children = column.getChildren();
        if (children.isEmpty()) {
            leaves.add(column);
        }
        for (Column child : children) {
            collectLeaves(child, leaves);
        }
    }

    private static int depth(Column<?> column) {
        int deepest = 0;
        for (Column child : column.getChildren()) {
            deepest = Math.max(deepest, depth(child));
        }
        return deepest + 1;
    }

    private static String letters(int index) {
        String name = "";
        for (int n = index + 1; n > 0; n = (n - 1) / 26) {
            name = (char) ('A' + (n - 1) % 26) + name;
        }
        return name;
    }

    private static String valueOf(Object bean, String fieldName) {
        if (bean == null || fieldName == null) {
            return "";
        }
        for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(bean);
                return value == null ? "" : String.valueOf(value);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return "";
            }
        }
        return "";
    }

    private void addCell(String text, int row, int rowSpan, int column, int columnSpan, boolean heading) {
        TextView cell = new TextView(getContext());
        int pad = dp(6);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        cell.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        if (heading) {
            cell.setTypeface(Typeface.DEFAULT_BOLD);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(heading ? Color.rgb(0xF0, 0xF0, 0xF0) : Color.WHITE);
        background.setStroke(1, Color.rgb(0xCC, 0xCC, 0xCC));
        cell.setBackground(background);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(row, rowSpan, GridLayout.FILL),
                GridLayout.spec(column, columnSpan, GridLayout.FILL));
        grid.addView(cell, params);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
