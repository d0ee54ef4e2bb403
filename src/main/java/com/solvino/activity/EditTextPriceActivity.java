/*
 * Shows the depot's price quotes in a swipe-menu list and lets the user edit, delete or add them.
 * getInfo loads rows for the depot id from the "user" preferences on a worker thread and appends
 * them to data; the main-thread handler then binds a new PriceAdapter. Editing and adding both
 * open PriceSaveActivity with request code 1, and a result code 1 from it reloads the list.
 * Deleting asks for confirmation, calls the delete endpoint and reloads on any non-error reply.
 * Because getInfo appends to data, every reload first swaps in an empty list.
 */
package com.solvino.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.PriceAdapter;
import com.solvino.application.ExitApplication;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import qiu.niorgai.StatusBarCompat;

/**
 * desc:我的报价
 */

public class EditTextPriceActivity extends Activity {
    private String TAG = "EditTextPriceActivity";
    private Context context;
    private SharedPreferences sp_user;
    private ProgressDialog progress;
    private Button btn_add;
    private PriceAdapter adapter;
    private SwipeMenuListView listview;
    /**
     * Rows shown by the adapter, one map per quote with keys keyid, grainid, grainname, graingrade
     * and price. It is filled from getInfo's worker thread and replaced before each reload.
     */
    private List<Map<String, Object>> data;
    private String graindepotid;
    /**
     * Position of the last swiped row, kept so the delete dialog's later confirm callback knows
     * which row to remove.
     */
    private int selectD;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext_price);
        init();
        initSetting();
        initListener();
        ExitApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }

    private void init() {
        context = this;
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Depot id used as the query key; it is an empty string when the preference is missing.
        graindepotid = sp_user.getString("id", "");
        progress = new ProgressDialog.Builder(this).create();
        btn_add = (Button) findViewById(R.id.btn_add);   //添加按钮
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        data = new ArrayList<>();
    }

    private void initSetting() {                                                      //获取服务器上的数据并设置横滑菜单
        getInfo();
        // Every row gets the same three 90dp items in the order edit, delete, close. That order
        // fixes the index values 0, 1 and 2 handled in initListener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem openItem = new SwipeMenuItem(context);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0x5C, 0xD5,
                        0x38)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("编辑");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(openItem);                        // add to menu

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x36, 0xA3,
                        0xEA)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(deleteItem);

                // The close item, index 2, has no case in the click listener, so tapping it only
                // closes the menu.
                SwipeMenuItem closeItem = new SwipeMenuItem(context);
                // set item background
                closeItem.setBackground(new ColorDrawable(Color.rgb(0xf1, 0x3A,
                        0x33)));
                // set item width
                closeItem.setWidth(dp2px(90));
                // set item title
                closeItem.setTitle("关闭");
                // set item title fontsize
                closeItem.setTitleSize(18);
                // set item title font color
                closeItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(closeItem);
            }
        };
        listview.setMenuCreator(creator);
    }

    private void initListener() {
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored before the switch because the delete confirmation runs after this method
                // has returned.
                selectD = position;
                switch (index) {
                    case 0:
                        Intent intent = new Intent(EditTextPriceActivity.this, PriceSaveActivity.class);//编辑
                        // All values are passed as strings. The price is the halved text built in
                        // getInfo, not the raw server value.
                        intent.putExtra("keyid", data.get(position).get("keyid").toString());
                        intent.putExtra("grainid", data.get(position).get("grainid").toString());
                        intent.putExtra("graingrade", data.get(position).get("graingrade").toString());
                        intent.putExtra("price", data.get(position).get("price").toString());
                        startActivityForResult(intent, 1);
                        break;
                    case 1://删除
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确认删除吗？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes by the row's keyid; the list reloads only once
                                        // the server replies.
                                        deleteGrain(data.get(selectD).get("keyid").toString());
                                        dialog.dismiss();
                                    }
                                });

                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        break;
                    default:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        btn_add.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Differs from the edit path only in sending empty strings for all four extras.
                // The shared request code 1 means a save reloads the list just as an edit does.
                Intent intent = new Intent(EditTextPriceActivity.this, PriceSaveActivity.class);//添加
                intent.putExtra("keyid", "");
                intent.putExtra("grainid", "");
                intent.putExtra("graingrade", "");
                intent.putExtra("price", "");
                startActivityForResult(intent, 1);
            }
        }));
    }

    /**
     * Converts dp to pixels using the screen density. For example, 90dp at density 2.0 gives
     * 180px, and the int cast drops any fraction.
     */
    private int dp2px(int dp) {          //像素转换方法
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Posts 1 to show the dialog, then queries prices for graindepotid. "timeout" posts 101.
     * "noMore" posts 102, which binds whatever data holds and shows a notice. Any other reply is
     * parsed with Gson into JsonBean, and any exception while parsing or mapping posts 101.
     */
    private void getInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 连接服务器，获取数据
                handler.sendEmptyMessage(1);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("graindepotid", graindepotid));
                GetServeInfo getData = new GetServeInfo(context);
                String result = getData.getDataFromServer("/grainplat/graindepot_findgraidepotprice", params);
                if (result.equals("timeout")) {
                    // 无连接
                    Log.d(TAG, "result:" + result);
                    handler.sendEmptyMessage(101);//提示连接超时
                } else if (result.equals("noMore")) {
                    // 没有数据
                    handler.sendEmptyMessage(102); //无数据
                } else {
                    // 正常解析
                    try {
                        Gson gson = new Gson();
                        JsonBean jsonBean = gson.fromJson(result, JsonBean.class);
                        List<Rows> rows = jsonBean.getRows();
                        for (Rows row : rows) {
                            Map map = new HashMap<String, Object>();
                            map.put("keyid", row.getKeyid());
                            map.put("grainid", row.getGrainid());
                            map.put("grainname", row.getGrainname());
                            map.put("graingrade", row.getGraingrade());
                            // The price is converted to a Double, halved and stored as text, so a
                            // price of 7 becomes 3.5 and is shown and passed on as "3.5".
                            map.put("price",String.valueOf(Double.valueOf(Double.valueOf(row.getPrice())/2)));
                            data.add(map);
                        }
                        // Posted only after every row is appended, so the adapter is bound to the
                        // complete list.
                        handler.sendEmptyMessage(2);//成功
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);//提示连接超时
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the single keyid as the "ids" parameter. Only "timeout" or "noMore" count as failure.
     * Any other reply posts 4 without its content being read, which dismisses the dialog and
     * reloads.
     */
    private void deleteGrain(final String keyid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 连接服务器，删除报价
                handler.sendEmptyMessage(1);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("ids", keyid));
                GetServeInfo getData = new GetServeInfo(context);
                String result = getData.getDataFromServer("/grainplat/graindepot_deleteGrainquotedPrice", params);
                if (result.equals("timeout") || result.equals("noMore")) {
                    Log.d(TAG, "result:" + result);
                    handler.sendEmptyMessage(101);//提示连接超时
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    private void bindAdapter() {            //加载数据源通知刷新
        // Builds a fresh adapter over the current list on every call, so the view shows the list
        // that data refers to at bind time.
        adapter = new PriceAdapter(data, EditTextPriceActivity.this.context);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 1 reloads; cancelling PriceSaveActivity leaves the list
        // as is. The fresh list must be in place before getInfo starts appending.
        if (requestCode == 1 && resultCode == 1) {
            this.data = new ArrayList<>();
            getInfo();

        }
    }

    /**
     * Created on the main thread, so worker results are applied to the dialog and the list there.
     * 1 shows the dialog, while 0, 2, 4, 101 and 102 each dismiss it, so every worker request
     * should end with one of these.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:               //关闭进度框
                    progress.dismiss();
                    break;
                case 1:
                    progress.show();
                    break;
                case 2:
                    progress.dismiss();
                    bindAdapter();
                    break;
                case 3:
                    data = new ArrayList<>();
                    break;
                case 4:
                    progress.dismiss();
                    // A fresh list before getInfo keeps the old rows, including the deleted one,
                    // from staying alongside the reloaded ones.
                    data = new ArrayList<>();
                    getInfo();
                    break;
                case 101:
                    progress.dismiss();
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    progress.dismiss();
                    // After a reload data is a fresh empty list, so binding here clears rows that
                    // are still on screen.
                    bindAdapter();
                    Toast.makeText(context, "暂无价格发布！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Closes the screen without setting a result.
     */
    public void history_back(View source) {
        finish();
    }
}
