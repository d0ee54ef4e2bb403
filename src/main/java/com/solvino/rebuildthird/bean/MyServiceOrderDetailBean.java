/*
 * Reuses the list's row type for a single order, so code reading list rows can read this one.
 */
package com.solvino.rebuildthird.bean;

/**
 * 烘干预约详情:rows 为单个对象,字段与 MyServiceOrderBean 的列表项相同
 */
public class MyServiceOrderDetailBean {

    private MyServiceOrderBean.Rows rows;

    public MyServiceOrderBean.Rows getRows() {
        return rows;
    }
}
