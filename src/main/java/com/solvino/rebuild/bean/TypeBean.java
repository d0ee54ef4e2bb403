/*
 * One choice in a selection list: an id, a display name and a selected flag, all settable.
 */
package com.solvino.rebuild.bean;

/**
 * 选择列表的一项
 */
public class TypeBean {

    private String id;
    private String name;
    /**
     * Defaults to 0, so a new item starts unselected; only the value 1 counts as selected.
     */
    private int selected;   //1 选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
