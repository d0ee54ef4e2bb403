/*
 * Loads contact rows from the server on a worker thread and shows them in a list. The thread posts
 * what codes to handler, which runs on the main thread: 1 shows the progress box before the
 * request, 0 dismisses it afterwards, 2 installs the adapter once data is complete, and 101 shows
 * the error toast. A row is kept when its dwmc equals one fixed unit name or its cityid equals the
 * cityids extra. A comma-separated lhdh becomes several list entries.
 */
package com.solvino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.adapter.PhoneAdapter;
import com.solvino.custom.ProgressDialog;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class PhoneActivity extends Activity {

    private String TAG = "PhoneActivity";

    private SharedPreferences sp_user;

    private TextView tv_title;
    private ListView lv_phone;
    private List<Map<String, Object>> data;
    private ProgressDialog progress;//进度框

    private Context context = this;

    /**
     * Read from the intent's cityids extra and compared with each row's cityid as a plain string.
     */
    private String cityids;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        init();
        initSetting();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_status_bar));
    }


    private void init() {

        sp_user = getSharedPreferences("user", MODE_PRIVATE);

        progress = new ProgressDialog.Builder(context).create();

        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_phone = (ListView) findViewById(R.id.lv_phone);

        cityids = getIntent().getStringExtra("cityids");
    }

    private void initSetting() {
        tv_title.setText("联系我们");
        getServerInfo();
    }

    private void getServerInfo() {
        // The network call stays off the main thread, and every UI change goes through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                handler.sendEmptyMessage(1);

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                GetServeInfo getServeInfo = new GetServeInfo(context);
                String result = getServeInfo.getDataFromServerNoLogin(
                        "/grainplat/appointment_findadvicetel", params);

                Log.d(TAG, "result:" + result);

                // Sent before the result is checked, so the progress box closes on success and
                // failure alike.
                handler.sendEmptyMessage(0);

                // Either of these two marker strings counts as a failure and leads to the toast
                // instead of parsing.
                if (result.equals("timeout") || result.equals("noMore")) {
                    Log.d(TAG, "result:" + result);
                    handler.sendEmptyMessage(101);
                } else {
                    try {
                        Map<String, Object> map;
                        // A new list is built on each load. The adapter reads it only after
                        // message 2 is sent, by which point the list is complete.
                        data = new ArrayList<>();
                        //解析json数据包
                        JSONObject resultJson = new JSONObject(result);

                        JSONArray jsonArray = resultJson.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            map = new HashMap<>();
                            // The row is read again by index for each field, and it passes when
                            // either test holds.
                            if (jsonArray.getJSONObject(i)
                                    .getString("dwmc")
                                    .equals("江苏省粮食局")
                                    || jsonArray.getJSONObject(i)
                                    .getString("cityid")
                                    .equals(cityids)) {
                                // Example: lhdh "A,B" with dwmc "X" gives two entries, X1 with tel
                                // A and X2 with tel B, both carrying the same telphone. A value
                                // without a comma gives one entry named X that holds the whole
                                // lhdh.
                                String[] numbers =
                                        jsonArray.getJSONObject(i).getString("lhdh").split(",");
                                if (numbers.length > 1) {
                                    for (int j = 0; j < numbers.length; j++) {
                                        map = new HashMap<String, Object>();
                                        String dwmc = DataUtil.dealNull(
                                                jsonArray.getJSONObject(i).getString("dwmc"));
                                        map.put("name", dwmc + (j + 1));
                                        map.put("tel", DataUtil.dealNull(numbers[j]));
                                        map.put("mob", DataUtil.dealNull(
                                                jsonArray.getJSONObject(i).getString("telphone")));
                                        data.add(map);
                                    }
                                } else {
                                    map.put("name", DataUtil.dealNull(
                                            jsonArray.getJSONObject(i).getString("dwmc")));
                                    map.put("tel", DataUtil.dealNull(
                                            jsonArray.getJSONObject(i).getString("lhdh")));
                                    map.put("mob", DataUtil.dealNull(
                                            jsonArray.getJSONObject(i).getString("telphone")));
                                    data.add(map);
                                }
                            }
                        }
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        // Any parse error, such as a missing key, also ends in message 101, and no
                        // adapter is set.
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);
                    }
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and handleMessage can touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    progress.dismiss();
                    break;
                case 1:
                    progress.show();
                    break;
                case 2:
                    lv_phone.setAdapter(new PhoneAdapter(data, context));
                    break;
                case 101:
                    Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void history_back(View v) {
        finish();
    }
}
