/*
 * Binds a list of supply-and-demand records to RecyclerView rows, filling each row's text, image,
 * progress bar, rating and favourite button from the record's fields. A tap on a row compares the
 * stored user id with the record's owner id: the owner gets an action dialog leading to delete,
 * progress-update, detail or match screens, and anyone else goes straight to the details screen.
 * The progress value is shared through the mProgress field, which the row tap sets and the update
 * dialog reads and changes. When a server reply carries the message "2", the adapter calls the
 * listener registered through setOnAttentionClickListener so the host can reload the list.
 */
package com.solvino.rebuild.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvino.R;
import com.solvino.rebuild.activity.MatchActivity;
import com.solvino.rebuild.activity.SupplyAndDemandDetailsActivity;
import com.solvino.rebuild.bean.ret.Result;
import com.solvino.rebuild.bean.ret.SupplyAndDemandRet;
import com.solvino.rebuild.dbmanager.DBManager;
import com.solvino.rebuild.util.ToastUtil;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter keeps no per-row state of its own; every view a bind touches is rewritten from the
 * record, because holders are reused for other positions.
 */
public class SupplyAndDemandAdapter extends RecyclerView.Adapter<SupplyAndDemandAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The list is stored by reference, not copied, so changes the host makes to it show on the
     * next bind once the host notifies the adapter.
     */
    private final List<SupplyAndDemandRet.SupplyAndDemand> mList;
    private OnAttentionListener onAttentionListener;
    /**
     * Chooses the status text: 0 shows the record's publication status, any other value shows its
     * match value.
     */
    private int mFlag = 0;
    /**
     * Progress percentage for the update dialog. A row tap by the owner sets it from the record,
     * and the seek bar in showUpdateDialog overwrites it on every move.
     */
    private int mProgress = 0;
    /**
     * Leaves mFlag at 0, so rows show publication status.
     */
    public SupplyAndDemandAdapter(Context context, List<SupplyAndDemandRet.SupplyAndDemand> list) {
        mContext = context;
        mList = list;
    }
    /**
     * Passing any flag other than 0 makes rows show the match value in place of the status.
     */
    public SupplyAndDemandAdapter(Context context, List<SupplyAndDemandRet.SupplyAndDemand> list, int flag) {
        mContext = context;
        mList = list;
        mFlag = flag;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_rv_supply_and_demand, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The whole bind sits in one try block. If any step throws, the views after that step keep
        // whatever the recycled holder showed for its previous record.
        try {
            final SupplyAndDemandRet.SupplyAndDemand supplyAndDemand = mList.get(position);
            // A null entry leaves the reused row exactly as it was last bound.
            if (supplyAndDemand != null) {
                // Status codes "0", "1", "2" and "9" each map to a label. Any other code clears
                // the text.
                if (mFlag == 0){
                    if("0".equals(supplyAndDemand.getGxstatue())){
                        holder.tv_status.setText("已发布");
                    }else if("1".equals(supplyAndDemand.getGxstatue())){
                        holder.tv_status.setText("未发布");
                    }else if("2".equals(supplyAndDemand.getGxstatue())){
                        holder.tv_status.setText("已过期");
                    }else if("9".equals(supplyAndDemand.getGxstatue())){
                        holder.tv_status.setText("已删除");
                    }else {
                        holder.tv_status.setText("");
                    }
                }else {
                    // A record with no match value shows 0 instead.
                    if (supplyAndDemand.getMate()!=null){
                        holder.tv_status.setText("匹配度："+supplyAndDemand.getMate());
                    }else {
                        holder.tv_status.setText("匹配度：0");
                    }
                }

                // A null name is cleared explicitly so a reused row doesn't keep the previous
                // record's name.
                if (supplyAndDemand.getRealname() != null){
                    holder.tvName.setText(supplyAndDemand.getRealname());
                }else {
                    holder.tvName.setText("");
                }
                holder.tvTitle.setText(supplyAndDemand.getGxtitle());
                if (supplyAndDemand.getOtappgrainname() != null){
                    // The type text joins the trimmed type name (empty when null), the grain name
                    // and the other grain name with no separator. For example, "A ", "B" and "C"
                    // give "AB" followed by "C", that is "ABC".
                    holder.tvType.setText(((supplyAndDemand.getAppgraintypename() == null ? "" : supplyAndDemand.getAppgraintypename().toString().trim()) + supplyAndDemand.getAppgrainname() + supplyAndDemand.getOtappgrainname()));
                }else {
                    holder.tvType.setText(((supplyAndDemand.getAppgraintypename() == null ? "" : supplyAndDemand.getAppgraintypename().toString().trim()) + supplyAndDemand.getAppgrainname()));
                }
                // Only a non-empty, non-null amount is shown; anything else clears the field.
                if (!"".equals(supplyAndDemand.getGxamount()) && supplyAndDemand.getGxamount() != null){
                    holder.tvNumber.setText(DataHandleUtil.handleNull(supplyAndDemand.getGxamount()));
                }else {
                    holder.tvNumber.setText("");
                }
                // The distance is shown only when it is non-empty, non-null, not exactly the
                // string "9.9999999999E8" and at most six characters long. For example, "12.345"
                // shows with the kilometre suffix, while "12.3456" blanks the field.
                if (!"".equals(supplyAndDemand.getDistance()) && !"9.9999999999E8".equals(supplyAndDemand.getDistance()) && supplyAndDemand.getDistance() != null){
                    if (supplyAndDemand.getDistance().length() > 6){
                        holder.tvDistance.setText("");
                    }else {
                        try {
                            holder.tvDistance.setText(DataHandleUtil.handleNull(supplyAndDemand.getDistance())+"公里");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    holder.tvDistance.setText("");
                }
                if (supplyAndDemand.getGxvalidday() != null){
                    try {
                        // Shows characters 5 to 9, five in all. A value shorter than ten
                        // characters throws here; the exception is caught and the time text is
                        // cleared.
                        holder.tvTime.setText(supplyAndDemand.getGxvalidday().substring(5,10));
                    }catch (Exception e){
                        e.printStackTrace();
                        holder.tvTime.setText("");
                    }
                }else {
                    holder.tvTime.setText("");
                }
                holder.tvPrice.setText(supplyAndDemand.getGxprice());
                // Without a picture name, the image goes back to the layout's placeholder and the
                // preview click is cleared.
                if (!"".equals(supplyAndDemand.getGxpicturename1()) && supplyAndDemand.getGxpicturename1() != null){
                    Log.e("--->",supplyAndDemand.getGxpicturename1().toString().trim() );
                    // Loads the trimmed picture URL. If the load fails, the defaultgx image is
                    // shown instead.
                    Glide.with(mContext).load(supplyAndDemand.getGxpicturename1().toString().trim()).apply(new RequestOptions().error(R.mipmap.defaultgx)).into(holder.ivImage);
                    // The click listener is replaced on each bind so the preview opens this
                    // record's picture, not the one bound to the holder before.
                    holder.ivImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImageDialog(supplyAndDemand.getGxpicturename1().toString().trim());
                        }
                    });
                }else {
                    // Clearing the pending Glide request first stops an earlier load for this
                    // reused view from finishing later and replacing the placeholder.
                    Glide.with(mContext.getApplicationContext()).clear(holder.ivImage);
                    holder.ivImage.setImageResource(R.drawable.ph_image);
                    holder.ivImage.setOnClickListener(null);
                }
                // The percentage stays 0 when the field is null or is not a whole number. For
                // example, "50.5" throws NumberFormatException, so the row shows no label and an
                // empty bar.
                int percentage = 0;
                if (supplyAndDemand.getGxpercentage() != null){
                    try {
                        percentage = Integer.valueOf(supplyAndDemand.getGxpercentage().toString().trim());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (percentage != 0){
                    holder.tvSole.setText("完成"+percentage+"%");
                    holder.tvSole.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE rather than GONE keeps the label's space, so the row layout
                    // doesn't shift between records.
                    holder.tvSole.setVisibility(View.INVISIBLE);
                }
                holder.pbSole.setProgress(percentage);
                holder.tvAddress.setText(DataHandleUtil.handleNull(supplyAndDemand.getAddress()));
                // A non-null attentid marks the record as already favourited. The same value is
                // passed to changeAttention when the button is tapped.
                if (supplyAndDemand.getAttentid() != null){
                    holder.tvAttention.setBackgroundResource(R.color.title_bg);
                    holder.tvAttention.setTextColor(mContext.getResources().getColor(R.color.color_white));
                    holder.tvAttention.setText("已收藏");
                }else {
                    holder.tvAttention.setBackgroundResource(R.drawable.bg_green);
                    holder.tvAttention.setTextColor(mContext.getResources().getColor(R.color.title_bg));
                    holder.tvAttention.setText("收藏");
                }
                holder.tv_hyd.setText("活跃度"+ DataHandleUtil.handleNUllToInt(supplyAndDemand.getActivenu()));
                holder.tv_star.setText(DataHandleUtil.handleNull(supplyAndDemand.getAppraises()));
                // The star text and the rating bar both come from the same appraises value.
                holder.rb_star.setRating(DataHandleUtil.handleNUllToInt(supplyAndDemand.getAppraises()));
                // The row listener is set again on every bind so it captures this position's
                // record.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the "userid" preference, which defaults to the empty string,
                        // with the record's owner id to decide between the owner's action dialog
                        // and the details screen.
                        SharedPreferences user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                        String userid = user.getString("userid", "");
                        if (userid.equals(supplyAndDemand.getGxuserid())){
                            // The dialog opens before mProgress is set. That order is harmless
                            // because the dialog reads mProgress only when its progress option is
                            // picked later.
                            showplayDialog(""+supplyAndDemand.getGxid(),supplyAndDemand);
                            try {
                                mProgress = Integer.valueOf(supplyAndDemand.getGxpercentage().toString().trim());
                            }catch (Exception e){
                                e.printStackTrace();
                                // A missing or non-numeric percentage starts the update dialog at
                                // 0.
                                mProgress = 0;
                            }
                        }else {
                            Intent intent = new Intent(mContext, SupplyAndDemandDetailsActivity.class);
                            // This passes getGxid() in its own type. The owner's "look" option
                            // instead passes an int parsed from the text form.
                            intent.putExtra("id",supplyAndDemand.getGxid());
                            mContext.startActivity(intent);
                        }
                    }
                });
                holder.tvAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                        String userid = user.getString("userid", "");
                        String sessionid = user.getString("sessionid", "");
                        // An owner tapping favourite on their own record gets a toast and no
                        // request is sent.
                        if (userid.equals(supplyAndDemand.getGxuserid())){
                            ToastUtil.toast(mContext,"不能关注自己哦！");
                        }else {
                            // Sends the session id, the owner id, the record id as text and the
                            // current attentid. The row's favourite display is not changed here;
                            // it changes only if the listener's host reloads the data.
                            DBManager.changeAttention(sessionid,supplyAndDemand.getGxuserid(), supplyAndDemand.getGxid() + "", supplyAndDemand.getAttentid(), new Callback<SupplyAndDemandRet.SupplyAndDemand>() {
                                @Override
                                public void onResponse(Call<SupplyAndDemandRet.SupplyAndDemand> call, Response<SupplyAndDemandRet.SupplyAndDemand> response) {
                                    try {
                                        // A null body throws inside the try, so the reply is
                                        // ignored without notifying the listener.
                                        if ("2".equals(response.body().getMessage())){
                                            onAttentionListener.onAttentionClick();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<SupplyAndDemandRet.SupplyAndDemand> call, Throwable t) {
                                    // A network failure is only logged, and the row keeps its
                                    // previous favourite state.
                                    Log.e("--->", "onFailure: "+t.toString() );
                                }
                            });
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Holds the row's views, found once when the row is inflated so that each bind avoids repeated
     * findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivImage;
        private TextView tvName;
        private TextView tvAttention;
        private TextView tvTitle;
        private TextView tvType;
        private TextView tvNumber;
        private TextView tvDistance;
        private TextView tvTime;
        private TextView tvPrice;
        private TextView tvSole;
        private ProgressBar pbSole;
        private ImageView ivNavigation;
        private TextView tvAddress;
        private TextView tv_status;
        private RatingBar rb_star;
        private TextView tv_star;
        private TextView tv_hyd;
        /**
         * The whole row view, used as the tap target for opening a record.
         */
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAttention = (TextView) itemView.findViewById(R.id.tv_attention);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvSole = (TextView) itemView.findViewById(R.id.tv_sole);
            pbSole = (ProgressBar) itemView.findViewById(R.id.pb_sole);
            ivNavigation = (ImageView) itemView.findViewById(R.id.iv_navigation);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            rb_star = (RatingBar) itemView.findViewById(R.id.rb_star);
            tv_star = (TextView) itemView.findViewById(R.id.tv_star);
            tv_hyd = (TextView) itemView.findViewById(R.id.tv_hyd);
            view = itemView;
        }
    }

    /**
     * 大图预览
     * @param url
     */
    private void showImageDialog(String url) {
        // Inflates the preview layout without a parent and shows the dialog at once. Tapping the
        // enlarged image dismisses it.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_image, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(inflate).show();
        ImageView ivImage = (ImageView) inflate.findViewById(R.id.iv_image);
        Glide.with(mContext).load(url).into(ivImage);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 供应信息查看弹框
     * @param gxid 供应id
     * @param supplyAndDemand 供应信息
     */
    private void showplayDialog(final String gxid, final SupplyAndDemandRet.SupplyAndDemand supplyAndDemand) {
        // Offers the owner four actions. Delete, progress and look each dismiss this dialog before
        // acting, while match dismisses it only after starting the match screen.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_play, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(inflate).show();
        inflate.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDeleteDialog(gxid);
            }
        });
        inflate.findViewById(R.id.tv_progress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showUpdateDialog(gxid);
            }
        });
        inflate.findViewById(R.id.tv_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stays 0 if gxid is not an integer string, so the details screen then receives id
                // 0.
                int GXId = 0;
                try {
                    GXId = Integer.valueOf(gxid);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(mContext, SupplyAndDemandDetailsActivity.class);
                intent.putExtra("id",GXId);
                mContext.startActivity(intent);
            }
        });
        inflate.findViewById(R.id.tv_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("---------------->>", "onClick: "+supplyAndDemand.toString() );
                // Builds the same type text as the row's type field, so the match screen sees what
                // the list showed.
                String type = "";
                if (supplyAndDemand.getOtappgrainname() != null){
                    type = (supplyAndDemand.getAppgraintypename() == null ? "" : supplyAndDemand.getAppgraintypename().toString().trim()) + supplyAndDemand.getAppgrainname() + supplyAndDemand.getOtappgrainname();
                }else {
                    type = (supplyAndDemand.getAppgraintypename() == null ? "" : supplyAndDemand.getAppgraintypename().toString().trim()) + supplyAndDemand.getAppgrainname();
                }
                // Hands the record's title, requirement, combined type, amount, price, both grain
                // ids and its supply-or-demand type to MatchActivity under fixed extra keys.
                Intent intent = new Intent(mContext,MatchActivity.class);
                intent.putExtra("name",supplyAndDemand.getGxtitle());
                intent.putExtra("request",supplyAndDemand.getGxrequirement());
                intent.putExtra("type",type);
                intent.putExtra("number",supplyAndDemand.getGxamount());
                intent.putExtra("price",supplyAndDemand.getGxprice());
                intent.putExtra("id1",supplyAndDemand.getAppgrainid());
                intent.putExtra("id2",supplyAndDemand.getAppgraintypeid());
                intent.putExtra("gx",supplyAndDemand.getGxtype());
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 修改进度弹框
     * @param gxid 供需id
     */
    private void showUpdateDialog(final String gxid) {
        // Opens a dialog whose seek bar and percentage text start from mProgress. The "all" button
        // always sends "100", and the OK button sends the latest seek bar value.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_progress, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(inflate).show();
        TextView tvAll = (TextView) inflate.findViewById(R.id.tv_all);
        TextView tvOk = (TextView) inflate.findViewById(R.id.tv_ok);
        SeekBar sbProgress = (SeekBar) inflate.findViewById(R.id.sb_progress);
        final TextView tvProgress = (TextView) inflate.findViewById(R.id.tv_progress);
        sbProgress.setProgress(mProgress);
        tvProgress.setText(mProgress+"%");
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(progress+"%");
                // Writes back into the shared field so the OK button sends the last position the
                // bar was moved to.
                mProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                user.getString("userid", "");
                String sessionid = user.getString("sessionid", "");
                // Sends the fixed value "100" whatever the seek bar shows.
                DBManager.updateSupply(sessionid, gxid, "100", new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        try {
                            Result body = response.body();
                            // With a null body no toast appears, but the dialog is still closed
                            // below.
                            if (body != null) {
                                if ("2".equals(body.getMessage())){
                                    ToastUtil.toast(mContext,"更新成功！");
                                    onAttentionListener.onAttentionClick();
                                }else {
                                    ToastUtil.toast(mContext,"更新失败！");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Runs after the try block, so the dialog closes on any reply, even when
                        // reading the body fails.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // A network failure closes the dialog without any message.
                        dialog.dismiss();
                    }
                });
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                user.getString("userid", "");
                String sessionid = user.getString("sessionid", "");
                // Sends mProgress as decimal text; for example, a bar at 35 sends "35".
                DBManager.updateSupply(sessionid, gxid, mProgress+"", new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        try {
                            Result body = response.body();
                            if (body != null) {
                                if ("2".equals(body.getMessage())){
                                    ToastUtil.toast(mContext,"更新成功！");
                                    onAttentionListener.onAttentionClick();
                                }else {
                                    ToastUtil.toast(mContext,"更新失败！");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 删除弹框
     * @param gxid 供需id
     */
    private void showDeleteDialog(final String gxid) {
        // Asks for confirmation in a dialog that can't be cancelled from outside, so only its two
        // buttons close it. Confirming sends the session id, record id and user id to
        // deleteSupply.
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定删除此项？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences user = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                        String userId = user.getString("userid", "");
                        String sessionid = user.getString("sessionid", "");
                        DBManager.deleteSupply(sessionid, gxid,userId, new Callback<Result>() {
                            @Override
                            public void onResponse(Call<Result> call, Response<Result> response) {
                                try {
                                    Result body = response.body();
                                    if (body != null) {
                                        // Only a reply message of "2" counts as a successful
                                        // delete and triggers the listener; any other message
                                        // shows the failure toast.
                                        if ("2".equals(body.getMessage())){
                                            ToastUtil.toast(mContext,"删除成功！");
                                            onAttentionListener.onAttentionClick();
                                        }else {
                                            ToastUtil.toast(mContext,"删除失败！");
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<Result> call, Throwable t) {
                                // A network failure is only logged, with no message to the user.
                                Log.e("-->>", "onResponse: "+t.toString());
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public int getItemCount() {
        // Tracks the shared list's current size, so the host must notify the adapter after
        // changing that list.
        return mList.size();
    }

    /**
     * Holds one listener at a time; setting a new one replaces the previous one.
     */
    public void setOnAttentionClickListener(OnAttentionListener listener){
        this.onAttentionListener = listener;
    }
    /**
     * Called after a favourite change, progress update or delete whose reply message is "2".
     */
    public interface OnAttentionListener{
        void onAttentionClick();
    }
}
