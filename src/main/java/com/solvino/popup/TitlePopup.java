/*
 * A focusable popup window that shows a list built from a list of maps and reports the clicked
 * position through a PopupInterface. The constructor inflates the layout, measures its natural
 * width and wires up item clicks. show then binds a fresh adapter and places the window under the
 * anchor view, near the right edge of the screen.
 */
package com.solvino.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvino.R;
import com.solvino.adapter.PopupAdapter;
import com.solvino.util.MeasureUtil;

import java.util.List;
import java.util.Map;

/**
 * PopupMenu
 *
 */
public class TitlePopup extends PopupWindow {

    private PopupInterface listener;
    private Context mContext;
    private List<Map<String, Object>> data;
    private View contentView;
    private ListView mListView;

    private int mPopupWidth;
    private int mScreenWidth;
    /**
     * Reused buffer for the anchor's on-screen x and y; only y is used for placement.
     */
    private final int[] mLocation = new int[2];

    public TitlePopup(Context context, List<Map<String, Object>> data) {
        this.mContext = context;
        this.data = data;

        // 设置布局的参数
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // 获取屏幕的宽度
        mScreenWidth = MeasureUtil.getScreenWidth(mContext);

        // 设置加载的布局
        contentView = LayoutInflater.from(mContext).inflate(R.layout.title_popup, null);
        // Measuring with UNSPECIFIED gives the layout's natural size, and the throwaway
        // PopupWindow below takes that size as its width; mPopupWidth then sets the x position in
        // show.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), true);
        mPopupWidth = popupWindow.getWidth();

        // 加载加载的布局
        this.setContentView(contentView);

        initUI();

    }

    /**
     * 初始化界面
     */
    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.ttl);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TitlePopup.this.dismiss();
                // With no listener set, a click only dismisses the popup.
                if (null != listener) {
                    listener.onItemPopupListener(position);
                }
            }
        });
    }

    /**
     * 显示弹出的窗口
     */
    public void show(View view) {

        // A new adapter is built on each call, so changes to the data list appear the next time
        // the popup opens.
        PopupAdapter adapter = new PopupAdapter(data, mContext);
        mListView.setAdapter(adapter);
        view.getLocationOnScreen(mLocation);

        // x is the screen width minus the popup width minus a quarter of the anchor width; a 1080
        // screen, 300 popup and 120 anchor give 1080-300-30 = 750. y is the anchor's top plus its
        // height, so the popup sits directly below it.
        this.showAtLocation(view, Gravity.NO_GRAVITY, (mScreenWidth - mPopupWidth - view.getWidth() / 4),
                mLocation[1] + view.getHeight());

    }

    /**
     * 外界监听到的Item的点击事件
     *
     * @param listener
     */
    public void setOnItemPopupListener(PopupInterface listener) {
        this.listener = listener;
    }

}
