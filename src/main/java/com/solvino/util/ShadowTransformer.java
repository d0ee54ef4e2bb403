/*
 * Changes card size and shadow depth in a ViewPager of CardViews as the pager scrolls. The
 * constructor registers the instance as the pager's page-change listener. onPageScrolled gives the
 * left card weight 1 - offset and the right card weight offset, and setCard turns a weight into
 * elevation, plus scale when scaling is enabled. transformPage and the other listener methods are
 * empty, so cards change only through onPageScrolled and enableScaling.
 */
package com.solvino.util;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * 卡片翻页效果:当前卡片放大并抬高阴影,滑动时在相邻两张卡片之间过渡
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    /**
     * 当前卡片放大的比例
     */
    private static final float SCALE = 0.1f;

    private ViewPager mViewPager;
    private CardViewListener mAdapter;
    /**
     * Starts as false, so until enableScaling(true) is called only elevation changes.
     */
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardViewListener adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 是否放大当前卡片
     */
    public void enableScaling(boolean enable) {
        mScalingEnabled = enable;
        if (enable) {
            // Enabling immediately enlarges only the current card. The other cards are updated as
            // scrolling reaches them.
            setCard(mViewPager.getCurrentItem(), 1);
        } else {
            // Disabling resets every card's scale to 1 but leaves its elevation as it is.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                CardView cardView = mAdapter.getCardViewAt(i);
                if (cardView != null) {
                    cardView.setScaleX(1);
                    cardView.setScaleY(1);
                }
            }
        }
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //position 为左侧卡片,positionOffset 为向右一张滑过的比例
        setCard(position - 1, 0);
        // Halfway between cards 2 and 3, an offset of 0.5 gives both weight 0.5, while card 1
        // returns to its base state.
        setCard(position, 1 - positionOffset);
        setCard(position + 1, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * @param weight 0-1,1 为完全处于当前位置
     */
    private void setCard(int position, float weight) {
        // Neighbours outside the list, such as -1 on the first page or count on the last, are
        // ignored. The adapter may return null for cards not yet created.
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        CardView cardView = mAdapter.getCardViewAt(position);
        if (cardView == null) {
            return;
        }
        if (mScalingEnabled) {
            // Scale runs from 1.0 at weight 0 to 1.1 at weight 1, and is 1.05 at weight 0.5.
            float scale = 1 + SCALE * weight;
            cardView.setScaleX(scale);
            cardView.setScaleY(scale);
        }
        float base = mAdapter.getBaseElevation();
        // Elevation runs from base at weight 0 to base × MAX_ELEVATION_FACTOR at weight 1. With
        // base 2 and a factor of 3, weight 0.5 gives 2 + 2 × 2 × 0.5 = 4.
        cardView.setCardElevation(base + base * (CardViewListener.MAX_ELEVATION_FACTOR - 1) * weight);
    }
}
