/*
 * RecyclerView adapter that shows question-and-answer entries from a list of AdviceBean.Advice.
 * Each row gets an image that Glide loads from Contants.BASE_URL plus the entry's picture name,
 * the question prefixed with "问：", and the answer prefixed with "答：". The list is held by
 * reference, so the owner changes it and then notifies the adapter.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvino.R;
import com.solvino.rebuild.bean.AdviceBean;
import com.solvino.rebuild.util.Contants;

import java.util.List;

public class AdviceAdapter extends RecyclerView.Adapter<AdviceAdapter.ViewHolder> {

    private final Context mContext;
    private final List<AdviceBean.Advice> mList;

    public AdviceAdapter(Context context, List<AdviceBean.Advice> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_advice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdviceBean.Advice advice = mList.get(position);
        // A null entry is skipped, so its row is not rebound.
        if (advice != null) {
            //图片
            Glide.with(mContext).load(Contants.BASE_URL+advice.getGx_picturename1()).into(holder.ivImage);
            //问题
            holder.tvQuestion.setText("问："+advice.getQuestioncontent());
            //回答
            if (advice.getAnswercontent() != null) {
                holder.tvAnswer.setText("答："+advice.getAnswercontent());
            } else {
                holder.tvAnswer.setText("答：");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private TextView tvQuestion;
        private TextView tvAnswer;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvQuestion = (TextView) itemView.findViewById(R.id.tv_question);
            tvAnswer = (TextView) itemView.findViewById(R.id.tv_answer);
        }
    }
}
