/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), a library that no package
 * registry serves in this version. Written from the app's calls; not the library's own code.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * The layout that a refresh or load-more listener is called for. The app uses it only as a
 * parameter type, so it declares nothing.
 */
public interface RefreshLayout {
}
