/*
 * Shows one row per report map with its "date" as the title and a review status from "spflag", and
 * hides the status on every row when the user level given at construction is "2". Row views are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.solvino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvino.R;

import java.util.List;
import java.util.Map;

/**
 * 其他日报适配器	
 */
public class DailyOtherAdapter extends BaseAdapter {

	private Context context;						//运行上下文
	private List<Map<String, Object>> data;		//数据集合
	private LayoutInflater mInflater;
	/**
	 * Fixed at construction and compared with equals in getView, so it must not be null.
	 */
	private String userlevel;

	public void setData(List<Map<String, Object>> data) {
		// Swaps the list without notifying; the caller must call notifyDataSetChanged for the list
		// to redraw.
		this.data = data;
	}
	
	public DailyOtherAdapter(Context context, List<Map<String, Object>> data, String userlevel) {
		// 自定义适配器
		this.context = context;
		this.userlevel = userlevel;
		this.data = data;
		mInflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		// 如果返回的数据是0条，那么不会调用其他方法了
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每一条Item展示的view
		// 提高效率，采用Holder原理
		ViewHolder holder = null;
		// Inflates and looks up views only when no recycled view is offered.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_daily, null);
			holder.tv_titlename = (TextView)convertView.findViewById(R.id.tv_titlename);
			holder.tv_spflag = (TextView)convertView.findViewById(R.id.tv_spflag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row map needs a non-null "date", since toString is called on it.
		holder.tv_titlename.setText(data.get(position).get("date").toString());
		// Same status mapping as the county list but read from "spflag". A null or other value
		// shows no status text.
		holder.tv_spflag.setText("");
		if (data.get(position).get("spflag")!=null) {
			if (data.get(position).get("spflag").equals("0")){
				holder.tv_spflag.setText("未审核");
				holder.tv_spflag.setTextColor(context.getResources().getColor(R.color.color_orange));
			} else if (data.get(position).get("spflag").equals("1")) {
				holder.tv_spflag.setText("审核通过");
				holder.tv_spflag.setTextColor(context.getResources().getColor(R.color.color_green2));
			} else if (data.get(position).get("spflag").equals("2")) {
				holder.tv_spflag.setText("审核驳回");
				holder.tv_spflag.setTextColor(context.getResources().getColor(R.color.red));
			}
		}
		//用户级别为2时不显示审核结果
		if (userlevel.equals("2")) {
			// Visibility is only ever set to GONE; because userlevel never changes, every row gets
			// the same answer and no row needs resetting to VISIBLE.
			holder.tv_spflag.setVisibility(View.GONE);
		}
		convertView.setBackgroundColor(context.getResources().getColor(R.color.color_grey));	//主界面背景色
		return convertView;
	}
	
	//添加一个内部类,用来存放找到的控件的实例，达到click事件中用;利于程序的健壮
	static class ViewHolder {
		public TextView tv_titlename;//标题
		public TextView tv_spflag;	//审批标识
	}
	
}
