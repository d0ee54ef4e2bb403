package com.solvino.rebuildthird.fragment;

import com.solvino.R;

/**
 * Release tab. MainActivity only declares a field of this type; the release tab opens the release
 * popup instead, so the fragment shows nothing.
 */
public class ReleaseFragment extends BaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_release;
    }

    @Override
    protected void initView() {
    }
}
