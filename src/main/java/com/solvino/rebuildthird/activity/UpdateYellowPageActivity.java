/*
 * Edits a company's directory entry, made of four text fields and five image groups, and saves it
 * in one update request. initView binds the views, fills the fields from intent extras and splits
 * the JSON "images" extra into five lists by numeric type, then builds the chooser dialog and one
 * grid adapter per list. Tapping an add button stores its group number in mType and opens a
 * camera-or-album chooser. Files picked there return through handle, and each is uploaded; the
 * returned path goes into the list chosen by mType, which is read only when the upload response
 * arrives. Saving checks the text fields, flattens the five lists into a JSON array of type/url
 * objects, sends it with the text, and on success updates stored user preferences, posts an event
 * and closes.
 */
package com.solvino.rebuildthird.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvino.R;
import com.solvino.rebuild.bean.ResultBean;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.adapter.ImageAdapter;
import com.solvino.rebuildthird.adapter.SelectAdapter;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean2;
import com.solvino.rebuildthird.bean.YellowPageDetailBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uses context, userid and sp_user from PhotoActivity, along with its toCamera and toMutiPhoto
 * pickers, whose results come back through handle.
 */
public class UpdateYellowPageActivity extends PhotoActivity {

    private ImageView ivBack;
    private TextView tvSave;

    private ImageView ivAdd1;
    private RecyclerView rvImage1;
    private ImageView ivAdd2;
    private RecyclerView rvImage2;

    private EditText etName;
    private EditText etAddress;
    private EditText etTelphone;
    private EditText etInfo;

    private ImageView ivAdd3;
    private RecyclerView rvImage3;
    private ImageView ivAdd4;
    private RecyclerView rvImage4;
    private ImageView ivAdd5;
    private RecyclerView rvImage5;

    private SelectAdapter mAdapter;
    private AlertDialog mDialog;
    private RecyclerView rvSelect;
    private List<String> mStringList = new ArrayList<>();

    /**
     * Each list holds the image URLs of one group, and its index 1 to 5 matches the "type" value
     * read from the intent and sent on save. The adapters are built on these same list objects, so
     * the code changes a list and then calls notifyDataSetChanged on its adapter to refresh that
     * grid.
     */
    private List<String> imageList1 = new ArrayList<>();
    private List<String> imageList2 = new ArrayList<>();
    private List<String> imageList3 = new ArrayList<>();
    private List<String> imageList4 = new ArrayList<>();
    private List<String> imageList5 = new ArrayList<>();
    private ImageAdapter imageAdapter1;
    private ImageAdapter imageAdapter2;
    private ImageAdapter imageAdapter3;
    private ImageAdapter imageAdapter4;
    private ImageAdapter imageAdapter5;

    /**
     * Group that the next uploaded image joins. Each add-button click sets it, and upload's
     * response callback reads it.
     */
    private int mType = 1;
    private int mPage;
    /**
     * Photo limit passed to the album picker: 1 for groups 1 to 3, 2 for groups 4 and 5.
     */
    int maxNum = 2;

    /**
     * Must run before getDataFromIntent and setRecyclerView, which use these view fields.
     */
    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSave = (TextView) findViewById(R.id.tv_save);

        ivAdd1 = (ImageView) findViewById(R.id.iv_add_1);
        rvImage1 = (RecyclerView) findViewById(R.id.rv_image_1);
        ivAdd2 = (ImageView) findViewById(R.id.iv_add_2);
        rvImage2 = (RecyclerView) findViewById(R.id.rv_image_2);

        etName = (EditText) findViewById(R.id.et_name);
        etAddress = (EditText) findViewById(R.id.et_address);
        etTelphone = (EditText) findViewById(R.id.et_phone);
        etInfo = (EditText) findViewById(R.id.et_info);

