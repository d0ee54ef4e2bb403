/*
 * Binds a list of BannerBean.Rows entries to RecyclerView rows, one inflated
 * item_rv_collection_zixun card per entry. Each card shows a category label, subject, content, a
 * shortened update time, a view count and a remote icon. The list given to the constructor is held
 * by reference, so the caller owns it and must notify the adapter after changing it. Tapping a
 * card opens WeatherDetailActivity with the bound position and the search string last given to
 * setSearchStr, so that string should be set before cards can be tapped.
 */
package com.solvino.rebuildthird.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvino.rebuild.util.Contants;
import com.solvino.R;
import com.solvino.rebuildthird.activity.WeatherDetailActivity;
import com.solvino.rebuildthird.bean.BannerBean;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.List;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {
    private final Context mContext;
    private final List<BannerBean.Rows> mList;

    /**
     * Stored by setOnAttentionClickListener; nothing in this adapter calls it.
     */
    private WeatherAdapter.OnAttentionListener onAttentionListener;
    /**
     * Starts empty, so a detail opened before setSearchStr is called receives "" as its search.
     */
    private String searchStr = "";

    public WeatherAdapter(Context mContext, List<BannerBean.Rows> mList) {
        this.mContext = mContext;
        this.mList = mList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_collection_zixun, viewGroup, false);
        return new WeatherAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // position indexes mList directly, so the list must not shrink without notifying the
        // adapter, or get throws.
        final BannerBean.Rows rows = mList.get(position);


        // Only typeid 10 gets the first label; every other value returned by handleNUllToInt falls
        // into the warning label.
        if (DataHandleUtil.handleNUllToInt(rows.getTypeid())==10) {
            viewHolder.tvAttention.setText("一般气象");
        }else{
            viewHolder.tvAttention.setText("灾害预警");

        }
        viewHolder.tvTitle.setText(DataHandleUtil.handleNull(rows.getSubject()));
        viewHolder.tvContent.setText(DataHandleUtil.handleNull(rows.getContent()));
        // Stays empty if the substring below fails, so a bad time string shows a blank instead of
        // stopping the bind.
        String uptime="";
        try {

   // Keeps the first ten characters of the update time; a string shorter than ten throws
   // StringIndexOutOfBoundsException, which the catch absorbs.
   uptime= DataHandleUtil.handleNull(rows.getUptimestr()).substring(0,10);
        }catch (Exception e){
            e.printStackTrace();
        }

        viewHolder.tvTime.setText(uptime);
        viewHolder.tvNumber.setText("浏览数"+ DataHandleUtil.handleNull(rows.getViewcounts()));
        // Logs the raw icon path on every bind.
        L.e(""+rows.getSubjecticon());
        RequestOptions options = new RequestOptions()
                .error(R.mipmap.news_default);
        // The icon path is appended to BASE_URL as-is; when the load fails, news_default is shown
        // instead.
        Glide.with(mContext).load(Contants.BASE_URL + rows.getSubjecticon()).apply(options).into(viewHolder.ivImage);
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, WeatherDetailActivity.class);
                // Passes the adapter position captured at bind time, not an id from the row, and the
                // search the list was fetched with, so the detail indexes the same rows.
                intent.putExtra("position",position);
                intent.putExtra("searchStr", searchStr);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    // the search the rows were fetched with, which the detail fetches again
    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }

    public interface OnAttentionListener {
        void onAttentionClick();
    }

    /**
     * Caches the card's child views once at creation so binding does not repeat findViewById on
     * every scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvAttention;
        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvNumber;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvAttention = view.findViewById(R.id.tv_attention);
            ivImage = view.findViewById(R.id.iv_image);
            tvTitle = view.findViewById(R.id.tv_title);
            tvContent = view.findViewById(R.id.tv_content);
            tvTime = view.findViewById(R.id.tv_time);
            tvNumber = view.findViewById(R.id.tv_number);
        }
    }
}
