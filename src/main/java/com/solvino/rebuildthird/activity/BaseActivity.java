/*
 * Loads the logged-in user's id and a large-font flag from the "user" preferences, and makes every
 * resource lookup use its own font scale instead of the system one. Subclasses supply the layout
 * id and the two setup hooks.
 */
package com.solvino.rebuildthird.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Subclasses get a fixed start order: the stored user values are loaded, the layout is set, then
 * initView runs, then setEvent.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Context context;
    public SharedPreferences sp_user;
    public String userid;
    public String isbig;

    /**
     * Starting isbig at "0" gives getResources a non-null value if it runs before onCreate has
     * read the preferences, so the equals call in getResources never meets null.
     */
    public BaseActivity() {
        context = this;
        userid = "";
        isbig = "0";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        userid = sp_user.getString("userid", "");
        // Read before setContentView, so getResources scales the inflated layout.
        isbig = sp_user.getString("isbig", "0");
        setContentView(getLayout());
        initView();
        setEvent();
    }

    @Override
    public Resources getResources() { // 禁止app字体大小跟随系统字体大小调节
        Resources res = super.getResources();
        // The Configuration is taken from res itself and changed in place, so each call sets the
        // scale again from the current isbig. For example, "1" gives text 1.5 times larger and any
        // other value gives 1.0.
        final Configuration config = res.getConfiguration();
        if (isbig.equals("1")) {
            config.fontScale = (float) 1.5; // 1.5表示1.5倍字体
        } else {
            config.fontScale = 1.0f;
        }

        // A failed update is only printed, and res is still returned.
        try {
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void setEvent();
}
