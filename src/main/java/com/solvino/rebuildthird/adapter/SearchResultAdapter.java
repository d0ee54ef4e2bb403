/*
 * Shows one mixed list of search hits in item_rv_search_result rows: a row whose userid is null or
 * zero is a news item, and any other row is a user. Binding and tap handling repeat that same
 * test, so a row is always routed the way it is drawn. News rows show an icon, the subject,
 * gxdeliverday, a shortened uptime, the read count and a type label, and a tap opens
 * SearchNewsDetailActivity. User rows show a picture, the real name and the full uptime, hide the
 * content and read views, and a tap opens a screen chosen by userlevel.
 */
package com.solvino.rebuildthird.adapter;

import android.annotation.SuppressLint;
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
import com.solvino.activity.GraintInfoActivity;
import com.solvino.rebuildthird.activity.SearchNewsDetailActivity;
import com.solvino.rebuildthird.activity.YellowPageDetailActivity;
import com.solvino.rebuildthird.bean.SearchResultBean;
import com.solvino.rebuildthird.util.DataHandleUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The field keeps the caller's list reference, so getItemCount and onBindViewHolder read the
     * caller's current contents.
     */
    private final List<SearchResultBean.Rows> mList;

    public SearchResultAdapter(Context mContext, List<SearchResultBean.Rows> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_search_result, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final SearchResultBean.Rows rows = mList.get(position);
        L.e(rows.toString());
        if (rows != null) {
            // The null check runs first, so the comparison with 0 only ever unboxes a non-null
            // userid.
            if (rows.getUserid() == null || rows.getUserid() == 0) { //新闻资讯
                // A null icon uses the bundled placeholder; otherwise BASE_URL plus the icon path
                // is loaded, with the placeholder as the error fallback.
                if (rows.getSubjecticon() == null) {
                    Glide.with(mContext)
                            .load(R.mipmap.news_default)
                            .into(holder.ivFace);
                } else {
                    RequestOptions options = new RequestOptions()
                            .error(R.mipmap.news_default);
                    Glide.with(mContext)
                            .load(Contants.BASE_URL + rows.getSubjecticon())
                            .apply(options)
                            .into(holder.ivFace);
                }


                holder.tvTitle.setText(rows.getSubject());
                // Reset to visible because a holder last bound to a user row had it set to
                // INVISIBLE.
                holder.tvContent.setVisibility(View.VISIBLE);
                // News rows put gxdeliverday in the content line, and a tap sends that same field
                // as the detail content.
                holder.tvContent.setText(rows.getGxdeliverday());
                // Only news rows cut uptime to its first 10 characters; a shorter value is shown
                // whole. User rows show the full uptime.
                String uptime = DataHandleUtil.handleNull(rows.getUptime());
                holder.tvTimeOrContent.setText(uptime.length() >= 10 ? uptime.substring(0, 10) : uptime);


                holder.tvRead.setText("阅读数 " + rows.getViewcounts());
                // Also reset here, since user rows hide the read count and holders are recycled.
                holder.tvRead.setVisibility(View.VISIBLE);

                // A null typename falls back to the generic news label, while an empty one is
                // shown as empty text.
                if (rows.getTypename()==null){
                    holder.tvType.setText("新闻资讯");
                }else{
                    holder.tvType.setText(rows.getTypename());
                }

            } else {
                // User pictures get no error drawable, unlike the news icon above.
                if (rows.getUserpic() == null) {
                    Glide.with(mContext)
                            .load(R.mipmap.news_default)
                            .into(holder.ivFace);
                } else {
                    Glide.with(mContext)
                            .load(Contants.BASE_URL + rows.getUserpic())
                            .into(holder.ivFace);
                }

                holder.tvTitle.setText(rows.getRealname());
                // INVISIBLE rather than GONE keeps these views' space in the layout.
                holder.tvContent.setVisibility(View.INVISIBLE);
                holder.tvTimeOrContent.setText(rows.getUptime());
                holder.tvRead.setVisibility(View.INVISIBLE);

                // Only level 6 and levels 11 and 12 get a label. Any other level gets an empty
                // tvType, and tapping that row does nothing.
                int userlevel = DataHandleUtil.handleNUllToInt(rows.getUserlevel());
                if (userlevel == 6) {
                    holder.tvType.setText("粮库");
                } else if (userlevel == 11 || userlevel == 12) {
                    holder.tvType.setText("企业");
                } else {
                    holder.tvType.setText("");
                }

            }
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same news test as binding, applied to the row captured at bind time.
                if (rows.getUserid() == null || rows.getUserid() == 0) {
                    Intent intent = new Intent(mContext, SearchNewsDetailActivity.class);
                    intent.putExtra("title", rows.getSubject());
                    intent.putExtra("content", rows.getGxdeliverday());
                    intent.putExtra("position", position);
                    // This adapter sends -1 here, where MyCollectionZixunAdapter sends 0 for its
                    // type extra.
                    intent.putExtra("type", -1);
                    intent.putExtra("id", DataHandleUtil.handleNull(rows.getNewsid()));
                    mContext.startActivity(intent);
                } else {
                    int userlevel = DataHandleUtil.handleNUllToInt(rows.getUserlevel());
                    if (userlevel == 6) {
                        Intent intent = new Intent(mContext, GraintInfoActivity.class);
                        // user_id goes in as the boxed userid, while grain_id is text from
                        // concatenation, e.g. depot 8 becomes "8".
                        intent.putExtra("user_id", rows.getUserid());
                        intent.putExtra("grain_id", rows.getGraindepotid() + "");
                        mContext.startActivity(intent);
                    } else if (userlevel == 11 || userlevel == 12) {
                        // This screen gets the id as text under the key userid, whereas
                        // KdCollectionAdapter opens it with the key user_id.
                        Intent intent = new Intent(mContext, YellowPageDetailActivity.class);
                        intent.putExtra("userid", rows.getUserid() + "");
                        mContext.startActivity(intent);
                    }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private OnAttentionListener onAttentionListener;

    public void setOnAttentionClickListener(OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }

    public interface OnAttentionListener {
        void onAttentionClick();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView ivFace;
        private TextView tvTitle;
        private TextView tvType;
        private TextView tvContent;
        private TextView tvTimeOrContent;
        private TextView tvRead;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            ivFace = (ImageView) itemView.findViewById(R.id.iv_face);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTimeOrContent = (TextView) itemView.findViewById(R.id.tv_time_or_content);
            tvRead = (TextView) itemView.findViewById(R.id.tv_read);
        }
    }
}
