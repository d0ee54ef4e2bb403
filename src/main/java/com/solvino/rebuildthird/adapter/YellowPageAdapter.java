/*
 * Binds YellowPageBean.Rows entries to item_rv_yellow_page cards showing a name, activity count,
 * address, avatar, a business-scope line built from seven flags, a star rating and a favourite
 * button. The constructor reads the logged-in user id once from the "user" SharedPreferences.
 * Binding compares that id with each row's user id to hide the favourite button on the user's own
 * entry and to let the user open their own reported entry. Tapping a card routes by the row's user
 * level to GraintInfoActivity or YellowPageDetailActivity. Tapping the favourite button reports
 * the wanted action to the listener set with setOnAttentionClickListener, which must be set before
 * that button can be tapped.
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvino.R;
import com.solvino.activity.GraintInfoActivity;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.activity.YellowPageDetailActivity;
import com.solvino.rebuildthird.bean.YellowPageBean;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;
import com.solvino.rebuild.util.Contants;

public class YellowPageAdapter extends RecyclerView.Adapter<YellowPageAdapter.ViewHolder> {
    private final Context mContext;

    private final List<YellowPageBean.Rows> mList;

    private OnAttentionListener onAttentionListener;
    /**
     * Read once at construction with "" as default, so a login change afterwards is not seen by
     * this adapter instance.
     */
    private final String userid;


    public YellowPageAdapter(Context mContext, List<YellowPageBean.Rows> mList) {
        this.mContext = mContext;
        this.mList = mList;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid","");


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_yellow_page, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final YellowPageBean.Rows rows = mList.get(position);
        viewHolder.tvName.setText(DataHandleUtil.handleNull(rows.getRealname()));
        viewHolder.tvHyd.setText("活跃度 " + DataHandleUtil.handleNull(rows.getActivenu()));
        viewHolder.tvAddress.setText("地址：" + DataHandleUtil.handleNull(rows.getAddress()));
        RequestOptions options = new RequestOptions()
                .error(R.mipmap.news_default);
        Glide.with(mContext).load(Contants.BASE_URL + rows.getUserpic()).apply(options).into(viewHolder.ivFace);
        // Each flag equal to 1 appends "/" and its label. With only the first two flags set the
        // line reads 业务范围：/供种/农机, and with none set only the prefix remains.
        String strData = "业务范围：";
        if (DataHandleUtil.handleNUllToInt(rows.getIsgongzhong()) == 1) {
            strData = strData + "/供种";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIsnongji()) == 1) {
            strData = strData + "/农机";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIsnongzi()) == 1) {
            strData = strData + "/农资";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIshonggan()) == 1) {
            strData = strData + "/烘干";
        }

        if (DataHandleUtil.handleNUllToInt(rows.getIszhengli()) == 1) {
            strData = strData + "/整理";
        }
        if (DataHandleUtil.handleNUllToInt(rows.getIsrengong()) == 1) {
            strData = strData + "/人工";
        }



        if (DataHandleUtil.handleNUllToInt(rows.getIsqita()) == 1) {
            strData = strData + "/其他";
        }

        viewHolder.tvFw.setText(strData);



        // The favourite button is hidden for level "6" rows and for the user's own row, and shown
        // otherwise; visibility is set on every bind because recycled holders keep the previous
        // row's state.
        try {
            if ("6".equals(DataHandleUtil.handleNull(rows.getUserlevel()))){
                viewHolder.tvAttention.setVisibility(View.GONE);
            }else {
                if (DataHandleUtil.handleNull(userid).equals( DataHandleUtil.handleNull(rows.getUserid()))){
                    viewHolder.tvAttention.setVisibility(View.GONE);
                }else {
                    viewHolder.tvAttention.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // 0 shows the uncollected label; any other value shows the collected one.
        if (DataHandleUtil.handleNUllToInt(rows.getIscollect()) == 0) {
            viewHolder.tvAttention.setText("收藏");
        } else {
            viewHolder.tvAttention.setText("已收藏");
        }
        // The average is shown in its double string form, e.g. 4.5 gives "4.5".
        double avgapprasis = rows.getAvgapprasise();
        viewHolder.tvStar.setText(""+avgapprasis);
        float star = 0f;
        try {
            // Round-trips through the string form to get a float for the RatingBar; if parsing
            // throws, the rating stays 0.
            star = Float.valueOf(avgapprasis + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.rbStar.setRating(star);
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reported row (isreported 1) is blocked with a toast unless it belongs to the
                // logged-in user.
                if ((DataHandleUtil.handleNUllToInt(rows.getIsreported()))==1&& !DataHandleUtil.handleNull(userid) .equals(DataHandleUtil.handleNull(rows.getUserid()))){
                    ToastUtil.toast(mContext,"该企业信息被举报中，处理后才可见");
                }else {

                try {

                    String userlevel = DataHandleUtil.handleNull(rows.getUserlevel());
                    // Level "6" opens the grain depot screen with the user id and depot id, and
                    // levels "11" and "12" open the yellow-page detail. Any other level does
                    // nothing on tap.
                    if ("6".equals(userlevel)) {

                        Intent intent = new Intent(mContext, GraintInfoActivity.class);
                        intent.putExtra("user_id", rows.getUserid());
                        intent.putExtra("grain_id", rows.getGraindepotid() + "");
                        mContext.startActivity(intent);
                    }else if ("11".equals(userlevel)||"12".equals(userlevel)) {

                        Intent intent = new Intent(mContext, YellowPageDetailActivity.class);
                        intent.putExtra("userid", rows.getUserid() + "");
                        mContext.startActivity(intent);
                    }

                } catch (Exception e) {
                    // If building or starting either intent throws, the card falls back to the
                    // yellow-page detail for the row's user.
                    Intent intent = new Intent(mContext, YellowPageDetailActivity.class);
                    intent.putExtra("userid", rows.getUserid() + "");
                    mContext.startActivity(intent);


                }



                }


            }
        });
        viewHolder.tvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // 1 asks to add a favourite when the row is not yet collected, and 2 asks to
                // remove it. This adapter never changes iscollect, so the listener must update the
                // row and notify for the label to change.
                int attention;
                if (DataHandleUtil.handleNUllToInt(rows.getIscollect()) == 0) {
                    attention = 1;
                } else {
                    attention = 2;
                }

                onAttentionListener.onAttentionClick(position, rows.getUserid() + "", attention);


            }
        });

    }



    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }

    /**
     * Receives the bound position so the caller can update that row, the row's user id as a
     * string, and 1 or 2 as computed in the favourite click.
     */
    public interface OnAttentionListener {
        void onAttentionClick(int position, String userid, int isattention);
    }

    /**
     * Holds the card's child views, looked up once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView ivFace;
        private TextView tvName;
        private TextView tvAttention;
        private RatingBar rbStar;
        private TextView tvStar;
        private TextView tvHyd;
        private TextView tvAddress;
        private TextView tvFw;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            ivFace = view.findViewById(R.id.iv_face);
            tvName = view.findViewById(R.id.tv_name);
            tvAttention = view.findViewById(R.id.tv_attention);
            rbStar = view.findViewById(R.id.rb_star);
            tvStar = view.findViewById(R.id.tv_star);
            tvHyd = view.findViewById(R.id.tv_hyd);
            tvAddress = view.findViewById(R.id.tv_address);
            tvFw = view.findViewById(R.id.tv_fw);

        }
    }
}
