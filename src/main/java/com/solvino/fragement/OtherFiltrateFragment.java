/*
 * Shows a filter panel with a grid of four status labels, a start date and an end date, and a
 * confirm button that passes the chosen label and both date strings to a DailyListener. The dates
 * start as today and next week. Each date row opens a CalendarDialog prefilled from the current
 * text, and a pick is kept only if CalenderUtil.compareDate returns -1 with the start date first.
 * The context lives in a static field shared by every instance. setOnPositiveClickListener must be
 * called before the confirm button is pressed.
 */
package com.solvino.fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.adapter.FiltrateAdapter;
import com.solvino.caledarDialog.CalendarDialog;
import com.solvino.caledarDialog.CalendarInterface;
import com.solvino.listener.DailyListener;
import com.solvino.util.CalenderUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherFiltrateFragment extends Fragment implements View.OnTouchListener {

    private View view;
    private LinearLayout lin_gv;
    private GridView gv_state;
    private List<String> mStateData;
    private FiltrateAdapter mStateAdapter;
    private String[] mStatestr;
    private LinearLayout lin_start;
    private TextView tv_start;
    private LinearLayout lin_end;
    private TextView tv_end;
    private Button b_positive;
    /**
     * Static, so it is shared by every instance; newInstace and onCreateView overwrite it, and
     * onDestroy clears it.
     */
    private static Context mContext;
    private SharedPreferences sp_user;
    private DailyListener mListener;
    private String userlevel;
    /**
     * Index into mStateData of the last tapped grid cell; it starts at 0, so confirming without a
     * tap sends the first label.
     */
    private int mPosition;

    /**
     * Only the application context is kept here; the fragment's own activity replaces it in the
     * static field when the view is created.
     */
    public static OtherFiltrateFragment newInstace(Context context) {
        mContext = context.getApplicationContext();
        return new OtherFiltrateFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument is not used.
        view = inflater.inflate(R.layout.fragment_other_filtrate, null);
        // The activity replaces the application context here, and the later CalendarDialog
        // builders and toasts use it; init must run before initSetting and initListener because
        // both read the views it looks up.
        mContext = getActivity();
        init();
        initSetting();
        initListener();
        return view;
    }

    private void init() {
        sp_user = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE);
        // Defaults to an empty string when nothing is stored; only the value "2" changes the
        // layout below.
        userlevel = sp_user.getString("userlevel","");
        lin_gv = (LinearLayout) view.findViewById(R.id.lin_gv);
        gv_state = (GridView) view.findViewById(R.id.gv_state);
        lin_start = (LinearLayout) view.findViewById(R.id.lin_start);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        lin_end = (LinearLayout) view.findViewById(R.id.lin_end);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        b_positive = (Button) view.findViewById(R.id.b_positive);
        mStateData = new ArrayList<>();
        mStatestr = new String[]{"全部","未审核","审核通过","审核驳回",};
        for (int i = 0; i < mStatestr.length; i++) {
            mStateData.add(mStatestr[i]);
        }
    }

    private void initSetting() {
        // With the grid hidden the user cannot tap a cell, so mPosition stays 0 and the first
        // label is always sent.
        if (userlevel.equals("2")) {
            lin_gv.setVisibility(View.GONE);
        }
        mStateAdapter = new FiltrateAdapter(mStateData, mContext);
        gv_state.setAdapter(mStateAdapter);
        // Both defaults use the "yyyy-MM-dd" pattern that calendarToInt and compareDate later
        // parse from these same TextViews.
        tv_start.setText(CalenderUtil.getCurrentTime("yyyy-MM-dd"));
        tv_end.setText(CalenderUtil.getNextWeek("yyyy-MM-dd"));
    }

    private void initListener() {
        gv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mPosition is updated on every tap, but the adapter is redrawn only when the
                // checked cell actually changes.
                mPosition = position;
                if (mStateAdapter.getCheckedItem() != position){
                    mStateAdapter.setCheckedItem(position);
                    mStateAdapter.notifyDataSetChanged();
                }
            }
        });
        //开始时间
        lin_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartTime();
            }
        });
        //结束时间
        lin_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEndTime();
            }
        });
        //确定
        b_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when the button is clicked, so they reflect the latest grid tap
                // and date picks.
                mListener.onPositiveClickListener(mStateData.get(mPosition),tv_start.getText().toString(),tv_end.getText().toString());
            }
        });
    }

    private void chooseStartTime() {
        //获取开始时间的int[]形式
        int[] dateStart = CalenderUtil.calendarToInt(tv_start.getText().toString());
        CalendarDialog.Builder builder = new CalendarDialog.Builder(mContext);
        //设置默认开始时间
        builder.setDefaultDate(dateStart[0], dateStart[1], dateStart[2]);
        builder.setOnClickDateListener(new CalendarInterface() {
            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
                String selectedDate = CalenderUtil.formatDate(year, month, day);
                // The picked start is compared against the current end text; on any result other
                // than -1 a toast is shown and the dialog stays open for another pick.
                if (CalenderUtil.compareDate(selectedDate,tv_end.getText().toString(),"yyyy-MM-dd") == -1) {
                    tv_start.setText(selectedDate);
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext,"结束时间必须大于开始时间",Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }

    private void chooseEndTime() {
        //获取结束时间的int[]形式
        int[] dateEnd = CalenderUtil.calendarToInt(tv_end.getText().toString());
        CalendarDialog.Builder builder = new CalendarDialog.Builder(mContext);
        //设置默认结束时间
        builder.setDefaultDate(dateEnd[0], dateEnd[1], dateEnd[2]);
        builder.setOnClickDateListener(new CalendarInterface() {
            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
                String selectedDate = CalenderUtil.formatDate(year, month, day);
                // The argument order is reversed from chooseStartTime: the existing start comes
                // first and the picked date second, with the same -1 rule and the same toast.
                if (CalenderUtil.compareDate(tv_start.getText().toString(), selectedDate, "yyyy-MM-dd") == -1) {
                    tv_end.setText(selectedDate);
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext,"结束时间必须大于开始时间",Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The root view consumes every touch that reaches it, so taps that miss a child stop here
        // instead of reaching views beneath the fragment.
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field is cleared only if it still holds this fragment's activity, so a
        // context stored by a newer instance is left alone.
        if (mContext == getActivity()) {
            mContext = null;
        }
    }

    public void setOnPositiveClickListener(DailyListener DailyListener) {
        mListener = DailyListener;
    }

}
