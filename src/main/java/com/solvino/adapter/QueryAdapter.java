/*
 * Shows a list of reservation records as rows built from the item_query layout, with one map per
 * row. Each row shows two header values, a status label taken from the "ten" key, and a block of
 * detail fields. Which action buttons appear depends on that status and on the user level read
 * from the "user" shared preferences when the adapter is built. Button clicks pass the row's
 * "formid" and an action code to the listener set through setOnAttentionClickListener. The
 * showItemMenu index picks the single row whose detail block is expanded.
 */
package com.solvino.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.rebuildthird.adapter.SellYuyueAdapter;
import com.solvino.rebuildthird.util.DataHandleUtil;

import java.util.List;
import java.util.Map;

public class QueryAdapter extends BaseAdapter {
	private final static String TAG = "QueryAdapter";
	private Context context;
	private List<Map<String, Object>> data;
	private LayoutInflater mInflater = null;
	/**
	 * Read only inside click handlers, so it must be set before any row's action button is tapped.
	 * It uses SellYuyueAdapter's listener type, not the interface declared in this class.
	 */
	private SellYuyueAdapter.OnAttentionListener onAttentionListener;


    /**
     * Drives the button logic in getView: only the value "6" gets the two-button actions. Any
     * other value, including the empty default, falls to the single-button or no-button branches.
     */
    private final String userlevel;

    /**
     * Position of the expanded row. The starting value -1 matches no position, so every row starts
     * collapsed.
     */
    private int showItemMenu = -1;

