/*
 * Builds a filter panel for daily records with a status grid, a second approval-status grid, a
 * start and end date range, and a confirm button that reports the choices to a DailyListener. The
 * user level passed to newInstace decides the status labels and which parts are shown. Level "2"
 * gets three labels and its grid container is hidden, while "3", "4" and "6" get four labels;
 * level "6" also hides the second grid and attaches no adapter to it. onCreateView runs init,
 * initSetting and initListener in that order, because each step uses the views and lists the one
 * before it set up. The confirm handler calls the listener directly, so
 * setOnPositiveClickListenerTwo has to be called before the button can be pressed.
 */
package com.solvino.fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class DailyFiltrateFragment extends Fragment implements View.OnTouchListener {

    private View view;

    private String TAG = "DailyFiltrateFragment";

    /**
     * mUserlevel is static and shared by every instance, so each instance reloads it from its
     * arguments in onCreateView, before init reads it.
     */
    private static String mUserlevel;
    private Context mContext;
    /**
     * Status labels for the first grid and a list copy of them given to its adapter.
     */
    private String[] mStatestr;
    private List<String> mStateData;
    /**
     * Index of the last tapped status item. It starts at Java's default of 0, so an untouched grid
     * reports the first label.
     */
    private int mPosition;

    /**
     * Labels, adapter list and tapped index for the second grid, with the same default of 0 as the
     * status grid.
     */
    private String[] mSecondstr;
    private List<String> mSecondData;
    private int mSecondP;

    private SharedPreferences sp_user;

    //状态
    private GridView gv_state;
    private FiltrateAdapter mStateAdapter;

    private LinearLayout lin_second;
    private GridView gv_second;
    private FiltrateAdapter mSecondAdapter;

    private LinearLayout lin_gv;

    private LinearLayout lin_start;
    private TextView tv_start;
    private LinearLayout lin_end;
    private TextView tv_end;

    //确定按钮
    private Button b_positive;

    private DailyListener mListener;

    /**
     * Sets the shared level at once and also stores it in the arguments, so onCreateView can read
     * it again when the fragment is rebuilt from its arguments.
     */
    public static DailyFiltrateFragment newInstace(Context context, String userLevel) {
        mUserlevel = userLevel;
        DailyFiltrateFragment fragment = new DailyFiltrateFragment();
        Bundle args = new Bundle();
        args.putString("userLevel", userLevel);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        if (getArguments() != null) {
            // Arguments take priority over the static value, so each instance uses the level it
            // was created with.
            mUserlevel = getArguments().getString("userLevel");
        }
        view = inflater.inflate(R.layout.fragment_daily_filtrate, null);
        init();
        initSetting();
        initListener();
        return view;
    }

    /**
     * Looks up the views and fills both label lists; initSetting needs these to exist. For
     * example, level "3" gives four status labels and leaves the grid container visible.
     */
    private void init() {
        lin_gv = (LinearLayout) view.findViewById(R.id.lin_gv);
        gv_state = (GridView) view.findViewById(R.id.gv_state);
        lin_second = (LinearLayout) view.findViewById(R.id.lin_gvtwo);
        gv_second = (GridView) view.findViewById(R.id.gv_second);

        lin_start = (LinearLayout) view.findViewById(R.id.lin_start);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        lin_end = (LinearLayout) view.findViewById(R.id.lin_end);
        tv_end = (TextView) view.findViewById(R.id.tv_end);

        b_positive = (Button) view.findViewById(R.id.b_positive);

        mStateData = new ArrayList<>();
        // mUserlevel must be non-null here, because equals is called on it.
        if (mUserlevel.equals("2")) {
            mStatestr = new String[]{"全部", "已完全审批", "未完全审批"};
            lin_gv.setVisibility(View.GONE);
        } else if (mUserlevel.equals("3") || mUserlevel.equals("4")) {
            mStatestr = new String[]{"全部", "审核通过", "未审核", "审核驳回"};
        } else if (mUserlevel.equals("6")) {
            mStatestr = new String[]{"全部", "审核通过", "未审核", "审核驳回"};
        }
        for (int i = 0; i < mStatestr.length; i++) {
            mStateData.add(mStatestr[i]);
        }

        // The second list is built for every level, even "6" where its grid is hidden, so the
        // confirm handler can still read from it.
        mSecondData = new ArrayList<>();
        mSecondstr = new String[]{"全部", "审批通过", "未审批", "审批驳回"};
        for (int i = 0; i < mSecondstr.length; i++) {
            mSecondData.add(mSecondstr[i]);
        }
    }

    private void initSetting() {
        mStateAdapter = new FiltrateAdapter(mStateData, mContext);
        gv_state.setAdapter(mStateAdapter);

        // The default range runs from today to one week ahead, in yyyy-MM-dd. The date dialogs
        // later parse these texts back with the same pattern.
        tv_start.setText(CalenderUtil.getCurrentTime("yyyy-MM-dd"));
        tv_end.setText(CalenderUtil.getNextWeek("yyyy-MM-dd"));

        if (mUserlevel.equals("6")) {
            lin_second.setVisibility(View.GONE);
        } else {
            mSecondAdapter = new FiltrateAdapter(mSecondData, mContext);
            gv_second.setAdapter(mSecondAdapter);
        }
    }

    private void initListener() {
        gv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "position:" + position);
                mPosition = position;
                // Refreshes only when the selection changes, so tapping the item that is already
                // checked does not redraw the grid.
                if (mStateAdapter.getCheckedItem() != position) {
                    mStateAdapter.setCheckedItem(position);
                    mStateAdapter.notifyDataSetChanged();
                }
            }
        });

        gv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSecondP = position;
                if (mSecondAdapter.getCheckedItem() != position) {
                    mSecondAdapter.setCheckedItem(position);
                    mSecondAdapter.notifyDataSetChanged();
                }
            }
        });

        lin_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartTime();
            }
        });
        lin_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEndTime();
            }
        });

        b_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends label texts rather than indices. For example, level "3" with status index
                // 2 and the second grid untouched sends "未审核", both dates, and "全部".
                mListener.onPositiveClickListenerTwo(mStateData.get(mPosition), tv_start.getText().toString(),
                        tv_end.getText().toString(), mSecondData.get(mSecondP));
            }
        });
    }

    /**
     * 选择起始时间
     */
    private void chooseStartTime() {
        // Parses the current start text into three ints that seed the dialog's default date.
        int[] date = CalenderUtil.calendarToInt(tv_start.getText().toString());
        CalendarDialog.Builder builder = new CalendarDialog.Builder(mContext);
        builder.setDefaultDate(date[0], date[1], date[2]);
        builder.setOnClickDateListener(new CalendarInterface() {
            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
                String date = CalenderUtil.formatDate(year, month, day);
                // A picked start is kept only when compareDate of the new start against the
                // current end returns -1. Otherwise the dialog stays open and a toast says the end
                // must be later than the start.
                if (CalenderUtil.compareDate(date, tv_end.getText().toString(), "yyyy-MM-dd") == -1) {
                    tv_start.setText(date);
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }


    /**
     * 选择结束时间
     */
    private void chooseEndTime() {
        // Mirrors chooseStartTime, but seeds the dialog from the end text and checks the picked
        // date as the later of the two.
        int[] date = CalenderUtil.calendarToInt(tv_end.getText().toString());
        CalendarDialog.Builder builder = new CalendarDialog.Builder(mContext);
        builder.setDefaultDate(date[0], date[1], date[2]);
        builder.setOnClickDateListener(new CalendarInterface() {
            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
                String date = CalenderUtil.formatDate(year, month, day);
                // The argument order is reversed here: the current start comes first and the new
                // end second, so -1 still means start before end.
                if (CalenderUtil.compareDate(tv_start.getText().toString(), date, "yyyy-MM-dd") == -1) {
                    tv_end.setText(date);
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registers the fragment as the touch listener of its own root view.
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view, so touches on empty areas of the
        // panel do not reach views behind it.
        return true;
    }

    /**
     * Stores the callback that the confirm button invokes.
     */
    public void setOnPositiveClickListenerTwo(DailyListener listener) {
        this.mListener = listener;
    }
}
