/*
 * Lists company rows from maps keyed "one" to "sev", with a detail block shown only on the row
 * whose index equals showItemMenu. Tapping ll_two in any row opens EnterpriseActivity with that
 * row's "one" value. The host picks the expanded row with setShowItemMenu and must refresh the
 * list itself.
 */
package com.solvino.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.EnterpriseActivity;

import java.util.List;
import java.util.Map;

public class ElecAdapter extends BaseAdapter {

	private Context context;						//运行上下文
	private List<Map<String, Object>> data;		//数据集合
	private LayoutInflater mInflater = null;
	/**
	 * Index of the single expanded row; the start value -1 matches no position, so every row
	 * starts collapsed.
	 */
	private int showItemMenu=-1;

	public ElecAdapter(List<Map<String, Object>> data, Context context) {
		// 自定义适配器
		this.context=context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每一条Item展示的view
		// 提高效率，采用Holder原理
		ViewHolder holder = null;
		// Inflates and looks up views only when no recycled view is offered.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_com_item, null);
			holder.tv_luffy = (TextView)convertView.findViewById(R.id.tv_luffy);
			holder.tv_naruto = (TextView)convertView.findViewById(R.id.tv_naruto);
			holder.ll_one = (LinearLayout)convertView.findViewById(R.id.ll_one);
			holder.tv_one = (TextView)convertView.findViewById(R.id.tv_one);
			holder.tv_two = (TextView)convertView.findViewById(R.id.tv_two);
			holder.tv_thr = (TextView)convertView.findViewById(R.id.tv_thr);
			holder.tv_fou = (TextView)convertView.findViewById(R.id.tv_fou);
			holder.tv_fiv = (TextView)convertView.findViewById(R.id.tv_fiv);
			holder.ll_two = (LinearLayout)convertView.findViewById(R.id.ll_two);
			holder.tv_yi = (TextView)convertView.findViewById(R.id.tv_yi);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are cast to String, so each key must hold a String or be absent; "one" and "two"
		// fill the header, and "thr" to "sev" fill tv_one to tv_fiv in order.
		holder.tv_luffy.setText((String)data.get(position).get("one"));
		holder.tv_naruto.setText((String)data.get(position).get("two"));
		
		holder.tv_one.setText((String)data.get(position).get("thr"));
		holder.tv_two.setText((String)data.get(position).get("fou"));
		holder.tv_thr.setText((String)data.get(position).get("fiv"));
		holder.tv_fou.setText((String)data.get(position).get("six"));
		holder.tv_fiv.setText((String)data.get(position).get("sev"));
		holder.tv_yi.setText("详情");
		// Both the block and its line are set on every bind, so a recycled row never keeps another
		// row's state; with showItemMenu 2, row 2 shows them and rows 0, 1 and 3 hide them.
		holder.ll_one.setVisibility(position==showItemMenu ? View.VISIBLE : View.GONE);
		holder.view_line.setVisibility(position==showItemMenu ? View.VISIBLE : View.GONE);
		// A new listener on each bind captures the current final position, so a recycled view
		// opens the row it now shows.
		holder.ll_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, EnterpriseActivity.class);
				intent.putExtra("btmc", (String)data.get(position).get("one"));
				context.startActivity(intent);
			}
		});
		convertView.setBackgroundColor(context.getResources().getColor(R.color.color_grey));	//主界面背景色
		return convertView;
		
	}

	//添加一个内部类,用来存放找到的控件的实例，达到click事件中用;利于程序的健壮
	static class ViewHolder {	//用于减轻findViewById，优化listview
		public TextView tv_luffy;	//首页list的item的textview
		public TextView tv_naruto;
		public LinearLayout ll_one;
		public TextView tv_one;
		public TextView tv_two;
		public TextView tv_thr;
		public TextView tv_fou;
		public TextView tv_fiv;
		public LinearLayout ll_two;
		public TextView tv_yi;
		public View view_line;
	}


	public int getShowItemMenu() {
		return showItemMenu;
	}

	public void setShowItemMenu(int showItemMenu) {
		// Only stores the index; call notifyDataSetChanged afterward so getView applies the new
		// visibility.
		this.showItemMenu = showItemMenu;
	}

}
