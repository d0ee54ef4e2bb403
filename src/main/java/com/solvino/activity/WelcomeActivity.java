/*
 * Runs the app's launch screen. It asks for phone-state, storage and fine-location permissions one
 * at a time. Once all three are held, it starts one location fix, stores the device ID in the
 * "user" preferences and picks a route. A first launch goes to FirstActivity; otherwise a
 * connectivity check either shows a blocking dialog through the handler or reads the saved
 * username and "save" flag and sends the user to LoginActivity or to a background login. That
 * login writes its result code into the state field and posts message 2, which the handler turns
 * into navigation to LoginActivity with a toast or to MainActivity.
 */
package com.solvino.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvino.R;
import com.solvino.application.ExitApplication;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.activity.LoginActivity;
import com.solvino.util.GetServeInfo;
import com.solvino.util.PhoneStateUtil;

import qiu.niorgai.StatusBarCompat;

public class WelcomeActivity extends Activity {
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * know which single permission was just answered.
     */
    private static final int PERMISSION_PHONE = 1;
    private static final int PERMISSION_EXTERNAL_STORAGE=2;//请求SDcard读写权限
    private static final int PERMISSION_LOCATION=3;//请求定位权限
    private TelephonyManager TelephonyMgr;
    private String szImei;
    /**
     * Result code of the background login, written on the worker thread before message 2 is sent
     * and read only when the handler processes that message; -1, 0, 3 and 4 lead back to
     * LoginActivity, any other value to the main screen.
     */
    private int state;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // When every permission is already granted, the whole launch flow is scheduled from this
        // call; otherwise it resumes from onRequestPermissionsResult.
        checkPermission();


        StatusBarCompat.translucentStatusBar(this);
        StatusBarCompat.translucentStatusBar(this, true);


