/*
 * Base class for fragments. It inflates the layout a subclass names, loads the session values from
 * the "user" preferences, then hands control to the subclass through initView. It also offers
 * dialogs that write the user's choice both into a caller-supplied TextView and into public fields
 * that subclasses read: a city list built from an asset file, a login prompt, a
 * province/city/county picker, two two-level crop type pickers filled by DBManager callbacks, and
 * two fixed role lists. Each dialog shares selection fields such as mTypeStr1 and mTypeId1 across
 * its item handlers. The helpers use context and sp_user, so they work only after
 * onActivityCreated has run.
 */
package com.solvino.rebuild.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyLog;
import com.solvino.R;
import com.solvino.activity.CheckPhoneActivity;
import com.solvino.application.MyApplicantion;
import com.solvino.rebuild.adapter.AddressAdapter;
import com.solvino.rebuild.bean.TypeBean;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.util.AddressPickTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply the layout through getLayout and their setup through initView. They read the
 * picked values back from the public fields below.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Holds the host activity once onActivityCreated has run and is null before that. Every dialog
     * helper inflates or builds with it.
     */
    public Context context;
    public AlertDialog alertDialog;
    public String selectStr = "";
    /**
     * namestr and idstr are parallel arrays: index i in both describes the same city. selectCity
     * rebuilds them and its click handler reads them by the chosen index.
     */
    private String[] namestr;
    private String[] idstr;
    private SharedPreferences sp_user;

    /**
     * userId, sessionid and userLevel come from the "user" preferences in onActivityCreated and
     * stay "" if a key is missing. sessionid is passed to every DBManager request here.
     */
    public String userId = "";
    public String sessionid = "";
    /**
     * mTypeId1 and mTypeId2 hold the ids of the first- and second-level types picked in the type
     * dialogs. mTypeId1 also decides which second-level reply is allowed to fill the list.
     */
    public String mTypeId1 = "";
    public String mTypeId2 = "";
    /**
     * Holds the free text typed in a type dialog's input box when its confirm button is accepted.
     */
    public String mOtherName = "";
    /**
     * mCityId and mCountyId are written by showAddressDialog together with mProvinceId.
     */
    public String mCityId = "";
    public String mCountyId = "";
    public String userLevel = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself. Passing the container still lets the layout's root parameters apply.
        return inflater.inflate(getLayout(), container, false);
    }

    /**
     * Resource id of the layout that onCreateView inflates.
     */
    protected abstract int getLayout();

    /**
     * Runs at the end of onActivityCreated, after context and the user fields are set.
     */
    protected abstract void initView();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The same preferences object is reused later by selectCity to store the chosen city id.
        sp_user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        sessionid = sp_user.getString("sessionid", "");
        userId = sp_user.getString("userid", "");
        userLevel = sp_user.getString("userlevel", "");
        // Called last so the subclass already sees context, sessionid, userId and userLevel filled
        // in.
        initView();
    }

    //选择城市
    private String mTypeStr1 = "";
    /**
     * mTypeStr1 and mTypeStr2 hold the display names of the chosen first- and second-level types.
     * The confirm buttons join them into the text shown.
     */
    private String mTypeStr2 = "";
    /**
     * Index of the last city picked. It is kept across calls, so a reopened city dialog has the
     * previous choice checked. It starts at 0, so the first entry is checked the first time.
     */
    private int selectid = 0;

    /**
     * Builds the city list from the assets file on every call, then shows a single-choice dialog.
     * Picking an entry updates the text view, the stored city id and the application object.
     */
    public void selectCity(final TextView textView) {
        try {
            List<Map<String, String>> citylist = new ArrayList<>();
            // The asset is read as a JSON array whose objects carry areaName and areaId. Each
            // object becomes one name/id pair in file order.
            InputStream in = context.getResources().getAssets().open("cities.txt");
            String jsonstr = ConvertUtils.toString(in);
            JSONArray alljsonarray = JSON.parseArray(jsonstr);
            Map map = new HashMap();
            for (int i = 0; i < alljsonarray.size(); i++) {
                Map mapnames = new HashMap();
                JSONObject jsonObject = alljsonarray.getJSONObject(i);
                mapnames.put("name", jsonObject.getString("areaName"));//名字
                mapnames.put("id", jsonObject.getString("areaId"));//id
                citylist.add(mapnames);
            }
            // Both arrays are sized from the same list, so their indexes line up one to one.
            namestr = new String[citylist.size()];
            idstr = new String[citylist.size()];
            for (int i = 0; i < citylist.size(); i++) {
                namestr[i] = citylist.get(i).get("name");
                idstr[i] = citylist.get(i).get("id");
            }
        } catch (Exception e) {
            // If reading or parsing throws, the arrays keep whatever they held from an earlier
            // call. The dialog is still shown with those values.
            e.printStackTrace();
        }
        String cityid = sp_user.getString("cityid", "");
        new android.app.AlertDialog.Builder(context)
                .setTitle("请选择城市")
                .setIcon(R.mipmap.ic_dialog_info)
                .setSingleChoiceItems(namestr, selectid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored so the next call opens with this row checked.
                        selectid = which;
                        textView.setText(namestr[selectid]);
                        SharedPreferences.Editor editor = sp_user.edit();
                        editor.putString("cityid", idstr[selectid]);
                        // commit writes synchronously, so the new city id is in the preferences
                        // before the dialog closes.
                        editor.commit();
                        String cityId = idstr[selectid];

                        // The chosen name and id are also stored on the application object, and
                        // setSet(1) is called on it.
                        MyApplicantion app = (MyApplicantion) getActivity().getApplication();
                        app.setCityName(namestr[selectid]);
                        app.setCityId(cityId);
                        app.setSet(1);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 显示登录Dialog
     */
    public void showLoginDialog() {
        //登录或注册
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_generate_consign, null);
        // Not cancelable, so the back key and taps outside do not close it. Only the two buttons
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .show();
        TextView tv_content = view.findViewById(R.id.tv_content);
        final TextView tv_ok = view.findViewById(R.id.tv_ok);
        final TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_content.setText("您目前的身份是游客，无法继续本操作，注册后可以正常使用");
        tv_ok.setText("去注册");
        tv_cancel.setText("以后再说");
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the registration flow. The host activity is then finished, so going back
                // does not return to it.
                Intent intent = new Intent(context, CheckPhoneActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //获取地址
    public String mProvinceId = "";
    public String mPersonId = "";

    /**
     * Opens the three-level address picker. When the user picks an address, the text view gets the
     * three names joined and the three ids go into the public fields.
     */
    public void showAddressDialog(final TextView textView) {
        AddressPickTask task = new AddressPickTask(getActivity());
        // Both flags are false, so the province and county columns are shown as well as the city
        // column.
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                Log.d(VolleyLog.TAG, "数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // The three area names are joined with no separator. For example, names "P", "C"
                // and "Q" show as "PCQ".
                textView.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
                mProvinceId = province.getAreaId();
                mCityId = city.getAreaId();
                mCountyId = county.getAreaId();
            }
        });
        // The three names passed to execute are the province, city and county the picker starts
        // on.
        task.execute("江苏省", "南京市", "玄武区");
    }

    /**
     * Two-level crop type picker. The first list is loaded from the server. Clicking a first-level
     * row loads its second-level rows. Picking a normal second-level row closes the dialog, while
     * the trailing row with id "-1" asks for typed text that the confirm button accepts.
     */
    public void showTypeDialog(final TextView textView) {
        // These lists back the two adapters directly. Each change is followed by
        // notifyDataSetChanged to redraw.
        final List<TypeBean> lv1 = new ArrayList();
        final List<TypeBean> lv2 = new ArrayList();
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_address, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .show();
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        final LinearLayout ll_ok = view.findViewById(R.id.ll_ok);
        final EditText et_content = view.findViewById(R.id.et_content);
        final ListView lv_1 = view.findViewById(R.id.lv_1);
        final ListView lv_2 = view.findViewById(R.id.lv_2);
        final ListView lv_3 = view.findViewById(R.id.lv_3);
        // The second list stays hidden until a first-level row is clicked.
        lv_2.setVisibility(View.GONE);
        lv_3.setVisibility(View.GONE);
        final AddressAdapter lv1Adapter = new AddressAdapter(context, R.layout.item_lv_address, lv1);
        final AddressAdapter lv2Adapter = new AddressAdapter(context, R.layout.item_lv_address, lv2);
        lv_1.setAdapter(lv1Adapter);
        lv_2.setAdapter(lv2Adapter);
        try {
            // The second argument is "" here and "1" in showType2Dialog. These are the only ways
            // the two pickers' first-level requests differ.
            DBManager.getGrainName(sessionid, "", new Callback<SupplyAndDemandRet>() {
                @Override
                public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                    // A reply with no body leaves the first list empty.
                    if (response.body() == null) {
                        return;
                    }
                    List<SupplyAndDemandRet.SupplyAndDemand> data = response.body().getRows();
                    for (int i = 0; i < data.size(); i++) {
                        TypeBean typeBean = new TypeBean();
                        typeBean.setId(data.get(i).getAppgraintypeid());
                        String grainName = "";
                        // A null or empty type name becomes "". Any other name is trimmed before
                        // display.
                        if (data.get(i).getAppgraintypename() != null && !"".equals(data.get(i).getAppgraintypename())) {
                            grainName = data.get(i).getAppgraintypename().toString().trim();
                        }
                        typeBean.setName(grainName);
                        typeBean.setSelected(0);
                        lv1.add(typeBean);
                    }
                    lv1Adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {
                    Log.e("--->", "onFailure: " + t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Old second-level rows are dropped at once, so options for the previously clicked
                // crop never show while the new request is pending.
                lv2.clear();
                ll_ok.setVisibility(View.GONE);
                // This one first-level name closes the dialog straight away with only that name
                // shown. The rest of the handler still runs, so the fields below are set and a
                // second-level request may still be sent.
                if ("烘干".equals(lv1.get(position).getName())) {
                    mTypeStr1 = "烘干";
                    textView.setText(mTypeStr1);
                    dialog.dismiss();
                }
                String mCropId = "";
                // Keeps exactly one first-level row marked selected: the clicked one gets 1 and
                // all others 0.
                for (int i = 0; i < lv1.size(); i++) {
                    if (i == position) {
                        lv1.get(position).setSelected(1);
                        mCropId = lv1.get(position).getId();
                    } else {
                        lv1.get(i).setSelected(0);
                    }
                }
                lv1Adapter.notifyDataSetChanged();
                // A row with an empty id sends no second-level request.
                if (!"".equals(mCropId)) {
                    final String cropId = mCropId;
                    DBManager.getTypeName(sessionid, mCropId, "", new Callback<SupplyAndDemandRet>() {
                        @Override
                        public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                            // Only the answer for the crop chosen last fills the list, replacing
                            // whatever it held.
                            if (response.body() == null || !cropId.equals(mTypeId1)) {
                                return;
                            }
                            lv2.clear();
                            List<SupplyAndDemandRet.SupplyAndDemand> data = response.body().getRows();
                            for (int i = 0; i < data.size(); i++) {
                                TypeBean typeBean = new TypeBean();
                                typeBean.setId(data.get(i).getAppgrainid());
                                typeBean.setName(data.get(i).getAppgrainname());
                                typeBean.setSelected(0);
                                lv2.add(typeBean);
                            }
                            // Every loaded second-level list ends with this row. Its id "-1" is
                            // what the second-level handler checks to switch to typed input.
                            TypeBean typeBean = new TypeBean();
                            typeBean.setId("-1");
                            typeBean.setName("其他");
                            typeBean.setSelected(0);
                            lv2.add(typeBean);
                            lv2Adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {

                        }
                    });
                }
                // mTypeStr2 is reset so a second-level name from an earlier crop is never joined
                // to the new first-level name.
                mTypeStr1 = lv1.get(position).getName();
                mTypeStr2 = "";
                mTypeId1 = lv1.get(position).getId();
                // Redraws the now empty second list before the reply refills it.
                lv2Adapter.notifyDataSetChanged();
                lv_2.setVisibility(View.VISIBLE);
            }
        });
        lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the clicked second-level row. A normal row also finishes the dialog
                // from inside this loop.
                for (int i = 0; i < lv2.size(); i++) {
                    if (i == position) {
                        lv2.get(position).setSelected(1);
                        // The "-1" row only reveals the confirm area. mTypeStr2 and mTypeId2 are
                        // left unchanged.
                        if ("-1".equals(lv2.get(position).getId())) {
                            ll_ok.setVisibility(View.VISIBLE);
                        } else {
                            ll_ok.setVisibility(View.GONE);
                            mTypeStr2 = lv2.get(position).getName();
                            mTypeId2 = lv2.get(position).getId();
                            // For example, first level "A" and second level "B" show "AB".
                            textView.setText(mTypeStr1 + mTypeStr2);
                            dialog.dismiss();
                        }
                    } else {
                        lv2.get(i).setSelected(0);
                    }
                }
                lv2Adapter.notifyDataSetChanged();
                // The text box becomes visible after any second-level click, but a normal row has
                // already dismissed the dialog by this point.
                et_content.setVisibility(View.VISIBLE);
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et_content.getText().toString().trim();
                // Blank or whitespace-only input is refused with a toast, and the dialog stays
                // open.
                if (number.length() == 0) {
                    ToastUtil.toast(getActivity(), "请输入具体品种！");
                } else {
                    // This is reached only after the "-1" row, so mTypeStr2 is still the "" set by
                    // the first-level click. First level "A" with typed "X" shows "AX".
                    textView.setText(mTypeStr1 + mTypeStr2 + number);
                    mOtherName = number;
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Variant of showTypeDialog. The input box and confirm button are visible from the start and
     * the second list has no "-1" row. Clicking rows only records the choice, and the confirm
     * button closes the dialog once both levels are chosen.
     */
    public void showType2Dialog(final TextView textView) {
        // Cleared so the confirm check fails until the user picks in this dialog, even if an
        // earlier dialog set these fields.
        mTypeStr1 = "";
        mTypeStr2 = "";
        final List<TypeBean> lv1 = new ArrayList();
        final List<TypeBean> lv2 = new ArrayList();
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_address, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .show();
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        final LinearLayout ll_ok = view.findViewById(R.id.ll_ok);
        final EditText et_content = view.findViewById(R.id.et_content);
        final ListView lv_1 = view.findViewById(R.id.lv_1);
        final ListView lv_2 = view.findViewById(R.id.lv_2);
        final ListView lv_3 = view.findViewById(R.id.lv_3);
        lv_2.setVisibility(View.GONE);
        lv_3.setVisibility(View.GONE);
        // Typed text here is an optional addition rather than a replacement for a second-level
        // row.
        ll_ok.setVisibility(View.VISIBLE);
        et_content.setVisibility(View.VISIBLE);

        final AddressAdapter lv1Adapter = new AddressAdapter(context, R.layout.item_lv_address, lv1);
        final AddressAdapter lv2Adapter = new AddressAdapter(context, R.layout.item_lv_address, lv2);
        lv_1.setAdapter(lv1Adapter);
        lv_2.setAdapter(lv2Adapter);

        try {
            Log.e("----------...>>", "onResponse: ");

            // Sends "1" as the second argument, where showTypeDialog sends "".
            DBManager.getGrainName(sessionid, "1", new Callback<SupplyAndDemandRet>() {
                @Override
                public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                    if (response.body() == null) {
                        return;
                    }
                    List<SupplyAndDemandRet.SupplyAndDemand> data = response.body().getRows();
                    Log.e("----------...>>", "onResponse: " + response.body().toString());
                    for (int i = 0; i < data.size(); i++) {
                        TypeBean typeBean = new TypeBean();
                        typeBean.setId(data.get(i).getAppgraintypeid());
                        String grainName = "";
                        if (data.get(i).getAppgraintypename() != null && !"".equals(data.get(i).getAppgraintypename())) {
                            grainName = data.get(i).getAppgraintypename().toString().trim();
                        }
                        typeBean.setName(grainName);
                        typeBean.setSelected(0);
                        lv1.add(typeBean);
                    }
                    lv1Adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {
                    Log.e("--->", "onFailure: " + t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The second list is cleared at once, as in showTypeDialog.
                lv2.clear();
                String mCropId = "";
                for (int i = 0; i < lv1.size(); i++) {
                    if (i == position) {
                        lv1.get(position).setSelected(1);
                        mCropId = lv1.get(position).getId();
                    } else {
                        lv1.get(i).setSelected(0);
                    }
                }
                lv1Adapter.notifyDataSetChanged();
                if (!"".equals(mCropId)) {
                    final String cropId = mCropId;
                    // The final argument is "1" here, where showTypeDialog sends "".
                    DBManager.getTypeName(sessionid, mCropId, "1", new Callback<SupplyAndDemandRet>() {
                        @Override
                        public void onResponse(Call<SupplyAndDemandRet> call, Response<SupplyAndDemandRet> response) {
                            // Same rule as in showTypeDialog: a reply is used only if its crop id
                            // still equals mTypeId1, which the handler sets after sending the
                            // request.
                            if (response.body() == null || !cropId.equals(mTypeId1)) {
                                return;
                            }
                            lv2.clear();
                            List<SupplyAndDemandRet.SupplyAndDemand> data = response.body().getRows();
                            for (int i = 0; i < data.size(); i++) {
                                TypeBean typeBean = new TypeBean();
                                typeBean.setId(data.get(i).getAppgrainid());
                                typeBean.setName(data.get(i).getAppgrainname());
                                typeBean.setSelected(0);
                                lv2.add(typeBean);
                            }
                            // Unlike showTypeDialog, no trailing "-1" row is appended.
                            lv2Adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Call<SupplyAndDemandRet> call, Throwable t) {

                        }
                    });
                }
                mTypeStr1 = lv1.get(position).getName();
                mTypeStr2 = "";
                mTypeId1 = lv1.get(position).getId();
                lv2Adapter.notifyDataSetChanged();
                lv_2.setVisibility(View.VISIBLE);
            }
        });
        lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the clicked row's name and id and marks it selected. The dialog stays
                // open for the confirm button.
                for (int i = 0; i < lv2.size(); i++) {
                    if (i == position) {
                        lv2.get(position).setSelected(1);
                        mTypeStr2 = lv2.get(position).getName();
                        mTypeId2 = lv2.get(position).getId();
                    } else {
                        lv2.get(i).setSelected(0);
                    }
                }
                lv2Adapter.notifyDataSetChanged();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et_content.getText().toString().trim();
                // With nothing chosen, the first toast shows. With only a first level chosen, the
                // second toast shows. With both "A" and "B" chosen and an empty box, the text is
                // "AB" and mOtherName becomes "".
                if (mTypeStr1.length() == 0) {
                    ToastUtil.toast(context, "请选择品种！");
                } else if (mTypeStr2.length() == 0) {
                    ToastUtil.toast(context, "请选择二级品种！");
                } else {
                    textView.setText(mTypeStr1 + mTypeStr2 + number);
                    mOtherName = number;
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a fixed list of six roles. A click writes the name to the text view, stores the id in
     * mPersonId and closes the dialog. The given layout is shown only for one role.
     */
    public void showPersonDialog(final TextView textView, final RelativeLayout relativeLayout) {
        final List<TypeBean> lv1 = new ArrayList();
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_address, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .show();
        LinearLayout ll_ok = view.findViewById(R.id.ll_ok);
        ll_ok.setVisibility(View.GONE);
        final ListView lv_1 = view.findViewById(R.id.lv_1);
        final ListView lv_2 = view.findViewById(R.id.lv_2);
        final ListView lv_3 = view.findViewById(R.id.lv_3);
        lv_2.setVisibility(View.GONE);
        lv_3.setVisibility(View.GONE);
        final AddressAdapter lv1Adapter = new AddressAdapter(context, R.layout.item_lv_address, lv1);
        lv_1.setAdapter(lv1Adapter);
        // The list order and the ids are fixed here. The ids are not in list order, so each row's
        // own id must be used rather than its position.
        TypeBean typeBean1 = new TypeBean();
        typeBean1.setName("粮库");
        typeBean1.setId("6");
        typeBean1.setSelected(0);
        TypeBean typeBean2 = new TypeBean();
        typeBean2.setName("普通市民");
        typeBean2.setId("8");
        typeBean2.setSelected(0);
        TypeBean typeBean3 = new TypeBean();
        typeBean3.setName("普通农户");
        typeBean3.setId("9");
        typeBean3.setSelected(0);
        TypeBean typeBean4 = new TypeBean();
        typeBean4.setName("种粮大户");
        typeBean4.setId("7");
        typeBean4.setSelected(0);
        TypeBean typeBean5 = new TypeBean();
        typeBean5.setName("加工企业");
        typeBean5.setId("11");
        typeBean5.setSelected(0);
        TypeBean typeBean6 = new TypeBean();
        typeBean6.setName("其他企业");
        typeBean6.setId("12");
        typeBean6.setSelected(0);
        lv1.add(typeBean1);
        lv1.add(typeBean2);
        lv1.add(typeBean3);
        lv1.add(typeBean4);
        lv1.add(typeBean5);
        lv1.add(typeBean6);
        lv1Adapter.notifyDataSetChanged();

        lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPersonStr1 = lv1.get(position).getName();
                textView.setText(mPersonStr1);
                mPersonId = lv1.get(position).getId();
                // The extra layout is shown only for the entry named "粮库", whose id is "6". It is
                // hidden for every other role.
                if ("粮库".equals(mPersonStr1)) {
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Name of the last picked role. Both person dialogs share it.
     */
    private String mPersonStr1 = "";

    /**
     * Same six roles as showPersonDialog, with no extra layout to toggle.
     */
    public void showPersonDialog1(final TextView textView) {
        final List<TypeBean> lv1 = new ArrayList();
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_address, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .show();
        LinearLayout ll_ok = view.findViewById(R.id.ll_ok);
        ll_ok.setVisibility(View.GONE);
        final ListView lv_1 = view.findViewById(R.id.lv_1);
        final ListView lv_2 = view.findViewById(R.id.lv_2);
        final ListView lv_3 = view.findViewById(R.id.lv_3);
        lv_2.setVisibility(View.GONE);
        lv_3.setVisibility(View.GONE);
        final AddressAdapter adapter = new AddressAdapter(context, R.layout.item_lv_address, lv1);
        lv_1.setAdapter(adapter);
        TypeBean typeBean1 = new TypeBean();
        typeBean1.setName("粮库");
        typeBean1.setId("6");
        typeBean1.setSelected(0);
        TypeBean typeBean2 = new TypeBean();
        typeBean2.setName("普通市民");
        typeBean2.setId("8");
        typeBean2.setSelected(0);
        TypeBean typeBean3 = new TypeBean();
        typeBean3.setName("普通农户");
        typeBean3.setId("9");
        typeBean3.setSelected(0);
        TypeBean typeBean4 = new TypeBean();
        typeBean4.setName("种粮大户");
        typeBean4.setId("7");
        typeBean4.setSelected(0);
        TypeBean typeBean5 = new TypeBean();
        typeBean5.setName("加工企业");
        typeBean5.setId("11");
        typeBean5.setSelected(0);
        TypeBean typeBean6 = new TypeBean();
        typeBean6.setName("其他企业");
        typeBean6.setId("12");
        typeBean6.setSelected(0);
        lv1.add(typeBean1);
        lv1.add(typeBean2);
        lv1.add(typeBean3);
        lv1.add(typeBean4);
        lv1.add(typeBean5);
        lv1.add(typeBean6);
        adapter.notifyDataSetChanged();

        lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPersonStr1 = lv1.get(position).getName();
                textView.setText(mPersonStr1);
                // Only mPersonId carries the choice back to the subclass. The text view shows the
                // name.
                mPersonId = lv1.get(position).getId();

                dialog.dismiss();
            }
        });
    }

}
