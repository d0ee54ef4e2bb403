/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), a library that no package registry
 * serves. Written from the app's calls; not the library's own code.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one list row's menu, in the order they were added.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
