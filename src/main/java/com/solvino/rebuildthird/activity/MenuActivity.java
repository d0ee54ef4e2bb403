/*
 * Lets the user browse and rearrange which home menu entries are shown, then saves the chosen
 * order to the server. The launching intent supplies six parallel lists: names, images and server
 * ids for shown entries, and the same three for hidden ones. These are copied into static fields.
 * setGridViewDate turns them into two grids. The edit/save button toggles isShow: while false,
 * tapping a tile opens its screen; while true, tapping moves the tile between the shown and hidden
 * lists. Switching back to false sends the shown ids through updateMenus. On success it notifies
 * listeners through EventBus and closes.
 */
package com.solvino.rebuildthird.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.ElectronicMapActivity;
import com.solvino.activity.MessageActivity;
import com.solvino.activity.PriceCalculateActivity;
import com.solvino.rebuild.activity.MyQuestionActivity;
import com.solvino.rebuild.activity.PlantingOrdersActivity;
import com.solvino.rebuild.activity.SupplyAndDemandActivity;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.adapter.SelectedMenuAdapter;
import com.solvino.rebuildthird.adapter.UnselectedMenuAdapter;
import com.solvino.rebuildthird.bean.MessageEvent;
import com.solvino.rebuildthird.bean.ResultBean;
import com.solvino.rebuildthird.dbmanager.ApiManager;
import com.solvino.rebuildthird.util.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MenuActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private NoScrollGridView selectedGridview;
    private SelectedMenuAdapter selectedMenuAdapter;
    private TextView tvEditSave;
    /**
     * The three show* lists are parallel: position i in each describes the same menu entry. Every
     * move must update all three together.
     */
    static List<String> showMenus = new ArrayList<>();//显示的菜单
    static List<Integer> showMenusIndex = new ArrayList<>();
    static List<Integer> showMenuImages = new ArrayList<>();
    /**
     * The three noShow* lists mirror the show* lists for entries that are currently hidden.
     */
    static List<String> noShowMenus = new ArrayList<>();//不显示的菜单
    static List<Integer> noShowMenusIndex = new ArrayList<>();//不显示的菜单
    static List<Integer> noShowMenuImages = new ArrayList<>();
    private NoScrollGridView unselectedGridview;
    private UnselectedMenuAdapter unselectedMenuAdapter;
    //已经添加或删除的数据列表
    private List<Map<String, Object>> selectedData = new ArrayList<>();
    private List<Map<String, Object>> unselectedData = new ArrayList<>();

    //编辑或保存状态，false为编辑
    private boolean isShow = false;

    /**
     * Replaces the static lists with the intent's ArrayLists. The caller must put all six extras
     * under these keys with matching lengths, because later code indexes them in step.
     */
    public void getDataFromIntent() {
        showMenus = getIntent().getStringArrayListExtra("showMenus");
        noShowMenus = getIntent().getStringArrayListExtra("noShowMenus");
        showMenusIndex = getIntent().getIntegerArrayListExtra("showMenusIndex");
        noShowMenusIndex = getIntent().getIntegerArrayListExtra("noShowMenusIndex");
        showMenuImages = getIntent().getIntegerArrayListExtra("showMenuImages");
        noShowMenuImages = getIntent().getIntegerArrayListExtra("noShowMenuImages");
    }

    @Override
    protected void setEvent() {
        tvEditSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * Order matters: the intent data must be loaded, and the views found, before setGridView
     * builds adapters. setGridViewDate then fills them.
     */
    @Override
    protected void initView() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_green1), 0);
        getDataFromIntent();
        findViews();
        setGridView();
        setGridViewDate();
    }

    /**
     * Rebuilds both adapter lists from the static lists and passes the current isShow. Every move
     * and every mode switch calls this to redraw both grids.
     */
    private void setGridViewDate() {//现在显示的和不显示的数据
        selectedData = new ArrayList<>();
        unselectedData = new ArrayList<>();

        for (int i = 0; i < showMenus.size(); i++) {
            // Entries labelled "其他" are left out of the shown grid, so this grid can hold fewer
            // tiles than showMenus has entries.
            if (!"其他".equals(showMenus.get(i))) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("text", showMenus.get(i));
                map.put("image", showMenuImages.get(i));
                selectedData.add(map);
            }
        }
        selectedMenuAdapter.setData(selectedData, isShow);

        // The hidden list gets no label filter, so every hidden entry becomes a tile.
        unselectedData = new ArrayList<>();
        for (int i = 0; i < noShowMenus.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", noShowMenus.get(i));
            map.put("image", noShowMenuImages.get(i));
            unselectedData.add(map);
        }
        unselectedMenuAdapter.setData(unselectedData, isShow);
    }

    /**
     * Adapters start on the empty selectedData and unselectedData lists and are filled later
     * through setData. The click listeners read the static lists directly.
     */
    private void setGridView() {
        //已经添加的gridview
        selectedMenuAdapter = new SelectedMenuAdapter(selectedData, this, isShow);
        selectedGridview.setAdapter(selectedMenuAdapter);

        //没有添加的gridview
        unselectedMenuAdapter = new UnselectedMenuAdapter(unselectedData, this, isShow);
        unselectedGridview.setAdapter(unselectedMenuAdapter);
        //已经添加界面的点击事件
        selectedGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Not editing: open the screen for the tapped entry. Editing: append the entry's
                // name, image and id to the hidden lists, remove it at the same position from all
                // three shown lists, then redraw both grids.
                if (!isShow) {
                    onClickEvent(position);
                } else {
                    noShowMenus.add(showMenus.get(position));
                    noShowMenuImages.add(showMenuImages.get(position));
                    noShowMenusIndex.add(showMenusIndex.get(position));
                    // Removal comes after the copies above because get(position) must still see
                    // the entry.
                    showMenus.remove(position);
                    showMenuImages.remove(position);
                    showMenusIndex.remove(position);
                    setGridViewDate();
                }
            }
        });

        //没有添加界面的点击事件
        unselectedGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirror of the shown grid: in edit mode, the tapped hidden entry is appended to
                // the end of the shown lists, so it becomes the last id that updateMenus sends.
                if (!isShow) {
                    onClickEventSecond(position);
                } else {
                    showMenus.add(noShowMenus.get(position));
                    showMenuImages.add(noShowMenuImages.get(position));
                    showMenusIndex.add(noShowMenusIndex.get(position));
                    noShowMenus.remove(position);
                    noShowMenuImages.remove(position);
                    noShowMenusIndex.remove(position);
                    setGridViewDate();
                }
            }
        });
    }

    /**
     * Maps a hidden entry's label to its screen. Both policy entries open the same activity and
     * differ only by the "tab" extra (3 or 4). Labels that match no case do nothing.
     */
    private void onClickEventSecond(int position) {//未展示
        switch (noShowMenus.get(position)) {
            case "收购政策":
                Intent itShoucai = new Intent(context, LiangShiTopActivity.class);
                itShoucai.putExtra("tab", 3);
                startActivity(itShoucai);
                break;
            case "质价标准":
                Intent itZhijiaStandard = new Intent(context, LiangShiTopActivity.class);
                itZhijiaStandard.putExtra("tab", 4);
                startActivity(itZhijiaStandard);
                break;
            case "库点导航"://地图
                startActivity(new Intent(context, ElectronicMapActivity.class));
                break;
            case "农业气象"://气象
                startActivity(new Intent(context, WeatherActivity.class));
                break;
            case "价格走势"://行情
                startActivity(new Intent(context, PriceTrendActivity.class));
                break;
            case "卖粮预约":
                startActivity(new Intent(context, SellActivity.class));
                break;
            case "烘干服务":
                startActivity(new Intent(context, HongganServiceActivity.class));
                break;
            case "产销衔接":
                startActivity(new Intent(context, SupplyAndDemandActivity.class));
                break;
            case "订单种植":
                startActivity(new Intent(context, PlantingOrdersActivity.class));
                break;
            case "问卷调查"://问卷调查
                startActivity(new Intent(context, MyQuestionActivity.class));
                break;
            case "价格测算"://工具
                Intent intentPrice = new Intent(context, PriceCalculateActivity.class);
                intentPrice.putExtra("title", "价格测算");
                intentPrice.putExtra("flag", "1");
                startActivity(intentPrice);
                break;
            case "粮情快讯"://工具
                Intent intentKuaixun = new Intent(context, MessageActivity.class);
                intentKuaixun.putExtra("title", "粮情快讯");
                startActivity(intentKuaixun);
                break;
            case "企业黄页":
                ToastUtil.toast(context, "暂无页面");
                break;
        }
    }

    /**
     * Same label-to-screen mapping as onClickEventSecond, but it reads the label from showMenus.
     */
    private void onClickEvent(int position) {
        sp_user.getString("userlevel", "");
        switch (showMenus.get(position)) {
            case "收购政策":
                Intent itShoucai = new Intent(context, LiangShiTopActivity.class);
                itShoucai.putExtra("tab", 3);
                startActivity(itShoucai);
                break;
            case "质价标准":
                Intent itZhijiaStandard = new Intent(context, LiangShiTopActivity.class);
                itZhijiaStandard.putExtra("tab", 4);
                startActivity(itZhijiaStandard);
                break;
            case "库点导航"://地图
                startActivity(new Intent(context, ElectronicMapActivity.class));
                break;
            case "农业气象"://气象
                startActivity(new Intent(context, WeatherActivity.class));
                break;
            case "价格走势"://行情
                startActivity(new Intent(context, PriceTrendActivity.class));
                break;
            case "卖粮预约":
                startActivity(new Intent(context, SellActivity.class));
                break;
            case "烘干服务":
                startActivity(new Intent(context, HongganServiceActivity.class));
                break;
            case "产销衔接":
                startActivity(new Intent(context, SupplyAndDemandActivity.class));
                break;
            case "订单种植":
                startActivity(new Intent(context, PlantingOrdersActivity.class));
                break;
            case "问卷调查"://问卷调查
                startActivity(new Intent(context, MyQuestionActivity.class));
                break;
            case "价格测算"://工具
                Intent intentPrice = new Intent(context, PriceCalculateActivity.class);
                intentPrice.putExtra("title", "价格测算");
                intentPrice.putExtra("flag", "1");
                startActivity(intentPrice);
                break;
            case "粮情快讯"://工具
                Intent intentKuaixun = new Intent(context, MessageActivity.class);
                intentKuaixun.putExtra("title", "粮情快讯");
                startActivity(intentKuaixun);
                break;
            case "企业黄页":
                ToastUtil.toast(context, "暂无页面");
                break;
        }
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvEditSave = (TextView) findViewById(R.id.tv_edit_save);
        selectedGridview = (NoScrollGridView) findViewById(R.id.selected_gridview);
        unselectedGridview = (NoScrollGridView) findViewById(R.id.unselected_gridview);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_menu_third;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit_save:
                // Flip the mode first, so that setGridViewDate below redraws the tiles in the new
                // mode.
                isShow = !isShow;
                if (isShow) {
                    tvEditSave.setText("保存");
                } else {
                    // Leaving edit mode saves right away: the current showMenusIndex order is sent
                    // to the server before the grids are redrawn.
                    updateMenus();
                    tvEditSave.setText("编辑");
                }
                setGridViewDate();
                break;
        }
    }

    /**
     * Joins the shown ids in list order with commas, for example [3, 7, 1] gives "3,7,1" and an
     * empty list gives "". It then posts them with userid on an io thread, and the result is
     * handled on the main thread.
     */
    private void updateMenus() {
        String ids = "";
        for (int i = 0; i < showMenusIndex.size(); i++) {
            if (i == showMenusIndex.size() - 1) {
                ids = ids + String.valueOf(showMenusIndex.get(i));
            } else {
                ids = ids + String.valueOf(showMenusIndex.get(i)) + ",";
            }
        }

        ApiManager.getInstance().httpService().appMenu_updateAppMenu(ids, userid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.toast(context, "修改失败");
            }

            @Override
            public void onNext(ResultBean resultBean) {
                if (null == resultBean) {
                    return;
                }
                // Only message code 2 counts as success. Then an event with code 1 is posted so
                // subscribers can reload their menus, and the screen closes. Any other code, or a
                // request error, shows a failure toast and keeps the screen open.
                if (resultBean.getMessage() == 2) {
                    ToastUtil.toast(context, "修改成功");
                    EventBus.getDefault().post(MessageEvent.event(1, "更新菜单"));
                    finish();
                } else {
                    ToastUtil.toast(context, "修改失败");
                }
            }
        });
    }
}
