/*
 * Builds a filter panel for storage points with a location grid, a supply and demand grid, a
 * capacity-condition picker, and a text query. The confirm button passes the chosen location
 * label, the condition string, the supply label and the trimmed query to an EleFiltrateListener.
 * onCreateView resets the shared context to the hosting activity, then runs init, initSetting and
 * initListener in order. The progress dialog that the handler shows and hides is created in init
 * from that context. The listener must be set through setOnPositiveClickListener before confirm is
 * pressed, because the handler calls it directly.
 */
package com.solvino.fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvino.R;
import com.solvino.adapter.FiltrateAdapter;
import com.solvino.adapter.SearchViewDialogAdapter;
import com.solvino.custom.ProgressDialog;
import com.solvino.custom.SearchViewDialog;
import com.solvino.listener.EleFiltrateListener;
import com.solvino.listener.SearchViewListener;

import java.util.ArrayList;
import java.util.List;

public class EleFiltrateFragment extends Fragment implements View.OnTouchListener {

    private View view;

    private String TAG = "EleFiltrateFragment";

    /**
     * This static field is shared by all instances and set by newInstace and again in
     * onCreateView from the hosting activity. init needs it for the progress dialog.
     */
    private static Context mContext;

    private GridView gv_state, gv_send;
    private LinearLayout lin_condition;
    private Button b_positive;

    private EditText et_query;
    private ProgressDialog progress;

    //库点
    private String[] mText;
    /**
     * Index of the tapped location. Its default of 0 means an untouched grid reports "全部库点".
     */
    private int mPosition;
    private FiltrateAdapter mAdapter;
    private List<String> mData;

    //仓容状态
    private int selectCondition = 0;
    private String[] conditions;
    private TextView tv_condition;
    /**
     * Condition text sent on confirm. It stays empty while the first entry, meaning all, is
     * chosen.
     */
    private String state = "";

    //供应、需求
    private String[] mSend;
    private FiltrateAdapter mSendAdapter;
    private List<String> mDataSend;
    /**
     * Index of the tapped supply or demand item, with a default of 0.
     */
    private int mSendPosition;

    private String query;

    private EleFiltrateListener mListener;

    /**
     * Drives the progress dialog by message code: 0 shows it, 1 hides it and shows a connection
     * timeout toast, and 2 only hides it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                progress.show();
            } else if (msg.what == 1) {
                progress.dismiss();
                Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                progress.dismiss();
            }
        }
    };

    /**
     * Stores the given context in the shared field before the fragment exists. onCreateView later
     * replaces it with the activity.
     */
    public static EleFiltrateFragment newInstace(Context context) {
        mContext = context;
        return new EleFiltrateFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_elefiltrate, null);
        init();
        initSetting();
        initListener();
        return view;
    }

    private void init() {
        // Created first because it depends on mContext, which onCreateView has already set.
        progress = new ProgressDialog.Builder(mContext).create();
        gv_state = (GridView) view.findViewById(R.id.gv_state);
        gv_send = (GridView) view.findViewById(R.id.gv_send);
        et_query = (EditText) view.findViewById(R.id.et_query);

        mData = new ArrayList<>();
        mDataSend = new ArrayList<>();

        mText = new String[]{"全部库点", "托市库点"};
        for (int i = 0; i < mText.length; i++) {
            mData.add(mText[i]);
        }

        mSend = new String[]{"全部", "供应", "需求"};
        for (int i = 0; i < mSend.length; i++) {
            mDataSend.add(mSend[i]);
        }

        b_positive = (Button) view.findViewById(R.id.b_positive);

        lin_condition = (LinearLayout) view.findViewById(R.id.lin_condition);
        tv_condition = (TextView) view.findViewById(R.id.tv_condition);

        conditions = new String[]{"全部", "仓容充足", "仓容紧张", "无空仓暂停收购"};
    }

    private void initSetting() {
        mAdapter = new FiltrateAdapter(mData, mContext);
        mSendAdapter = new FiltrateAdapter(mDataSend, mContext);
        gv_state.setAdapter(mAdapter);
        gv_send.setAdapter(mSendAdapter);
        // Shows the first condition at start, which matches selectCondition 0 and an empty state.
        tv_condition.setText(conditions[0]);
    }

    private void initListener() {
        gv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "position:" + position);
                mPosition = position;
                if (mAdapter.getCheckedItem() != position) {
                    mAdapter.setCheckedItem(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        lin_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchViewDialog.Builder builder = new SearchViewDialog.Builder(mContext);
                builder.setTitle("仓容状态");
                builder.setName(conditions);
                builder.setSelectedName(selectCondition);
                // Search is turned off, which is why the query callbacks below are left empty.
                builder.isShowSearch(false);
                builder.setOnClickListener(new SearchViewListener() {
                    @Override
                    public void onQueryTextChange(String newText, SearchViewDialogAdapter adapter) {

                    }

                    @Override
                    public void onItemClick(DialogInterface dialog, int which) {
                        selectCondition = which;
                        tv_condition.setText(conditions[selectCondition]);
                        // Maps the dialog choice to the value sent on confirm. For example, which
                        // 2 sets state to "仓容紧张", while which 0 sets it to "".
                        if (selectCondition == 0) {
                            state = "";
                        } else {
                            state = conditions[selectCondition];
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onSearchFor(String searchText, SearchViewDialogAdapter adapter) {
                    }
                });
                builder.create().show();
            }
        });

        gv_send.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSendPosition = position;
                if (mSendAdapter.getCheckedItem() != position) {
                    mSendAdapter.setCheckedItem(position);
                    mSendAdapter.notifyDataSetChanged();
                }
            }
        });

        b_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a query of only spaces is sent as an empty string.
                query = et_query.getText().toString().trim();
                // Sends labels rather than indices. For example, location 1, condition 0 and
                // supply 2 send "托市库点", "", "需求" and the query.
                mListener.onPositiveClickListener(mData.get(mPosition), state, mDataSend.get(mSendPosition), query);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Makes the fragment handle touches on its root view.
        view.setOnTouchListener(this);
    }

    /**
     * Stores the callback that the confirm button invokes.
     */
    public void setOnPositiveClickListener(EleFiltrateListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the root view, so touches do not pass to views behind the panel.
        return true;
    }
}
