/*
 * Supplies the fragment_message_third layout to BaseFragment and leaves initView empty, so no
 * further setup happens.
 */
package com.solvino.rebuildthird.fragment;

import com.solvino.R;

public class MessageFragment extends BaseFragment {
    @Override
    protected void initView() {

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_message_third;
    }
}
