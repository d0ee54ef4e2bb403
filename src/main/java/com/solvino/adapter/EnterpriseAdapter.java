/*
 * Binds a list of string-keyed maps to rows of the item_enterprise layout for a list view, reusing
 * inflated rows through a ViewHolder kept as each row's tag. Keys "one" to "fou" fill four text
 * views on every row. When info equals "企业信息", the "fiv" key fills a fifth one, and tapping the
 * ll_two area opens ReservoirRegionActivity for that row. showItemMenu names the single row
 * position whose ll_one block and divider are visible. setShowItemMenu and setData only assign
 * fields, so the caller must refresh the list afterwards.
 */
package com.solvino.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.ReservoirRegionActivity;

import java.util.List;
import java.util.Map;

public class EnterpriseAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, Object>> data;
    private Context context;
    private String info;
    /**
     * -1 matches no position, so by default every row hides its ll_one block and divider.
     */
    private int showItemMenu = -1;

    public EnterpriseAdapter(List<Map<String, Object>> list, Context context,String info) {
        this.context=context;
        this.data = list;
        mInflater = LayoutInflater.from(context);
        this.info=info;

    }

    @Override
    public int getCount() {
        // Follows whatever list is held now; setData swaps the reference without notifying the
        // list view.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the row map, so row data must be read from data
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_enterprise, null);
            holder.tv_luffy = (TextView) convertView.findViewById(R.id.tv_luffy);
            holder.ll_one = (LinearLayout) convertView.findViewById(R.id.ll_one);
            holder.tv_one = (TextView) convertView.findViewById(R.id.tv_one);
            holder.tv_two = (TextView) convertView.findViewById(R.id.tv_two);
            holder.tv_thr = (TextView) convertView.findViewById(R.id.tv_thr);
            holder.tv_fou = (TextView) convertView.findViewById(R.id.tv_fou);
            holder.ll_two = (LinearLayout) convertView.findViewById(R.id.ll_two);
            holder.tv_yi = (TextView) convertView.findViewById(R.id.tv_yi);
            holder.iv_yi = (ImageView) convertView.findViewById(R.id.iv_yi);

            holder.view_line = convertView.findViewById(R.id.view_line);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Values must be Strings or null, or the cast throws ClassCastException.
        holder.tv_luffy.setText((String) data.get(position).get("one"));
        holder.tv_one.setText((String) data.get(position).get("two"));
        holder.tv_two.setText((String) data.get(position).get("thr"));
        holder.tv_thr.setText((String) data.get(position).get("fou"));
        // info is fixed at construction and must not be null; for other values these three views
        // keep what the layout gives them.
        if(info.equals("企业信息")){
            holder.tv_fou.setText((String)data.get(position).get("fiv"));
            holder.tv_yi.setText("库区");
            holder.iv_yi.setImageResource(R.mipmap.arrow_right);
        }
        //根据showItemMenu决定菜单显示隐藏

        holder.ll_one.setVisibility(position == showItemMenu ? View.VISIBLE : View.GONE);
        holder.view_line.setVisibility(position == showItemMenu ? View.VISIBLE : View.GONE);

        // A new listener is installed on each bind, so a recycled row opens the row it now shows,
        // read through the captured final position.
        holder.ll_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(info.equals("企业信息")){
                    Intent intent =new Intent(context,ReservoirRegionActivity.class);
                    // The row's "one" value travels as the "btmc" extra alongside its "companyid".
                    intent.putExtra("btmc",(String)data.get(position).get("one"));
                    intent.putExtra("companyid",(String)data.get(position).get("companyid"));
                    context.startActivity(intent);
                }
            }
        });
        convertView.setBackgroundColor(context.getResources().getColor(R.color.color_grey));

        return convertView;
    }


    public void setData(List<Map<String, Object>> list) {
        this.data = list;
    }

    public int getShowItemMenu() {
        return showItemMenu;
    }

    public void setShowItemMenu(int showItemMenu) {
        // Assigns only; pass -1 to hide all menus and refresh the list to redraw rows.
        this.showItemMenu = showItemMenu;
    }

    static class ViewHolder {
        public TextView tv_luffy;
        public LinearLayout ll_one;
        public TextView tv_one;
        public TextView tv_two;
        public TextView tv_thr;
        public TextView tv_fou;
        public LinearLayout ll_two;
        public TextView tv_yi;
        public ImageView iv_yi;
        public View view_line;
    }


}
