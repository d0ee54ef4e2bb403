/*
 * Both id lists are null when never set, so callers check them before iterating or searching.
 */
package com.solvino.rebuildthird.bean;

import java.util.List;

/**
 * 首页菜单:rows 显示的菜单 id,rows2 隐藏的菜单 id
 */
public class MenuBean {

    private List<Integer> rows;
    private List<Integer> rows2;

    public List<Integer> getRows() {
        return rows;
    }

    public List<Integer> getRows2() {
        return rows2;
    }
}