        // Registers this activity with ExitApplication, whose exit() is what the network-warning
        // dialogs call when confirmed.
        ExitApplication.getInstance().addActivity(WelcomeActivity.this);

    }
    //授权-------------------------------
    private void checkPermission(){
        // Fetched before the checks because only the final branch uses it, to read the device ID.
        TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // 依次检查电话、存储、定位权限，缺少哪个就先申请哪个
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            Manifest.permission.READ_PHONE_STATE
                    },
                    PERMISSION_PHONE
            );
        } else if(ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_EXTERNAL_STORAGE);
        } else if(ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            //判断是否有定位权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_LOCATION);

        }else {
            // Reached only when all three permissions are held, so the location SDK and
            // getDeviceId run with the permissions they need; location starts whichever route is
            // taken next.
            location();
            // When SpUtils reports "first_open" as false the first-run screen is shown, and the
            // network check is skipped on that route.
            if (!SpUtils.getBoolean(WelcomeActivity.this,"first_open")) {
                toFirst();
            } else if (WelcomeActivity.checkNetworkState(WelcomeActivity.this,handler)) {
                //判断是否有网
                judgeLogin();
            }
            // Every route above posts its navigation to a Handler, so this device ID is committed
            // under "szImei" before any screen change happens.
            szImei = TelephonyMgr.getDeviceId();
            SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);
            SharedPreferences.Editor editor  = preferences.edit();
            editor.putString("szImei",szImei);
            editor.commit();

        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each grant re-runs checkPermission, so the chain advances one permission per dialog:
        // phone granted, storage missing, then code 2 is requested. A denial only shows a toast
        // and stops the chain, leaving the user on this screen.
        switch (requestCode) {
            case PERMISSION_PHONE:
                // grantResults is empty when the request is interrupted, so the length is checked
                // before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 再次检查后续权限
                    checkPermission();
                } else {
                    Toast.makeText(WelcomeActivity.this,"请手动打开手机权限",Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_EXTERNAL_STORAGE:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    checkPermission();
                }else {
                    Toast.makeText(WelcomeActivity.this,"请手动打开手机权限",Toast.LENGTH_SHORT).show();

                }
                break;
            case PERMISSION_LOCATION:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    checkPermission();
                }else {
                    Toast.makeText(WelcomeActivity.this,"请手动打开手机权限",Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    //-------------------------定位------------------------------

    private LocationClient mLocationClient;//定位服务客户端
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Configures a high-accuracy fix in bd09ll coordinates with address lookup on, so the
     * callback's getCity and getCityCode are filled; a scan span of 0 asks for a single fix rather
     * than periodic updates.
     */
    private void location() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener); // 注册消息监听者

        // 设置定位功能选项
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setScanSpan(0);
        option.setOpenGps(true); // 打开gps
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option); //设置定位参数
        mLocationClient.start();//启动定位SDK
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Copies the fix into MyApplicantion so other screens can read it; the same city name
            // is stored through both setCityName and setCityName2.
            double lat = bdLocation.getLatitude();
            double lon = bdLocation.getLongitude();
            bdLocation.getProvince();
            String city = bdLocation.getCity();
            String cityCode = bdLocation.getCityCode();

            MyApplicantion applicantion = (MyApplicantion) getApplication();
            applicantion.setLat(lat);//设置整个应用的全局维度
            applicantion.setLon(lon);//设置整个应用的全局经度
            applicantion.setCityId2(cityCode);//设置全局的中心城市的ID标识
            applicantion.setCityName(city);
            applicantion.setCityName2(city);
            applicantion.setSet(0);

            Log.e("--->", "onReceiveLocation: "+lat+"-"+lon );
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }
    //第一次开启app
    private void toFirst(){
        // The Handler is created on the main thread, so the runnable runs there after 1000 ms;
        // finish() keeps the welcome screen out of the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(WelcomeActivity.this,FirstActivity.class);
                startActivity(i);
                finish();
            }
        },1000);
    }
    /*
    * 检查网络是否连接
    * */
    public static boolean checkNetworkState(Context context, Handler handler) {
        if (PhoneStateUtil.hasInternet(context)) {
            return true;
        }
        //判断飞行模式是否打开
        if (PhoneStateUtil.isAirplaneModeOn(context)) {
            Message msg=new Message();
            msg.what=0;
            handler.sendMessage(msg);
        }else{
            Message msg=new Message();
            msg.what=1;
            handler.sendMessage(msg);
        }
        return false;
    }
    /**
     * Bound to the main looper because the field is initialised while the activity is built on the
     * UI thread. Codes 0 and 1 show dialogs whose button exits the app; 2 routes on the login
     * result; any other code is ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    new AlertDialog.Builder(WelcomeActivity.this)
                            .setTitle("警告")
                            .setMessage("请关闭手机”飞行模式“！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ExitApplication.getInstance().exit();
                                }
                            }).create().show();
                    break;
                case 1:
                    new AlertDialog.Builder(WelcomeActivity.this)
                            .setTitle("警告")
                            .setMessage("请检查网络是否打开！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ExitApplication.getInstance().exit();
                                }
                            }).create().show();
                    break;
                case 2:
                    //后台登陆，自动登陆成功则进行跳转
                    if (state==-1) {
                        Intent i1 = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(i1);
                        Toast.makeText(WelcomeActivity.this, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();//登录失败，跳转到登录页面
                        finish();
                    } else if (state==0) {
                        Intent i1 = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(i1);
                        Toast.makeText(WelcomeActivity.this, "用戶名或密码错误，请重新输入！", Toast.LENGTH_SHORT).show();//登录失败，跳转到登录页面
                        finish();
                    } else if (state==3) {
                        Intent i1 = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(i1);
                        Toast.makeText(WelcomeActivity.this, "您的账号被冻结，请联系管理员！", Toast.LENGTH_SHORT).show();//登录失败，跳转到登录页面
                        finish();
                    }else if (state==4) {
                        Intent i1 = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(i1);
                        Toast.makeText(WelcomeActivity.this, "您的账号被封，请联系管理员！", Toast.LENGTH_SHORT).show();//登录失败，跳转到登录页面
                        finish();
                    } else {
                        Intent i2 = new Intent(WelcomeActivity.this, com.solvino.rebuildthird.activity.MainActivity.class);
                        i2.putExtra("flag",2);
                        startActivity(i2);
                        finish();
                    }
                    break;
            }
        }
    };
    /**
     * After one second, an empty or missing username leads to LoginActivity; with a username, a
     * true "save" flag starts the automatic login, while false or missing leads to LoginActivity.
     */
    private void judgeLogin() {
        //拿到本地SharedPreferences，判断之前是否登陆过
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);

                String username = preferences.getString("username","");
                if("".equals(username)){
                    Intent i1 = new Intent(WelcomeActivity.this,LoginActivity.class);
                    startActivity(i1);
                    finish();
                }else {
                    SharedPreferences userPrefs = getSharedPreferences("user",MODE_PRIVATE);
                    boolean save = userPrefs.getBoolean("save",false);
                    if(save){
                        loginFromServer();
                    }else {
                        Intent i1 = new Intent(WelcomeActivity.this,LoginActivity.class);
                        startActivity(i1);
                        finish();
                    }
                }
            }
        },1000);

    }
    public void loginFromServer() {
        //在后台线程向服务器验证登录，结果交给handler处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server call runs off the main thread; its result reaches the UI through the
                // state field and message 2. The assignment happens before sendEmptyMessage on
                // this thread, so the handler sees the new value.
                GetServeInfo getServeInfo = new GetServeInfo(WelcomeActivity.this);
                state = getServeInfo.loginFromServer();
                handler.sendEmptyMessage(2);
            }
        }).start();

    }
}
