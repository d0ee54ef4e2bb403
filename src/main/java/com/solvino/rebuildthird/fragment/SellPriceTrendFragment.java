/*
 * Supplies just a layout resource; the initView hook is empty and sets nothing up.
 */
package com.solvino.rebuildthird.fragment;

import com.solvino.R;

public class SellPriceTrendFragment extends BaseFragment {

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sell_price_trend;
    }
}
