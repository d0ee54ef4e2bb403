/*
 * Lets a caller fetch cards by position, count them and read the base elevation.
 */
package com.solvino.util;

import android.support.v7.widget.CardView;

/**卡片控制器
 */
public interface CardViewListener {
    int MAX_ELEVATION_FACTOR = 8;
    float getBaseElevation();
    CardView getCardViewAt(int position);
    int getCount();
}