	public QueryAdapter(List<Map<String, Object>> data,
			Context context) {
		super();
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Read once here, so a level saved to the preferences later is not seen until a new
        // adapter is built.
        userlevel = sharedPreferences.getString("userlevel", "");

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the row map. Callers that need row values
		// must index the data list themselves.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Inflates and looks up child views only when no recycled view is passed in. The holder is
		// stored in the view's tag, so later binds skip the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			try {
				convertView = mInflater.inflate(R.layout.item_query, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

            viewHolder.tv_luffy = (TextView) convertView
                    .findViewById(R.id.tv_luffy);
            viewHolder.tv_naruto = (TextView) convertView
                    .findViewById(R.id.tv_naruto);
            viewHolder.tv_natsu = (TextView) convertView
                    .findViewById(R.id.tv_natsu);
            viewHolder.ll_one = (LinearLayout) convertView
                    .findViewById(R.id.ll_one);//其它信息
            viewHolder.lin_six = (LinearLayout) convertView
                    .findViewById(R.id.lin_six);//理由、运单信息
            viewHolder.tv_one = (TextView) convertView
                    .findViewById(R.id.tv_one);
            viewHolder.tv_two = (TextView) convertView
                    .findViewById(R.id.tv_two);
            viewHolder.tv_thr = (TextView) convertView
                    .findViewById(R.id.tv_thr);
            viewHolder.tv_fou = (TextView) convertView
                    .findViewById(R.id.tv_fou);
            viewHolder.tv_fiv = (TextView) convertView
                    .findViewById(R.id.tv_fiv);
            viewHolder.tv_six = (TextView) convertView
                    .findViewById(R.id.tv_six);
            viewHolder.tv_sev = (TextView) convertView
                    .findViewById(R.id.tv_sev);
            viewHolder.btn_cancel = (Button) convertView
                    .findViewById(R.id.btn_cancel);
            viewHolder.btn_ok = (Button) convertView
                    .findViewById(R.id.btn_ok);
            viewHolder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_luffy.setText(DataHandleUtil.handleNull(data.get(position).get("one")));
        viewHolder.tv_naruto.setText(DataHandleUtil.handleNull(data.get(position).get("ele")));
        // A recycled row keeps the visibility set by its previous bind, so these defaults are
        // reset first. lin_six stays hidden except for status "2", and each status branch below
        // then sets both buttons itself.
        viewHolder.lin_six.setVisibility(View.GONE);
        viewHolder.btn_cancel.setVisibility(View.VISIBLE);

        // Status values are compared as strings: "0", "1", "2", "-1", "3" and "4" each get their
        // own label, color and buttons.
        if ("0".equals(data.get(position).get("ten"))) {
            viewHolder.tv_natsu.setText("待确认");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#CD0000"));
            // Level "6" on a pending row gets both buttons. OK sends the row's formid with code 1,
            // and cancel sends it with code 2.
            if ("6".equals(userlevel)) {
                viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                viewHolder.btn_ok.setVisibility(View.VISIBLE);
                viewHolder.btn_ok.setText("确认");
                viewHolder.btn_cancel.setText("退回");
                viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler reads data at click time rather than bind time. If setData
                        // has swapped the list before a redraw, position indexes the new list.
                        String sellerorderid = DataHandleUtil.handleNull(data.get(position).get("formid"));
                        onAttentionListener.onAttentionClick(sellerorderid, 2);
                    }
                });
                viewHolder.btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String buyerorderid = DataHandleUtil.handleNull(data.get(position).get("formid"));
                        onAttentionListener.onAttentionClick(buyerorderid, 1);
                    }
                });
            } else {//企业用户
                // Other levels see only the cancel button, which sends the formid with code -1.
                // btn_ok is hidden but keeps its text.
                viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                viewHolder.btn_ok.setVisibility(View.GONE);
                viewHolder.btn_ok.setText("确认");
                viewHolder.btn_cancel.setText("取消");
                viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String buyerorderid = DataHandleUtil.handleNull(data.get(position).get("formid"));
                        onAttentionListener.onAttentionClick(buyerorderid, -1);
                    }
                });
            }
        } else if ("1".equals(data.get(position).get("ten"))) {
            // Status "1": level "6" gets OK sending code 3 and cancel sending code 4; other levels
            // get no buttons.
            viewHolder.tv_natsu.setText("预约成功");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#008B00"));
            if ("6".equals(userlevel)) {
                viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                viewHolder.btn_ok.setVisibility(View.VISIBLE);
                viewHolder.btn_ok.setText("已交易");
                viewHolder.btn_cancel.setText("未交易");
                viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String buyerorderid = DataHandleUtil.handleNull(data.get(position).get("formid"));
                        onAttentionListener.onAttentionClick(buyerorderid, 4);
                    }
                });
                viewHolder.btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String buyerorderid = DataHandleUtil.handleNull(data.get(position).get("formid"));
                        onAttentionListener.onAttentionClick(buyerorderid, 3);
                    }
                });
            } else {//企业用户
                viewHolder.btn_cancel.setVisibility(View.GONE);
                viewHolder.btn_ok.setVisibility(View.GONE);
            }

        } else if ("2".equals(data.get(position).get("ten"))) {
            viewHolder.tv_natsu.setText("预约退回");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#000000"));
            // Status "2" is the only branch that shows the lin_six block.
            viewHolder.lin_six.setVisibility(View.VISIBLE);
            viewHolder.btn_cancel.setVisibility(View.GONE);
            viewHolder.btn_ok.setVisibility(View.GONE);
        } else if ("-1".equals(data.get(position).get("ten"))) {
            // Status "-1" shows only the label, with both buttons hidden.
            viewHolder.tv_natsu.setText("预约取消");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#000000"));
            viewHolder.btn_cancel.setVisibility(View.GONE);
            viewHolder.btn_ok.setVisibility(View.GONE);

        } else if ("3".equals(data.get(position).get("ten"))) {
            // Status "3" and status "4" differ only in the label text. Both show only btn_ok,
            // whose text depends on the "pj" value.
            viewHolder.tv_natsu.setText("已交易");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#000000"));
            viewHolder.btn_cancel.setVisibility(View.GONE);
            viewHolder.btn_ok.setVisibility(View.VISIBLE);
            // "pj" counts as already rated unless it is null, "", "0" or "0.0". For example, "4.5"
            // gives 已评价, while "0" gives 去评价, and a click then sends formid, userid and code 100.
            if (!"0".equals(data.get(position).get("pj")) && !"0.0".equals(data.get(position).get("pj"))
                    && data.get(position).get("pj") != null && !"".equals(data.get(position).get("pj"))) {
                viewHolder.btn_ok.setText("已评价");
                // Clears a click listener that an earlier bind of this recycled view may have
                // attached. Without it, an already-rated row would still fire a rating action.
                viewHolder.btn_ok.setOnClickListener(null);
            } else {
                viewHolder.btn_ok.setText("去评价");
                viewHolder.btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sellerorderid = DataHandleUtil.handleNull(data.get(position).get("formid"));
                        String userid = DataHandleUtil.handleNull(data.get(position).get("userid"));
                        onAttentionListener.onAttentionClick(sellerorderid, userid, 100);
                    }
                });
            }
        } else if ("4".equals(data.get(position).get("ten"))) {
            // Same as status "3" apart from the label, including the same "pj" test and code 100.
            viewHolder.tv_natsu.setText("未交易");
            viewHolder.tv_natsu.setTextColor(Color.parseColor("#000000"));
            viewHolder.btn_cancel.setVisibility(View.GONE);
            viewHolder.btn_ok.setVisibility(View.VISIBLE);
            if (!"0".equals(data.get(position).get("pj")) && !"0.0".equals(data.get(position).get("pj"))
                    && data.get(position).get("pj") != null && !"".equals(data.get(position).get("pj"))) {
                viewHolder.btn_ok.setText("已评价");
                viewHolder.btn_ok.setOnClickListener(null);
            } else {
                viewHolder.btn_ok.setText("去评价");
                viewHolder.btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sellerorderid = DataHandleUtil.handleNull(data.get(position).get("formid"));
                        String userid = DataHandleUtil.handleNull(data.get(position).get("userid"));
                        onAttentionListener.onAttentionClick(sellerorderid, userid, 100);
                    }
                });
            }
        }

		// Each value is cast to String, so a non-String value throws ClassCastException, which is
		// caught and logged. Fields after the failing one are not set in that pass.
		try {
			viewHolder.tv_one.setText((String) data.get(position).get("thr"));
			viewHolder.tv_two.setText((String) data.get(position).get("fou"));
			viewHolder.tv_thr.setText((String) data.get(position).get("fiv"));
			viewHolder.tv_fou.setText((String) data.get(position).get("six"));
			viewHolder.tv_fiv.setText((String) data.get(position).get("sev"));
			viewHolder.tv_six.setText((String) data.get(position).get("eig"));
            // "nin" shows as empty text when it is null or "".
            if (data.get(position).get("nin") != null && !"".equals(data.get(position).get("nin"))) {
                viewHolder.tv_sev.setText(DataHandleUtil.handleNull(data.get(position).get("nin")));
            } else {
                viewHolder.tv_sev.setText("");
            }
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "参数异常");
		}
		// Only the row whose position equals showItemMenu shows ll_one and the divider. For
		// example, showItemMenu 3 expands row 3 and collapses all others, and -1 collapses all
		// rows.
		viewHolder.ll_one.setVisibility(position == showItemMenu ? View.VISIBLE : View.GONE);
		viewHolder.view_line.setVisibility(position == showItemMenu ? View.VISIBLE : View.GONE);
		// Set on every bind, so each recycled view gets the same background whatever its earlier
		// state.
		convertView.setBackgroundColor(context.getResources().getColor(R.color.color_grey));
		return convertView;
	}

    public void setOnAttentionClickListener(SellYuyueAdapter.OnAttentionListener onAttentionListener) {
        this.onAttentionListener = onAttentionListener;
    }

    public interface OnAttentionListener {
        public void onAttentionClick();
    }

    /**
     * Only replaces the list reference. The list redraws after the caller invokes
     * notifyDataSetChanged, and any click that comes before that reads the new list.
     */
    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    public int getShowItemMenu() {
        return showItemMenu;
    }

    /**
     * Takes effect on the next redraw. Any value that is not a valid position collapses every row.
     */
    public void setShowItemMenu(int showItemMenu) {
        this.showItemMenu = showItemMenu;
    }

    /**
     * Caches the row's child views in the row's tag so rebinding skips repeated lookups.
     */
    static class ViewHolder {
        public TextView tv_luffy;
        public TextView tv_naruto;
        public TextView tv_natsu;
        public LinearLayout ll_one;
        public TextView tv_one;
        public TextView tv_two;
        public TextView tv_thr;
        public TextView tv_fou;
        public TextView tv_fiv;
        public TextView tv_six;
        public TextView tv_sev;
        public Button btn_cancel;
        public Button btn_ok;
        public View view_line;
        public LinearLayout lin_six;
    }
}
