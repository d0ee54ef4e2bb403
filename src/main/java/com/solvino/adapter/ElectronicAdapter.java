/*
 * Lists grain depots from maps, showing each depot's name, photo, contact and address, and opens
 * GraintInfoActivity with the row's details when the row is tapped. getView binds each map into a
 * recycled row through a ViewHolder, loads the photo with Universal Image Loader from a URL built
 * from the ip and port string resources, and colors the name by the "tssgflag" value. The click
 * handler reads most extras back from the row's text views, while tel and graindepotid come
 * straight from the map.
 */
package com.solvino.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.GraintInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 *	电子地图适配器
 */
public class ElectronicAdapter extends BaseAdapter {

	private Context context;						//运行上下文
	private List<Map<String, Object>> data;		//数据集合
	private LayoutInflater mInflater;
	private String elont;
	private String elant;
	private String info;
	private int showItemMenu=-1;
	private String eLoaction;
	
	public void setData(List<Map<String, Object>> data) {
		// Swaps the list without notifying; the caller must call notifyDataSetChanged.
		this.data = data;
	}
	
	public void setShowItemMenu(int showItemMenu) {
		this.showItemMenu = showItemMenu;
	}

	public int getShowItemMenu() {
		return showItemMenu;
	}
	
	public ElectronicAdapter(List<Map<String, Object>> data, Context context,String info) {
		// 自定义适配器
		this.context=context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		this.info = info;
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
			convertView = mInflater.inflate(R.layout.item_electronic, null);
			holder.lin_main = (LinearLayout)convertView.findViewById(R.id.lin_main);
			holder.iv_suo = (ImageView)convertView.findViewById(R.id.iv_suo);
			holder.tv_luffy = (TextView)convertView.findViewById(R.id.tv_luffy);
			holder.ll_one = (LinearLayout)convertView.findViewById(R.id.ll_one);
			holder.tv_tssgflag = (TextView)convertView.findViewById(R.id.tv_tssgflag);
			holder.tv_supply = (TextView)convertView.findViewById(R.id.tv_supply);
			holder.tv_demand = (TextView)convertView.findViewById(R.id.tv_demand);
			holder.tv_pic = (TextView)convertView.findViewById(R.id.tv_pic);
			holder.tv_zero = (TextView)convertView.findViewById(R.id.tv_zero);
			holder.tv_companyid = (TextView)convertView.findViewById(R.id.tv_companyid);
			holder.tv_one = (TextView)convertView.findViewById(R.id.tv_one);
			holder.tv_two = (TextView)convertView.findViewById(R.id.tv_two);
			holder.tv_thr = (TextView)convertView.findViewById(R.id.tv_thr);
			holder.lat = (TextView)convertView.findViewById(R.id.lat);
			holder.lon = (TextView)convertView.findViewById(R.id.lon);
			holder.eLoaction = (TextView)convertView.findViewById(R.id.eLoaction);
			holder.btn_price = (Button)convertView.findViewById(R.id.btn_price);
			holder.btn_dao = (Button)convertView.findViewById(R.id.btn_dao);
			holder.btn_test = (Button)convertView.findViewById(R.id.btn_test);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured as final locals so the click listener can use this row's map values rather than
		// view text.
		final String tel = (String)data.get(position).get("two");
		final String graindepotid = (String)data.get(position).get("graindepotid");

		//粮库名称
		holder.tv_luffy.setText((String)data.get(position).get("one"));
		// A missing flag becomes "0", so the text view always holds a flag to test and to pass on.
		if (data.get(position).get("tssgflag")!=null) {
			holder.tv_tssgflag.setText((String)data.get(position).get("tssgflag"));
		} else {
			holder.tv_tssgflag.setText("0");
		}
		// The name turns red only when the flag text is "1"; every other value, including the
		// default "0", sets grey, so a recycled row never keeps an old color.
		if (holder.tv_tssgflag.getText().equals("1")) {	//如果尚内价格有改变，粮库名称显示的是红色的
			holder.tv_luffy.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.tv_luffy.setTextColor(context.getResources().getColor(R.color.text_color_grey_0));
		}
		// Missing supply, demand and picture values become empty text, which clears what a
		// recycled row showed and makes the matching extras empty.
		if (data.get(position).get("zygongying")!=null) {
			holder.tv_supply.setText((String)data.get(position).get("zygongying"));
		} else {
			holder.tv_supply.setText("");
		}
		if (data.get(position).get("zyxuqiu")!=null) {
			holder.tv_demand.setText((String)data.get(position).get("zyxuqiu"));
		} else {
			holder.tv_demand.setText("");
		}
		if (data.get(position).get("pic")!=null) {
			holder.tv_pic.setText((String)data.get(position).get("pic"));
		} else {
			holder.tv_pic.setText("");
		}
		String imageUrl = "http://" + context.getResources().getString(R.string.ip) + ":"
				+ context.getResources().getString(R.string.port)
				+ "/grainplat/" + holder.tv_pic.getText().toString();
		// Shows icon_graint while loading and on failure, caches in memory and on disk, and
		// decodes to RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_graint)
				.showImageOnFail(R.mipmap.icon_graint)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Loads asynchronously into iv_suo; ImageLoader must have been initialized before the
		// first row is bound.
		ImageLoader.getInstance().displayImage(imageUrl,
				holder.iv_suo, options);
		// "zero" is the company name, "two", "thr" and "fou" go into tv_one to tv_thr, "six" into
		// lat, "sev" into lon, and "fou" also fills eLoaction.
		holder.tv_zero.setText((String)data.get(position).get("zero"));
		holder.tv_companyid.setText((String)data.get(position).get("companyid"));
		holder.tv_one.setText((String)data.get(position).get("two"));
		holder.tv_two.setText((String)data.get(position).get("thr"));
		holder.tv_thr.setText((String)data.get(position).get("fou"));
		holder.lat.setText((String)data.get(position).get("six"));
		holder.lon.setText((String)data.get(position).get("sev"));
		holder.eLoaction.setText((String)data.get(position).get("fou"));
		// Debug log of the bound coordinate text under tag "ss".
		Log.d("ss","elant: "+holder.lat.getText());
		Log.d("ss","elont:"+holder.lon.getText());
		// holder is reassigned above, so this final copy is what the anonymous listener can read.
		final ViewHolder finalHolder = holder;



		// Reinstalled on each bind, and finalHolder belongs to this view, so a tap sends whatever
		// the view shows now; text view values go in as CharSequence extras while tel and
		// graindepotid go in as String, so the receiver must use the matching getter.
		holder.lin_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						GraintInfoActivity.class);
				intent.putExtra("companyname",
						finalHolder.tv_zero.getText());
				intent.putExtra("companyid",
						finalHolder.tv_companyid.getText());
				intent.putExtra("name", finalHolder.tv_luffy.getText());
				intent.putExtra("tssgflag",
						finalHolder.tv_tssgflag.getText());
				intent.putExtra("pic", finalHolder.tv_pic.getText());
				intent.putExtra("supply", finalHolder.tv_supply.getText());
				intent.putExtra("demand", finalHolder.tv_demand.getText());
				// The same depot id is sent under both "graindepotid" and "grain_id".
				intent.putExtra("graindepotid",graindepotid);
				intent.putExtra("tel",tel);
				// "condition" carries tv_two (map "thr"), "xxdz" tv_thr (map "fou"), "wd" lat and
				// "jd" lon.
				intent.putExtra("condition",finalHolder.tv_two.getText());
				intent.putExtra("xxdz", finalHolder.tv_thr.getText());
				intent.putExtra("wd", finalHolder.lat.getText());
				intent.putExtra("jd", finalHolder.lon.getText());
				intent.putExtra("grain_id", graindepotid);
				context.startActivity(intent);

			}
		});
		convertView.setBackgroundColor(context.getResources().getColor(R.color.color_grey));	//主界面背景色
		return convertView;
		
	}

	//添加一个内部类,用来存放找到的控件的实例，达到click事件中用;利于程序的健壮
	static class ViewHolder {	//用于减轻findViewById，优化listview
		public TextView tv_luffy;	//首页list的item的textview
		public TextView tv_companyid;//公司编码
		public LinearLayout ll_one;
		public TextView tv_tssgflag;//尚内收购价格是否有变动标识
		public TextView tv_supply;//自有供应
		public TextView tv_demand;//自有需求
		public TextView tv_zero;//公司名称
		public TextView tv_pic;//粮库图片
		public TextView tv_one;//粮库联系方式
		public TextView tv_two;//粮库详细情况
		public TextView tv_thr;//粮库详细地址
		public ImageView iv_suo;//粮库图片
		public LinearLayout lin_main;//整体
		public TextView lat;//纬度
		public TextView lon;//经度
		public Button btn_price;
		public Button btn_dao;
		public Button btn_test;
		/**
		 * Shows "fou", the same value as tv_thr.
		 */
		public TextView eLoaction;
		public View view_line;
	}

}
