/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), a library that no package registry
 * serves. Written from the app's calls; not the library's own code.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a list row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
