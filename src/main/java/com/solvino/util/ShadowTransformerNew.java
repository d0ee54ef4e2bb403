/*
 * Adds nothing to ShadowTransformer: it registers on the pager through the parent constructor and
 * behaves the same.
 */
package com.solvino.util;

import android.support.v4.view.ViewPager;

/**
 * 高级用户日报卡片(CardHighAdapter)的翻页效果,与 ShadowTransformer 相同
 */
public class ShadowTransformerNew extends ShadowTransformer {

    public ShadowTransformerNew(ViewPager viewPager, CardViewListener adapter) {
        super(viewPager, adapter);
    }
}
