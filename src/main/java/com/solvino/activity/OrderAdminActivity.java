/*
 * An empty Activity that holds only a log tag and its own context.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;

public class OrderAdminActivity extends Activity {

    private String TAG = "OrderAdminActivity";
    private Context context = this;

}
