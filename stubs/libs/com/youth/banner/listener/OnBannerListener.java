/*
 * Stand-in for Banner 1.4.x (com.youth.banner), a library that no package registry serves in this
 * version. Written from the app's calls; not the library's own code.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
