package com.solvino.rebuildthird.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvino.R;
import com.solvino.rebuild.activity.MineInfoActivity;
import com.solvino.rebuildthird.activity.CollectionMineActivity;
import com.solvino.rebuildthird.activity.MainActivity;
import com.solvino.rebuildthird.activity.MyCollectionActivity;
import com.solvino.rebuildthird.activity.NoYellowPageActivity;
import com.solvino.rebuildthird.activity.YellowPageDetailActivity;

/**
 * "Mine" tab: shows the logged-in user (picture, real name, phone, level) and opens the user's own
 * screens: profile and settings, my collections, who collected me, and, for the company levels 11
 * and 12, the user's company page.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivPicture;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvLevel;
    private TextView tvMineInfo;
    private TextView tvMyCollection;
    private TextView tvCollectionMine;
    private TextView tvYellowPage;
    private String userlevel;

    @Override
    protected int getLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        findViews();
        setEvent();
        setUserInfo();
    }

    private void findViews() {
        View view = getView();
        ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvLevel = (TextView) view.findViewById(R.id.tv_level);
        tvMineInfo = (TextView) view.findViewById(R.id.tv_mine_info);
        tvMyCollection = (TextView) view.findViewById(R.id.tv_my_collection);
        tvCollectionMine = (TextView) view.findViewById(R.id.tv_collection_mine);
        tvYellowPage = (TextView) view.findViewById(R.id.tv_yellow_page);
    }

    private void setEvent() {
        tvMineInfo.setOnClickListener(this);
        tvMyCollection.setOnClickListener(this);
        tvCollectionMine.setOnClickListener(this);
        tvYellowPage.setOnClickListener(this);
    }

    /**
     * Fills the header from the "user" preferences that login stored. The level labels are the
     * ones MineInfoActivity shows.
     */
    private void setUserInfo() {
        userlevel = sp_user.getString("userlevel", "");
        String realname = sp_user.getString("realname", "");
        String telphone = sp_user.getString("telphone", "");
        // Login stores the picture's full address, which MineInfoActivity loads as it is too.
        String userpic = sp_user.getString("userpic", "");

        tvName.setText(realname);
        tvPhone.setText(telphone);

        String levelName;
        if (getString(R.string.visitor_level).equals(userlevel)) {
            levelName = "游客";
        } else if ("8".equals(userlevel)) {
            levelName = "普通市民";
        } else if ("9".equals(userlevel)) {
            levelName = "普通农户";
        } else if ("11".equals(userlevel)) {
            levelName = "加工企业";
        } else if ("12".equals(userlevel)) {
            levelName = "其他企业";
        } else if ("7".equals(userlevel)) {
            levelName = "种粮大户";
        } else if ("6".equals(userlevel)) {
            levelName = "库点";
        } else if ("2".equals(userlevel)) {
            levelName = "省级";
        } else if ("3".equals(userlevel)) {
            levelName = "市级";
        } else if ("4".equals(userlevel)) {
            levelName = "区县";
        } else if ("5".equals(userlevel)) {
            levelName = "企业";
        } else {
            levelName = "";
        }
        tvLevel.setText(levelName);
        tvLevel.setVisibility("".equals(levelName) ? View.GONE : View.VISIBLE);

        if (userpic != null && !"".equals(userpic) && !"null".equals(userpic)) {
            Glide.with(context).load(userpic)
                    .apply(new RequestOptions().error(R.mipmap.news_default))
                    .into(ivPicture);
        }

        // Company pages (the yellow pages) belong to the levels 11 and 12 only.
        if ("11".equals(userlevel) || "12".equals(userlevel)) {
            tvYellowPage.setVisibility(View.VISIBLE);
        } else {
            tvYellowPage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_mine_info:
                // MineInfoActivity handles visitors itself (its entries ask them to register).
                startActivity(new Intent(context, MineInfoActivity.class));
                break;
            case R.id.tv_my_collection:
                if (isVisitor()) {
                    ((MainActivity) getActivity()).showLoginDialog();
                } else {
                    startActivity(new Intent(context, MyCollectionActivity.class));
                }
                break;
            case R.id.tv_collection_mine:
                if (isVisitor()) {
                    ((MainActivity) getActivity()).showLoginDialog();
                } else {
                    startActivity(new Intent(context, CollectionMineActivity.class));
                }
                break;
            case R.id.tv_yellow_page:
                // "enternumb" is "1" once the user has a company page: login stores the server's
                // value and UpdateYellowPageActivity sets "1" after saving. It is read on each
                // click, so a page created meanwhile is found.
                if ("1".equals(sp_user.getString("enternumb", ""))) {
                    // The detail screen shows the own page with an edit button that opens
                    // UpdateYellowPageActivity filled in with the page.
                    intent = new Intent(context, YellowPageDetailActivity.class);
                    intent.putExtra("userid", userid);
                } else {
                    intent = new Intent(context, NoYellowPageActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private boolean isVisitor() {
        return getString(R.string.visitor_level).equals(userlevel);
    }
}
