/*
 * Shows survey entries as rows with title, creation time, real name and a prize indicator, and
 * routes row and button clicks to the hosting QuestionDialogActivity, to which mContext is cast.
 * An open survey (investstatus "1") with no recorded answer gets an enabled play button that opens
 * the question dialog. Answered or ended surveys disable the button and make the whole row open
 * the analysis, or show a toast when investopen is "0". The context passed in must be a
 * QuestionDialogActivity, or the cast in a click handler throws ClassCastException.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuild.base.QuestionDialogActivity;
import com.solvino.rebuild.bean.QuestionBean;
import com.solvino.rebuild.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

    private final Context mContext;
    private final List<QuestionBean> mList;
    private List<Integer> Livelist=new ArrayList<>();

    public QuestionAdapter(Context mContext, List<QuestionBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
             final QuestionBean bean = mList.get(position);
        Log.e("--->>", "onBindViewHolder: "+bean );
        if (bean!=null){
            holder.tvTitle.setText(bean.getInvesttitle());
            holder.tvTime.setText(bean.getCreatetime());
            holder.tvName.setText(bean.getRealname());

            // Only prizemode "0" hides the indicator; any other value, including null, shows it.
            if ("0".equals(bean.getPrizemode())){
                holder.tvShow.setVisibility(View.GONE);
            }else {
                holder.tvShow.setVisibility(View.VISIBLE);
            }
            Log.e("--->>>", "onBindViewHolder: "+bean.getInvesttitle()+"---"+bean.getIsanswer() );
            // Any investstatus other than "1", including null, takes the ended branch.
            if ("1".equals(bean.getInveststatus())){
              // No answer recorded yet: the survey can still be taken
              if ("".equals(bean.getIsanswer()) || bean.getIsanswer()==null || "null".equals(bean.getIsanswer())){
                  holder.tvPlay.setText("立即参加");
                  holder.tvPlay.setEnabled(true);
                  // The play button gets a listener only here; the other branches disable it
                  // instead, so a listener left over from a recycled row does not fire on touch.
                  holder.tvPlay.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Log.e("--->>", "onBindViewHolder: "+position );
                          ((QuestionDialogActivity)mContext).showQuestionDialog(bean.getInvestid());
                      }
                  });
                  // Replaces any row listener a recycled view kept from an answered or ended
                  // survey, so tapping an open survey's row does nothing.
                  holder.view.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {

                      }
                  });
              }else {
                  holder.tvPlay.setText("已参加");
                  holder.tvPlay.setEnabled(false);
                  holder.view.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Log.e("--->>", "onBindViewHolder: "+position );
                          // Results stay hidden only when investopen is "0"; any other value,
                          // including null, opens the analysis for this survey's id.
                          if ("0".equals(bean.getInvestopen())){
                              ToastUtil.toast(mContext, "抱歉，发布调查者未设定结果可以查看。");
                          }else {
                              ((QuestionDialogActivity)mContext).showAnalysis(bean.getInvestid());
                          }
                      }
                  });
              }
            }else {
                // Ended surveys behave like answered ones: the button is disabled and the row
                // follows the same investopen rule.
                holder.tvPlay.setText("已结束");
                holder.tvPlay.setEnabled(false);
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("--->>", "onBindViewHolder: "+position );
                        if ("0".equals(bean.getInvestopen())){
                            ToastUtil.toast(mContext, "抱歉，发布调查者未设定结果可以查看。");
                        }else {
                            ((QuestionDialogActivity)mContext).showAnalysis(bean.getInvestid());
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null ones; those rows are left unbound and keep whatever a
        // recycled view showed before.
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvName;
        private TextView tvShow;
        private TextView tvPlay;

        /**
         * Finds the five text views once per inflated row and keeps the root view, which carries
         * the row click listener.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvPlay = (TextView) itemView.findViewById(R.id.tv_play);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView)itemView. findViewById(R.id.tv_time);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvShow = (TextView) itemView.findViewById(R.id.tv_show);
        }
    }


}
