/*
 * Inflates the layout a subclass supplies, then, once the host activity exists, loads the saved
 * user id and session id from the "user" preferences before calling the subclass's initView, so
 * that setup can rely on those fields.
 */
package com.solvino.rebuildthird.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    public Context context;
    public SharedPreferences sp_user;
    public String userid;
    public String sessionid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false here leaves attaching the view to the fragment manager.
        return inflater.inflate(getLayout(), container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context=getActivity();
        // Runs after context is set, because reading preferences needs it, and before initView, so
        // subclasses see the loaded userid and sessionid.
        getBaseInfo();
        initView();
    }
    private void getBaseInfo() {
        sp_user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing key yields an empty string, never null.
        userid = sp_user.getString("userid", "");
        sessionid = sp_user.getString("sessionid", "");
    }
    protected abstract void initView();
    protected abstract int getLayout();
}
