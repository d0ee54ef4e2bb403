/*
 * Shows one planting order fetched from the server and offers the actions that suit the viewer.
 * Each onResume rebinds the views, reads the order id, status and return page from the Intent,
 * requests the order detail and rewires the click listeners, so the screen reloads every time it
 * comes back to the foreground. The network callback fills the text and image views. It decides
 * whether the viewer published the order by comparing the inherited userId with the order's user
 * id, and copies order fields into the m-prefixed strings that later intents carry. Most actions
 * show the login dialog instead when userLevel is "-1". Leaving with page 2 reopens the order list
 * on page 1.
 */
package com.solvino.rebuild.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.base.BaseActivity;
import com.solvino.rebuild.bean.ret.OrderPlantingRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 委托订单界面
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {


    private ImageView ivAdd, iv1, iv2, iv3;
    private LinearLayout llBottom, llMine;
    private TextView tvPersonName, tvPhone, tvType, tvHyd, tvLevel;
    private TextView tvArea, tvStatus1, tvLocation, tvPrice, tvRequire, tvNumber1, tvNumber2, tvReleaseName, tv_report;
    private TextView tvStatus, tvMyConsign, tvMyContact, tvContactHe, tvUpdateOrder, tvOk;
    private TextView tvName, tvReleaseTime, tvEndTime;
    private ImageButton pullRebackBtn;
    private RatingBar rbStar;

    /**
     * Holds the first row of the latest response; the picture clicks and the edit action read it,
     * so those clicks depend on a response having been bound.
     */
    private OrderPlantingRet.Order order;
    /**
     * Set to true when the order's user id matches userId and to false otherwise; it keeps its
     * previous value when userId is empty.
     */
    private boolean isMine = true;
    /**
     * True when the order's iscontact field is non-empty. It picks both the label of tvStatus and
     * what tapping it does.
     */
    private boolean isAlready = false;
    /**
     * Start empty and are overwritten with the order's fields once a response is bound; the
     * intents built in onClick and the agreement dialog send these values.
     */
    private String mPersonName = "", mPersonId = "", mType = "", mArea = "", mPrice = "", mTime = "", mOther = "", mPriceType = "", mPrice1 = "", mPrice2 = "", mPrice3 = "", mPrice4 = "";
    /**
     * After getDataFromIntent, mStatus is only ever "1" or "2"; mContactId keeps the order's
     * iscontact value for opening the consign details.
     */
    private String orderId, mStatus = "1", mContactId = "";
    /**
     * A value of 2 makes both back paths relaunch the order list on page 1 before finishing; any
     * other value just finishes.
     */
    private int page = 1;
    private String mImage1 = "", mImage2 = "", mImage3 = "";

    /**
     * Assigned in initView, so it refers to the most recently created instance of this screen.
     */
    public static OrderDetailsActivity orderDetailsActivity;


    @Override
    public Resources getResources() {
        //禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // The preference is read on the first lookup, before setContentView inflates the layout,
        // so the layout gets the chosen scale. Only "1" enlarges text to 1.5 times; any other
        // value pins the scale to 1 so the system font size has no effect.
        if (isbig == null)
            isbig = getSharedPreferences("user", Context.MODE_PRIVATE).getString("isbig", "0");
        if ("1".equals(isbig))
            configuration.fontScale = (float) 1.5; //1 设置正常字体大小的倍数
        else
            configuration.fontScale = (float) 1;
        // The change is written into the Resources object that is returned, so layout inflation
        // and any other lookup through this activity see the pinned scale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Stays null until the first getResources call or initView reads the "isbig" preference from
     * the "user" file, defaulting to "0".
     */
    private String isbig;
    private SharedPreferences sp_user;

    @Override
    protected void initView() {
        // Rereads the same preference that getResources may already have loaded, so both hold the
        // stored value.
        sp_user = getSharedPreferences("user", Context.MODE_PRIVATE);
        isbig = sp_user.getString("isbig", "0");
        MyApplicantion myApplicantion = (MyApplicantion) getApplication();
        // Registers this screen through the application's static addActivity before publishing the
        // static reference.
        MyApplicantion.addActivity(this);
        orderDetailsActivity = this;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_order_details;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters here. Views must exist before the callback binds them and before
        // setEvent attaches listeners. The Intent must be read before the request, because the
        // request sends orderId and mStatus.
        findViews();
        getDataFromIntent();
        getDataFromServer();
        setEvent();
    }

    //从服务器端获取初始化数据
    private void getDataFromServer() {
Log.e("orderId-->", "getDataFromServer: "+orderId );
        // Retrofit on Android delivers this callback on the main thread, which is why it can touch
        // views directly; it may arrive after setEvent has already run.
        DBManager.getOrderDetail(sessionid, orderId, mStatus, new Callback<OrderPlantingRet>() {
            @Override
            public void onResponse(Call<OrderPlantingRet> call, Response<OrderPlantingRet> response) {
                // Any exception thrown while binding is caught here and only printed, leaving the
                // rest of the views as they were. Examples are a null body, an empty rows list
                // (get(0) throws) or a null field that is dereferenced.
                try {
                    List<OrderPlantingRet.Order> rows = response.body().getRows();
                    Log.e("---->>>>>", "onResponse: " + response.body().toString());
                    if (rows != null) {
                        // Only the first row is shown, even when the server returns several.
                        order = rows.get(0);
                        if (order != null) {
                            // Concatenating with an empty string turns any value, including null,
                            // into its string form before it is displayed.
                            tvName.setText("" + order.getOrdertitle());
                            // Status codes map as "0" draft, "1" published, "2" expired and "3"
                            // deleted; any other value leaves the previous text in place.
                            if ("0".equals(order.getOrderstatus()))
                                tvStatus1.setText("草稿");
                            else if ("1".equals(order.getOrderstatus()))
                                tvStatus1.setText("已发布");
                            else if ("2".equals(order.getOrderstatus()))
                                tvStatus1.setText("已失效");
                            else if ("3".equals(order.getOrderstatus()))
                                tvStatus1.setText("已删除");
                            //设置发布时间
                            tvReleaseTime.setText("" + order.getModitime());
                            //设置结束时间
                            tvEndTime.setText("" + order.getValidday());
                            //设置发布人姓名
                            tvPersonName.setText("" + order.getRealname());
                            //电话号码
                            tvPhone.setText("" + order.getTelphone());
                            //类型
                            tvType.setText("" + order.getTypeapp());
                            //面积
                            tvArea.setText(order.getOrdernumber() + "亩");
                            //耕种位置
                            tvLocation.setText("" + order.getAreaapp());
                            //期望价格
                            tvPrice.setText("" + order.getPriceapp());

                            // A null request shows as empty text rather than the word null, unlike
                            // the fields above.
                            if (order.getOrderrequest() != null)
                                tvRequire.setText("" + order.getOrderrequest());
                            else
                                tvRequire.setText("");

                            tvNumber1.setText("" + order.getCountnumb());
                            tvNumber2.setText("" + order.getFavouratenumb());
                            tvReleaseName.setText("" + order.getRealname());
                            //判断自己的订单
                            if (!"".equals(userId)) {
                                // For example, if userId is "42" and the order's user id is "42",
                                // the owner bar appears and the report link hides; if the order's
                                // id is "7", the contact bar and the report link show instead.
                                if (userId.equals(order.getUserid())) {
                                    //自己的委托
                                    llMine.setVisibility(View.VISIBLE);
                                    llBottom.setVisibility(View.GONE);
                                    tvReleaseName.setText("" + order.getRealname());
                                    isMine = true;
                                    tv_report.setVisibility(View.GONE);
                                } else {
                                    llMine.setVisibility(View.GONE);
                                    llBottom.setVisibility(View.VISIBLE);
                                    isMine = false;
                                    tv_report.setVisibility(View.VISIBLE);
                                }
                            }

                            // A picture is shown only when its name is non-empty, non-null and not
                            // the literal text "null". An argument of null to equals simply
                            // returns false, so the null check does not have to come first.
                            if (!("".equals(order.getGx_picturename1())) && (order.getGx_picturename1() != null) && (!"null".equals(order.getGx_picturename1()))) {
                                iv1.setVisibility(View.VISIBLE);
                                if (order.getGx_picturename1() != null) {
                                    Glide.with(context).load(order.getGx_picturename1().toString().trim()).into(iv1);
                                    iv1.setClickable(true);
                                }
                            } else {
                                // INVISIBLE keeps the slot's space in the layout. Clearing
                                // clickable matters because setEvent ran earlier and its
                                // setOnClickListener had made this view clickable.
                                iv1.setVisibility(View.INVISIBLE);
                                iv1.setClickable(false);
                            }

                            if (!("".equals(order.getGx_picturename2())) && (order.getGx_picturename2() != null) && (!"null".equals(order.getGx_picturename2()))) {
                                iv2.setVisibility(View.VISIBLE);
                                if (order.getGx_picturename2() != null) {
                                    Glide.with(context).load(order.getGx_picturename2().toString().trim()).into(iv2);
                                    iv2.setClickable(true);
                                }
                            } else {
                                iv2.setVisibility(View.INVISIBLE);
                                iv2.setClickable(false);
                            }
                            if (!("".equals(order.getGx_picturename3())) && (order.getGx_picturename3() != null) && (!"null".equals(order.getGx_picturename3()))) {
                                iv3.setVisibility(View.VISIBLE);
                                if (order.getGx_picturename3() != null) {
                                    Glide.with(context).load(order.getGx_picturename3().toString().trim()).into(iv3);
                                    iv3.setClickable(true);
                                }
                            } else {
                                iv3.setVisibility(View.INVISIBLE);
                                iv3.setClickable(false);
                            }
                            Log.e("------------->", "onResponse: " + order.getIscontact());
                            //判断是否已经委托
                            if ("".equals(order.getIscontact()) || order.getIscontact() == null) {
                                isAlready = false;
                            } else {
                                isAlready = true;
                                mContactId = order.getIscontact();
                            }

                            if (isAlready) {
                                tvStatus.setText("我的委托");
                            } else {
                                tvStatus.setText("接单");
                            }


                            // These copies feed the intents built later in onClick and in the
                            // agreement dialog.
                            mPersonName = order.getRealname();
                            mPersonId = order.getUserid();
                            mType = order.getTypeapp();
                            mArea = order.getOrdernumber();
                            mPrice = order.getPriceapp();
                            mTime = order.getValidday();
                            mOther = order.getOrderrequest();
                            mPriceType = order.getPricetype();
                            mPrice1 = order.getOrderprice1();
                            mPrice2 = order.getOrderprice2();
                            mPrice3 = order.getOrderprice3();
                            mPrice4 = order.getOrderpriceother();
                            mImage1 = order.getGx_picturename1();
                            mImage2 = order.getGx_picturename2();
                            mImage3 = order.getGx_picturename3();


                            //评价
                            tvLevel.setText(DataHandleUtil.handleNull(order.getAvgapprasise()));
                            // The rating falls back to 0 when the average cannot be parsed. For
                            // example, "4.5" fills four and a half stars, while non-numeric text
                            // leaves 0.
                            float i = 0;
                            try {
                                i = Float.valueOf(DataHandleUtil.handleNull(order.getAvgapprasise()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            rbStar.setRating(i);
                            tvHyd.setText(DataHandleUtil.handleNull(order.getActivenu()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<OrderPlantingRet> call, Throwable t) {
                // A failed request is only logged; the views keep whatever they showed before.
                Log.e("--->>", "onFailure: " + t.toString());
            }
        });
    }


    //获取从Intent获取传递过来的数据
    private void getDataFromIntent() {
        // The "id" extra becomes the order id sent to the server.
        orderId = getIntent().getStringExtra("id");
        // Any status other than "2", including a missing extra, is normalised to "1" on the next
        // lines, so the request sends only "1" or "2".
        mStatus = getIntent().getStringExtra("status");
        // Defaults to page 1 when the extra is absent.
        page = getIntent().getIntExtra("page", 1);
        if (!"2".equals(mStatus))
            mStatus = "1";
    }


    //设置事件
    private void setEvent() {
        // Every listener is this activity, and onClick dispatches on the view id. Repeating this
        // on each resume just sets the same listener again.
        tvUpdateOrder.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvMyConsign.setOnClickListener(this);
        tvStatus.setOnClickListener(this);
        tvMyContact.setOnClickListener(this);
        pullRebackBtn.setOnClickListener(this);
        tvContactHe.setOnClickListener(this);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        tv_report.setOnClickListener(this);
    }

    //设置初始化View
    private void findViews() {
        // Runs again on every resume, so the fields always point at the views of the current
        // content layout.
        tvUpdateOrder = (TextView) findViewById(R.id.tv_update_order);

        tvMyConsign = (TextView) findViewById(R.id.tv_my_consign);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llMine = (LinearLayout) findViewById(R.id.ll_mine);

        tvStatus1 = (TextView) findViewById(R.id.tv_status_1);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvMyContact = (TextView) findViewById(R.id.tv_my_contact);
        tvContactHe = (TextView) findViewById(R.id.tv_contact_he);
        pullRebackBtn = (ImageButton) findViewById(R.id.pull_reback_btn);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvReleaseTime = (TextView) findViewById(R.id.tv_release_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);

        tvPersonName = (TextView) findViewById(R.id.tv_person_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvRequire = (TextView) findViewById(R.id.tv_require);
        tvNumber1 = (TextView) findViewById(R.id.tv_number_1);
        tvNumber2 = (TextView) findViewById(R.id.tv_number_2);
        tvReleaseName = (TextView) findViewById(R.id.tv_release_name);
        tv_report = (TextView) findViewById(R.id.tv_report);

        iv1 = (ImageView) findViewById(R.id.iv_1);
        iv2 = (ImageView) findViewById(R.id.iv_2);
        iv3 = (ImageView) findViewById(R.id.iv_3);


        //评价
        tvLevel = (TextView) findViewById(R.id.tv_level);
        rbStar = (RatingBar) findViewById(R.id.rb_star);
        tvHyd = (TextView) findViewById(R.id.tv_hyd);
    }

    /**
     * The dialog is shown before Glide finishes loading the image asynchronously. Tapping the
     * image is the dismissal path the code adds.
     */
    private void showImageDialog(String url) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
        // show() returns the dialog, which the click listener below captures to dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        Glide.with(context).load(url).into(ivImage);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // These views are clickable only when the callback found a usable picture name, so the
            // name read here comes from the bound order.
            case R.id.iv_1:
                showImageDialog(order.getGx_picturename1().toString().trim());
                break;
            case R.id.iv_2:
                showImageDialog(order.getGx_picturename2().toString().trim());
                break;
            case R.id.iv_3:
                showImageDialog(order.getGx_picturename3().toString().trim());
                break;
            // This opens the release screen with page 1 and no order, whereas tv_update_order
            // sends page 2 together with the order.
            case R.id.iv_add:
                if ("-1".equals(userLevel)) {
                    showLoginDialog();
                } else {
                    intent = new Intent(context, OrderReleaseActivity.class);
                    intent.putExtra("page", 1);
                    startActivity(intent);
                }
                break;
            case R.id.pull_reback_btn:
                // This is the same exit logic as onKeyDown, so both ways of leaving behave alike.
                if (page == 2) {
                    intent = new Intent(context, PlantingOrdersActivity.class);
                    intent.putExtra("page", 1);
                    startActivity(intent);
                    PlantingOrdersActivity.plantingOrdersActivity.finish();
                }
                finish();
                break;
            //与他联系
            case R.id.tv_contact_he:
                if ("-1".equals(userLevel)) {
                    showLoginDialog();
                } else {
                    intent = new Intent(context, MessageBoardActivity.class);
                    intent.putExtra("page", 1);
                    intent.putExtra("name", mPersonName);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("id", mPersonId);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    finish();
                    PlantingOrdersActivity.plantingOrdersActivity.finish();
                }

                break;

            //我的委托
            case R.id.tv_my_consign:
                if ("-1".equals(userLevel)) {
                    showLoginDialog();
                } else {
                    // Opens the order list on page 2 and closes this screen and the previous list
                    // instance.
                    intent = new Intent(context, PlantingOrdersActivity.class);
                    intent.putExtra("page", 2);
                    startActivity(intent);
                    finish();
                    PlantingOrdersActivity.plantingOrdersActivity.finish();
                }

                break;

            //查看联系人--自己的
            case R.id.tv_my_contact:
                if ("-1".equals(userLevel)) {
                    showLoginDialog();
                } else {
                    // Passes the publisher id and the order id to TrackActivity.
                    intent = new Intent(context, TrackActivity.class);
                    intent.putExtra("id", mPersonId);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }

                break;

            case R.id.tv_report:
                if ("-1".equals(userLevel)) {
                    showLoginDialog();
                } else {
                    // Reports the publisher with the type "ORDERS", along with the name and id
                    // copied from the order.
                    intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("personId", mPersonId);
                    intent.putExtra("realname1", mPersonName);
                    intent.putExtra("type", "ORDERS");
                    startActivity(intent);
                }
                break;

            //接单按钮
            case R.id.tv_status:
                if ("-1".equals(userLevel)) {
                    showLoginDialog();
                } else {
                    // When the viewer has already taken the order, the saved contact id opens its
                    // consign details; otherwise the agreement must be accepted first.
                    if (isAlready) {
                        intent = new Intent(context, ConsignDetailsActivity.class);
                        intent.putExtra("id", mContactId);
                        startActivity(intent);
                    } else {
                        showAgressmentDialog();
                    }
                }
                break;
            //编辑订单
            case R.id.tv_update_order:
                if ("-1".equals(userLevel)) {
                    showLoginDialog();
                } else {
                    intent = new Intent(context, OrderReleaseActivity.class);
                    intent.putExtra("page", 2);
                    // Sends the whole order object. This putExtra call compiles only if the order
                    // type is Serializable or Parcelable.
                    intent.putExtra("order", order);
                    startActivity(intent);
                }

                break;
        }
    }


    //显示用户协议
    private void showAgressmentDialog() {
        // The dialog cannot be cancelled, so the user has to pick a button. Agreeing starts
        // GenerateConsignActivity with every copied order field, and this screen stays open
        // underneath.
        new AlertDialog.Builder(context)
                .setTitle("免责申明")
                .setMessage("“示例农服”仅作为一个促进供需及订单信息展示交流的平台（以下简称“平台”），用户应自行承担使用或提供信息的风险。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, GenerateConsignActivity.class);
                        intent.putExtra("name", mPersonName);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("personId", mPersonId);
                        intent.putExtra("type", mType);
                        intent.putExtra("area", mArea);
                        intent.putExtra("price", mPrice);
                        intent.putExtra("time", mTime);
                        intent.putExtra("other", mOther);
                        intent.putExtra("priceType", mPriceType);
                        intent.putExtra("price1", mPrice1);
                        intent.putExtra("price2", mPrice2);
                        intent.putExtra("price3", mPrice3);
                        intent.putExtra("price4", mPrice4);

                        intent.putExtra("image1", mImage1);
                        intent.putExtra("image2", mImage2);
                        intent.putExtra("image3", mImage3);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel adds no action; the button's default behaviour closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Only the back key is handled here; any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //结束Activity&从栈中移除该Activity
            if (page == 2) {
                Intent intent = new Intent(context, PlantingOrdersActivity.class);
                intent.putExtra("page", 1);
                startActivity(intent);
                PlantingOrdersActivity.plantingOrdersActivity.finish();
            }
            finish();
            // Returning true consumes the back key, so the default handling does not also run
            // after finish().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
