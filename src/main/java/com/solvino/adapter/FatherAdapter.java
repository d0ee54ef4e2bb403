/*
 * Feeds an expandable list whose group maps carry a "date", an optional "spflag" and their child
 * maps under "list". mStyle ("1", "2" or "3") picks which child keys supply the name and status
 * and whether group dates are cut to ten characters. mShow decides whether groups show a review
 * flag and a submit button. The button opens DailyEditHighActivity for a result through the
 * context, which must be a DailyListActivity. childData is a shared scratch field that
 * getChildrenCount, getChild and getChildView each overwrite before use.
 */
package com.solvino.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.DailyEditHighActivity;
import com.solvino.activity.DailyListActivity;
import com.solvino.util.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FatherAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Map<String, Object>> data;
    /**
     * When false, every group hides both its flag and its submit button.
     */
    private boolean mShow;
    private String mStyle;
    private LayoutInflater mInflater;
    /**
     * Holds only the child list of the group most recently asked for; nothing relies on it between
     * calls.
     */
    private List<Map<String, Object>> childData;

    public FatherAdapter(List<Map<String, Object>> data, Context context, String mStyle, boolean mShow) {
        this.context = context;
        this.data = data;
        this.mStyle = mStyle;
        this.mShow = mShow;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group map needs a List under "list", or this throws NullPointerException or
        // ClassCastException.
        childData = (List<Map<String, Object>>) data.get(groupPosition).get("list");
        return childData.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        childData = (List<Map<String, Object>>) data.get(groupPosition).get("list");
        return childData.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            try {
                convertView = mInflater.inflate(R.layout.item_father, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_fathertitle);
                holder.tv_toSubmit = (TextView) convertView.findViewById(R.id.tv_toSubmit);
                holder.tv_flag = (TextView) convertView.findViewById(R.id.tv_fahterflag);
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String createStr = "";
        // Styles "2" and "3" keep the first ten characters, the length of a yyyy-MM-dd date, so a
        // time part is dropped; a shorter value throws.
        if (mStyle.equals("2") || mStyle.equals("3")) {
            createStr = data.get(groupPosition).get("date").toString().substring(0, 10);
        } else {
            createStr = data.get(groupPosition).get("date").toString();
        }
        holder.tv_title.setText(createStr);
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = ft.format(new Date());
        if (mShow) {
            // A present spflag marks a reported group; codes "0", "1" and "2" map to labels and
            // any other code sets no text.
            if (data.get(groupPosition).get("spflag") != null) {
                String spFlag = data.get(groupPosition).get("spflag").toString();
                if (spFlag.equals("0")) {
                    holder.tv_flag.setText("未审核");
                } else if (spFlag.equals("1")) {
                    holder.tv_flag.setText("审核通过");
                } else if (spFlag.equals("2")) {
                    holder.tv_flag.setText("审核驳回");
                }
                // Style "3" hides the flag even when a review state exists.
                if (mStyle.equals("3")) {
                    holder.tv_flag.setVisibility(View.GONE);
                }
                // Reported groups never offer the submit button.
                holder.tv_toSubmit.setVisibility(View.GONE);
            } else {

                final boolean isTodayOrYesterday;
                try {
                    // The button becomes visible only when either DataUtil check returns true; if
                    // one throws, the exception is printed and the button's visibility is left as
                    // it was.
                    isTodayOrYesterday = DataUtil.isToday(createStr) || DataUtil.isYesterday(createStr);
                    if (isTodayOrYesterday) {
                        holder.tv_toSubmit.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_toSubmit.setVisibility(View.VISIBLE);
                        holder.tv_toSubmit.setVisibility(View.GONE);
                    }
                    // Unreported groups show placeholder text unless the style is "3", which hides
                    // the flag.
                    if(!mStyle.equals("3")){
                        holder.tv_flag.setText("未上报,暂无审核状态");
                    }else {
                        holder.tv_flag.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            holder.tv_toSubmit.setVisibility(View.GONE);
            holder.tv_flag.setVisibility(View.GONE);
        }

        Log.d("TAG", "createStr:" + createStr);
        // The anonymous listener can only capture an effectively final local, hence this copy.
        final String finalCreateStr = createStr;
        holder.tv_toSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 2 and an empty "keyid" go with the group's date; a context that
                // is not a DailyListActivity throws ClassCastException on tap.
                Intent intent = new Intent(context, DailyEditHighActivity.class);
                intent.putExtra("keyid", "");
                intent.putExtra("date", finalCreateStr);
                ((DailyListActivity) context).startActivityForResult(intent, 2);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.item_child, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_childtitle);
            holder.tv_flag = (TextView) convertView.findViewById(R.id.tv_childflag);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        try {
            // A missing child key makes toString throw NullPointerException, and the catch clears
            // the title and flag.
            childData = (List<Map<String, Object>>) data.get(groupPosition).get("list");
            String keyId = "";
            String regionName = "";
            String status = "";
            // Style "1" reads the name from "kdmc" and status from "spflagcounty"; style "3" reads
            // "spflagprovince" and all other styles "spflagcity".
            if (!mStyle.equals("1")) {
                keyId = childData.get(childPosition).get("createtimedaystr").toString();
                regionName = childData.get(childPosition).get("areaname").toString();
                if (mStyle.equals("3")) {
                    status = childData.get(childPosition).get("spflagprovince").toString();
                } else {
                    status = childData.get(childPosition).get("spflagcity").toString();
                }
            } else {
                keyId = childData.get(childPosition).get("createtimedaystr").toString();
                regionName = childData.get(childPosition).get("kdmc").toString();
                status = childData.get(childPosition).get("spflagcounty").toString();
            }


            // drop the last two characters of the status value
            status = status.substring(0, status.length() - 2);
            // Name and createtimedaystr are joined with no separator.
            holder.tv_title.setText(regionName + keyId);
            // After the trim above, "1.0" for example becomes "1". A status shorter than two
            // characters throws, and the catch clears the title and flag.
            if (status.equals("0")) {
                holder.tv_flag.setText("未审批");
            } else if (status.equals("1")) {
                holder.tv_flag.setText("审批通过");
            } else if (status.equals("2")) {
                holder.tv_flag.setText("审批驳回");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so a recycled row shows no stale text after a failed bind.
            holder.tv_title.setText("");
            holder.tv_flag.setText("");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setData(List<Map<String, Object>> data) {
        // Replaces the reference only; the caller must notify the list view to redraw.
        this.data = data;
    }

    static class GroupViewHolder {
        public TextView tv_title;
        public TextView tv_flag;
        public TextView tv_toSubmit;
    }

    static class ChildViewHolder {
        public TextView tv_title;
        public TextView tv_flag;
    }
}
