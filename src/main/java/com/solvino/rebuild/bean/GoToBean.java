/*
 * Describes one shortcut entry by an id, a display name and an int image, all fixed at
 * construction; the id has no getter.
 */
package com.solvino.rebuild.bean;

/**
 * 快捷入口
 */
public class GoToBean {

    private int id;
    private String name;
    private int image;

    public GoToBean(int id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