        ivAdd3 = (ImageView) findViewById(R.id.iv_add_3);
        rvImage3 = (RecyclerView) findViewById(R.id.rv_image_3);
        ivAdd4 = (ImageView) findViewById(R.id.iv_add_4);
        rvImage4 = (RecyclerView) findViewById(R.id.rv_image_4);
        ivAdd5 = (ImageView) findViewById(R.id.iv_add_5);
        rvImage5 = (RecyclerView) findViewById(R.id.rv_image_5);
    }

    /**
     * Picks the album limit for the group, refills the two chooser rows and shows the dialog. For
     * example, type 4 sets maxNum to 2, so the album picker allows two photos. The row click
     * listener is installed again on each call.
     */
    private void showSelectDialog(int type) {
        if (type == 1 || type == 2 || type == 3) {
            maxNum = 1;
        } else {
            maxNum = 2;
        }


        // Clearing first keeps the list at exactly two rows however often the dialog is opened.
        mStringList.clear();
        mStringList.add("用相机拍照");
        mStringList.add("从相册选择");
        mAdapter.notifyDataSetChanged();

        // Needs createDialog to have run already, since mDialog and mAdapter are created only
        // there.
        mDialog.show();

        mAdapter.setOnAttentionClickListener(new SelectAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position) {
                // Row 0 opens the camera and any other row opens the album with the current
                // maxNum.
                if (position == 0) {
                    toCamera();
                } else {
                    toMutiPhoto(maxNum, UpdateYellowPageActivity.this);
                }

                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void setEvent() {
        // Each add button stores its group number before opening the chooser, so the image
        // uploaded afterwards lands in that group.
        ivAdd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 1;
                showSelectDialog(1);
            }
        });
        ivAdd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 2;
                showSelectDialog(2);
            }
        });
        ivAdd3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 3;
                showSelectDialog(3);
            }
        });
        ivAdd4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 4;
                showSelectDialog(4);
            }
        });
        ivAdd5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 5;
                showSelectDialog(5);
            }
        });


        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_updatePriseInfo();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 修改黄页信息
     */
    private void user_updatePriseInfo() {
        // The fields are checked in the order name, address, phone, info. The first that is empty
        // after trimming shows its toast and stops the method, so no request is sent.
        String username = etName.getText().toString().trim();
        if (username.isEmpty()) {
            ToastUtil.toast(context, "请输入企业名称");
            return;
        }

        String address = etAddress.getText().toString().trim();
        if (address.isEmpty()) {
            ToastUtil.toast(context, "请输入企业地址");
            return;
        }

        String phone = etTelphone.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtil.toast(context, "请输入企业电话");
            return;
        }

        String info = etInfo.getText().toString().trim();
        if (info.isEmpty()) {
            ToastUtil.toast(context, "请输入企业简介");
            return;
        }

        // Builds one map per URL, group by group and in list order. For example, imageList1 = [a]
        // and imageList4 = [b, c] give three entries: type 1 url a, type 4 url b, type 4 url c.
        // When all lists are empty, Gson writes "[]".
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < imageList1.size(); i++) {
            Map<String, Object> bean = new HashMap<>();
            bean.put("type", 1);
            bean.put("url", imageList1.get(i));
            list.add(bean);
        }
        for (int i = 0; i < imageList2.size(); i++) {
            Map<String, Object> bean = new HashMap<>();
            bean.put("type", 2);
            bean.put("url", imageList2.get(i));
            list.add(bean);
        }
        for (int i = 0; i < imageList3.size(); i++) {
            Map<String, Object> bean = new HashMap<>();
            bean.put("type", 3);
            bean.put("url", imageList3.get(i));
            list.add(bean);
        }
        for (int i = 0; i < imageList4.size(); i++) {
            Map<String, Object> bean = new HashMap<>();
            bean.put("type", 4);
            bean.put("url", imageList4.get(i));
            list.add(bean);
        }
        for (int i = 0; i < imageList5.size(); i++) {
            Map<String, Object> bean = new HashMap<>();
            bean.put("type", 5);
            bean.put("url", imageList5.get(i));
            list.add(bean);
        }
        String jsonString = new Gson().toJson(list);

        // The request is subscribed on the IO scheduler and observed on the Android main thread,
        // so the toasts and finish in the callbacks run on the UI thread.
        ApiManager.getInstance().httpService().user_updatePriseInfo(userid, username, address, phone, info, jsonString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultBean2>() {
                    @Override
                    public void onCompleted() {
                        L.e("complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e.toString());
                        ToastUtil.toast(context, "修改失败");
                    }

                    @Override
                    public void onNext(ResultBean2 resultBean) {
                        // A null result ends the handler silently, with no toast.
                        if (resultBean == null) {
                            return;
                        }
                        L.e(resultBean.toString());


                        // Success is recognised only when the message equals "1". Any other value
                        // shows the failure toast and keeps the screen open. Transport errors
                        // reach onError, which logs them and shows the failure toast.
                        if ("1".equals(resultBean.getMessage())) {
                            ToastUtil.toast(context, "修改成功");
                            // Stores the saved company name as the user's realname (the login name
                            // stays) and sets the "enternumb" flag before the event is posted and the
                            // screen closes.
                            SharedPreferences.Editor editor = sp_user.edit();
                            editor.putString("enternumb", "1");
                            editor.putString("realname", username);
                            editor.commit();

                            // Event code 5 is posted on the default EventBus before finish, so its
                            // subscribers hear of the change as this screen closes.
                            EventBus.getDefault().post(MessageEvent.event(5, "更新企业主页"));
                            finish();
                        } else {
                            ToastUtil.toast(context, "修改失败");
                        }
                    }
                });
    }


    /**
     * Creates the dialog and the chooser adapter only when they are still null. The adapter wraps
     * mStringList, so showSelectDialog can refill the rows later without rebuilding anything.
     */
    private void createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_item_select, null);

        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .create();
        }

        rvSelect = (RecyclerView) view.findViewById(R.id.rv_select);
        if (mAdapter == null) {
            rvSelect.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new SelectAdapter(context, mStringList);
            rvSelect.setAdapter(mAdapter);
        }

    }

    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1), 0);

        findViews();


        getDataFromIntent();
        createDialog();
        setRecyclerView();
    }

    /**
     * 获取详情数据
     */
    private void getDataFromIntent() {
        // The "page" extra defaults to 0 when absent. The text extras pass through
        // DataHandleUtil.handleNull before being set on the fields.
        Intent intent = getIntent();
        mPage = intent.getIntExtra("page", 0);

        String username = getIntent().getStringExtra("name");
        String address = getIntent().getStringExtra("address");
        String bophone = getIntent().getStringExtra("phone");
        String remark = getIntent().getStringExtra("content");
        String imagesJson = getIntent().getStringExtra("images");

        etName.setText(DataHandleUtil.handleNull(username));
        etAddress.setText(DataHandleUtil.handleNull(address));
        etTelphone.setText(DataHandleUtil.handleNull(bophone));
        etInfo.setText(DataHandleUtil.handleNull(remark));

        // With no "images" extra, the five lists keep their current contents. Gson returns null
        // for an empty or "null" JSON string, and the method then stops before clearing anything.
        if (imagesJson != null) {
            Gson gson = new Gson();
            List<YellowPageDetailBean.ImageBean> list = gson.fromJson(imagesJson, new TypeToken<List<YellowPageDetailBean.ImageBean>>() {
            }.getType());
            if (list == null) {
                return;
            }

            // Clearing first means a second call replaces the lists rather than appending
            // duplicate URLs.
            imageList1.clear();
            imageList2.clear();
            imageList3.clear();
            imageList4.clear();
            imageList5.clear();
            for (int i = 0; i < list.size(); i++) {
                // The type is converted by handleNUllToInt. Any value outside 1 to 5, such as 7,
                // matches no case and its image is dropped.
                switch (DataHandleUtil.handleNUllToInt(list.get(i).getType())) {
                    case 1:
                        imageList1.add(list.get(i).getUrl());
                        break;
                    case 2:
                        imageList2.add(list.get(i).getUrl());
                        break;
                    case 3:
                        imageList3.add(list.get(i).getUrl());
                        break;
                    case 4:
                        imageList4.add(list.get(i).getUrl());
                        break;
                    case 5:
                        imageList5.add(list.get(i).getUrl());
                        break;
                }
            }
        }
    }

    private void setRecyclerView() {
        // Each group is a three-column grid whose adapter shares that group's list. A delete
        // callback removes the item at the tapped position and refreshes the whole grid.
        rvImage1.setLayoutManager(new GridLayoutManager(context, 3));
        imageAdapter1 = new ImageAdapter(context, imageList1, true);
        rvImage1.setAdapter(imageAdapter1);
        imageAdapter1.setOnAttentionClickListener(new ImageAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position) {
                // The position indexes the same list that the adapter displays, so removing from
                // it here is enough to change the grid.
                imageList1.remove(position);
                imageAdapter1.notifyDataSetChanged();
            }
        });

        rvImage2.setLayoutManager(new GridLayoutManager(context, 3));
        imageAdapter2 = new ImageAdapter(context, imageList2, true);
        rvImage2.setAdapter(imageAdapter2);
        imageAdapter2.setOnAttentionClickListener(new ImageAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position) {
                imageList2.remove(position);
                imageAdapter2.notifyDataSetChanged();
            }
        });

        rvImage3.setLayoutManager(new GridLayoutManager(context, 3));
        imageAdapter3 = new ImageAdapter(context, imageList3, true);
        rvImage3.setAdapter(imageAdapter3);
        imageAdapter3.setOnAttentionClickListener(new ImageAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position) {
                imageList3.remove(position);
                imageAdapter3.notifyDataSetChanged();
            }
        });

        rvImage4.setLayoutManager(new GridLayoutManager(context, 3));
        imageAdapter4 = new ImageAdapter(context, imageList4, true);
        rvImage4.setAdapter(imageAdapter4);
        imageAdapter4.setOnAttentionClickListener(new ImageAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position) {
                imageList4.remove(position);
                imageAdapter4.notifyDataSetChanged();
            }
        });

        rvImage5.setLayoutManager(new GridLayoutManager(context, 3));
        imageAdapter5 = new ImageAdapter(context, imageList5, true);
        rvImage5.setAdapter(imageAdapter5);
        imageAdapter5.setOnAttentionClickListener(new ImageAdapter.OnAttentionListener() {
            @Override
            public void onAttentionClick(int position) {
                imageList5.remove(position);
                imageAdapter5.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void handle(@NotNull List<String> imgList) {
        if (imgList != null) {
            for (int i = 0; i < imgList.size(); i++) {
                upload(imgList.get(i));
            }
        }
    }

    /**
     * Sends the file as a multipart part named "file" under its own name. On a response with a
     * body, the returned file path is stored in the group currently held by mType.
     */
    private void upload(String imageUrl) {
        File file = new File(imageUrl);
        if (file == null) {
            return;
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());

        DBManager.uploadImage(body, new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // error responses carry no body
                if (response.body() == null) {
                    return;
                }
                String fileUrl = response.body().getFilePath();
                // mType is read when the response arrives. A different add button tapped before
                // that point sends this image to the newer group.
                switch (mType) {
                    // Groups 1 to 3 are cleared before adding, so they hold at most one image and
                    // a new upload replaces the old one. Groups 4 and 5 append, so two album picks
                    // for group 4 add two entries.
                    case 1:
                        imageList1.clear();
                        imageList1.add(fileUrl);
                        imageAdapter1.notifyDataSetChanged();
                        break;
                    case 2:
                        imageList2.clear();
                        imageList2.add(fileUrl);
                        imageAdapter2.notifyDataSetChanged();
                        break;
                    case 3:
                        imageList3.clear();
                        imageList3.add(fileUrl);
                        imageAdapter3.notifyDataSetChanged();
                        break;
                    case 4:
                        imageList4.add(fileUrl);
                        imageAdapter4.notifyDataSetChanged();
                        break;
                    case 5:
                        imageList5.add(fileUrl);
                        imageAdapter5.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                // A failed upload is logged and shows a toast. All five lists stay as they were.
                L.e(t.toString());
                ToastUtil.toast(context, "图片上传失败");
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_update_yellow_page;
    }
}
