/*
 * A filter panel that collects a base choice and a date range and hands them to a DailyListener.
 * On creation it reads the level argument and the stored user name. It fills a grid of three base
 * choices only when the level is "4" and the name is not "市直属"; otherwise it hides the grid. It
 * preloads the range from today to next week. Picking a grid item stores its text, and the two
 * date rows open calendar dialogs that accept a date only if the start stays before the end. The
 * positive button passes the choice and both date texts to the listener, so
 * setOnPositiveClickListener must be called before that button is tapped.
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

public class ReallyOtherFiltrateFragment extends Fragment implements View.OnTouchListener {
    private Context mContext;
    /**
     * Static, so every instance shares it; newInstace writes it and onCreateView overwrites it
     * from this instance's arguments.
     */
    private static String mUserlevel;
    private String TAG="ReallyOtherFiltrateFragment";
    private LinearLayout lin_gv, lin_start, lin_end;
    private TextView tv_start, tv_end;
    private GridView gv_base;
    private Button b_positive;
    private View view;
    private List<String> mBaseData;
    private String[] mBaseStr;
    private FiltrateAdapter mBaseAdapter;
    private int mPosition;
    /**
     * base starts as an empty string, so pressing the positive button without picking a grid item
     * passes "" as the base.
     */
    private String base = "", name;
    private SharedPreferences sp_user;
    private DailyListener mListener;

    /**
     * The level is kept in the arguments. It is read back in onCreateView, together with the host
     * context, because init() reads both.
     */
    public static ReallyOtherFiltrateFragment newInstace(Context context, String level) {
        mUserlevel = level;
        ReallyOtherFiltrateFragment fragment = new ReallyOtherFiltrateFragment();
        Bundle args = new Bundle();
        args.putString("level", level);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       view = inflater.inflate(R.layout.fragment_really_filtrate, null);
        mContext = getActivity();
        // The argument value wins over the static one, so this instance uses the level it was
        // created with even if another newInstace call changed the static field since.
        mUserlevel = getArguments().getString("level");
        init();
        initSetting();
        initListener();
        return view;
    }

    //初始化widget
    private void init(){
        sp_user=mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        name=sp_user.getString("name","");

        lin_gv = (LinearLayout) view.findViewById(R.id.lin_gv);
        gv_base = (GridView) view.findViewById(R.id.gv_base);
        lin_start = (LinearLayout) view.findViewById(R.id.lin_start);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        lin_end = (LinearLayout) view.findViewById(R.id.lin_end);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        b_positive = (Button) view.findViewById(R.id.b_positive);

        mBaseData = new ArrayList<String>();
        // Only a level "4" user whose stored name is not "市直属" gets the grid; for everyone else
        // mBaseData stays empty and the grid row is gone.
        if (mUserlevel.equals("4") && !name.equals("市直属")) {
            mBaseStr = new String[]{"全部","本区市粮食局库点", "本区省粮食集团库点"};
            for (int i = 0; i < mBaseStr.length; i++) {
                mBaseData.add(mBaseStr[i]);
            }
        }else{
            lin_gv.setVisibility(View.GONE);
        }
    }

    //初始化数据
    private void initSetting(){
        // A level "4" user named "市直属" still gets an adapter, but it is bound to the empty list
        // while the grid is hidden.
        if(mUserlevel.equals("4")){
            mBaseAdapter=new FiltrateAdapter(mBaseData,mContext);
            gv_base.setAdapter(mBaseAdapter);
        }
        // The default range is today to next week, in the same yyyy-MM-dd pattern that the date
        // dialogs later compare with.
        tv_start.setText(CalenderUtil.getCurrentTime("yyyy-MM-dd"));
        tv_end.setText(CalenderUtil.getNextWeek("yyyy-MM-dd"));
    }

    //初始化button监听事件
    private void initListener(){
        gv_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                // base keeps the item's text, e.g. position 1 gives "本区市粮食局库点", which
                // ReallyOtherListFragment.getInfo maps to unitflag "4".
                base = mBaseData.get(mPosition);
                // The adapter is only told to redraw when the selection actually moves to a new
                // position.
                if (mBaseAdapter.getCheckedItem() != position) {
                    mBaseAdapter.setCheckedItem(position);
                    mBaseAdapter.notifyDataSetChanged();
                }
            }
        });

        lin_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseStartTime();
            }
        });

        lin_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseEndTime();
            }
        });

        b_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the texts shown on screen, so the range is whatever the dialogs last
                // accepted or the defaults.
                mListener.onPositiveClickListener(base, tv_start.getText().toString(), tv_end.getText().toString());
            }
        });
    }

    //选择开始时间
    private void chooseStartTime(){
        // The dialog opens on the start date currently shown, split into the three parts that
        // setDefaultDate takes.
        int[] date = CalenderUtil.calendarToInt(tv_start.getText().toString());

        CalendarDialog.Builder builder = new CalendarDialog.Builder(mContext);
        builder.setDefaultDate(date[0], date[1], date[2]);
        builder.setOnClickDateListener(new CalendarInterface() {
            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
                String date = CalenderUtil.formatDate(year,month,day);
                // The picked date becomes the start only when compareDate(picked, end) returns -1;
                // on any other result the dialog stays open and a toast is shown.
                if (CalenderUtil.compareDate(date, tv_end.getText().toString(), "yyyy-MM-dd") == -1) {
                    tv_start.setText(date);
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext,"结束时间必须大于开始时间",Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.create().show();
    }

    //选择结束时间
    private void chooseEndTime(){
        int[] date = CalenderUtil.calendarToInt(tv_end.getText().toString());
        CalendarDialog.Builder builder = new CalendarDialog.Builder(mContext);
        builder.setDefaultDate(date[0], date[1], date[2]);
        builder.setOnClickDateListener(new CalendarInterface() {
            @Override
            public void onClickDate(DialogInterface dialog, int year, int month, int day) {
                String date = CalenderUtil.formatDate(year,month,day);
                // Mirrors the start check with the arguments swapped: the picked date becomes the
                // end only when compareDate(start, picked) returns -1.
                if (CalenderUtil.compareDate(tv_start.getText().toString(), date, "yyyy-MM-dd") == -1) {
                    tv_end.setText(date);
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
        // The root view takes every touch through onTouch below.
        view.setOnTouchListener(this);
    }

    /**
     * Supplies the listener that the positive button calls; it replaces any earlier one.
     */
    public void setOnPositiveClickListener(DailyListener listener){
        mListener=listener;
    }

    //拦截触摸事件，避免穿透到下层界面
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


}
