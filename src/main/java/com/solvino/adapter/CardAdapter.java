/*
 * Pages a list of CardItem objects through a PagerAdapter, inflating one card layout per page and
 * exposing each CardView and the base elevation through CardViewListener. Position decides the
 * card's form: page 0 shows read-only totals, page 3 shows four min/max price fields, and every
 * other page shows editable count, japonica and indica fields. Those editable fields report their
 * text to DailyActivity when they lose focus. mViews runs parallel to mData and holds a CardView
 * only while its page is instantiated, so getDatalis and the setTotal methods depend on those
 * pages being live.
 */
package com.solvino.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.activity.DailyActivity;
import com.solvino.util.CardItem;
import com.solvino.util.CardViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardAdapter extends PagerAdapter implements CardViewListener {
    private List<CardItem> mData;
    private float mBaseElevation;
    /**
     * Same length as mData; a slot is null while its page is not instantiated.
     */
    private List<CardView> mViews;
    private Context context;
    private List<Map<String,Object>> data;


    public CardAdapter(){
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
    }

    public void addCardItem(CardItem item){
        // The null placeholder keeps indices aligned so instantiateItem can call set(position) on
        // any page.
        mViews.add(null);
        mData.add(item);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Captured from the container and later cast to DailyActivity in the focus listeners, so
        // editable pages require a DailyActivity host.
        context = container.getContext();
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_card, container, false);

        container.addView(view);
        bind(mData.get(position), view, position);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // The base is taken from the first card inflated and then kept; the maximum becomes eight
        // times it, so a base of 2 gives 16 of reserved shadow room.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(mBaseElevation * CardAdapter.MAX_ELEVATION_FACTOR);
        // Stores the CardView found inside the page, not the root view returned below.
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clears the slot so a detached view is not reused; getDatalis on such a page then fails
        // on the null entry.
        mViews.set(position, null);
    }

    private void bind(CardItem item, View view,final int position) {

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(item.getmTitle());
        String date=item.getmDate();
        // getmDate must not return null, since equals is called on it; an empty date is shown as
        // today's date in yyyy-MM-dd form.
        if (date.equals("")){
            date=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }

        TextView tvtime= (TextView) view.findViewById(R.id.tv_time);
        tvtime.setText(date);
        LinearLayout linAll= (LinearLayout) view.findViewById(R.id.lin_all);
        LinearLayout linnum= (LinearLayout) view.findViewById(R.id.lin_num);
        LinearLayout linprice= (LinearLayout) view.findViewById(R.id.lin_price);
        // Page 0 shows totals and hides the count row, page 3 shows the price row, and pages such
        // as 1 or 2 fall to the editable branch.
        if (position==0){
            linAll.setVisibility(View.VISIBLE);
            linnum.setVisibility(View.GONE);
            TextView tvnum= (TextView) view.findViewById(R.id.tv_num);
            TextView tvjap= (TextView) view.findViewById(R.id.tv_japonica);
            TextView tvind= (TextView) view.findViewById(R.id.tv_indica);
            tvnum.setText(item.getmOne());
            tvjap.setText(item.getmThr());
            tvind.setText(item.getmFou());
        }else if (position==3){
            linnum.setVisibility(View.GONE);
            linprice.setVisibility(View.VISIBLE);

            EditText edjapmin= (EditText) view.findViewById(R.id.ed_japmin);
            EditText edjapmax= (EditText) view.findViewById(R.id.ed_japmax);
            EditText edindmin= (EditText) view.findViewById(R.id.ed_indmin);
            EditText edindmax= (EditText) view.findViewById(R.id.ed_indmax);

            edjapmin.setText(item.getmOne());
            edjapmax.setText(item.getmTwo());
            edindmin.setText(item.getmThr());
            edindmax.setText(item.getmFou());

        }else {
            final EditText num = (EditText) view.findViewById(R.id.ed_num);
            num.setText(item.getmOne());
            final EditText ed2 = (EditText) view.findViewById(R.id.ed_japonica);
            ed2.setText(item.getmThr());
            final EditText ed3 = (EditText) view.findViewById(R.id.ed_indica);
            ed3.setText(item.getmFou());

            // The view passed in is the EditText itself, and findViewById matches a view's own id,
            // so the lookup returns this same field; its text goes to DailyActivity with the page
            // position.
            num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus){
                        EditText num = (EditText) view.findViewById(R.id.ed_num);
                        ((DailyActivity)context).ChangeTotal(position,num.getText().toString());
                    }
                }
            });

            ed2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus){
                        EditText ed2 = (EditText) view.findViewById(R.id.ed_japonica);
                        ((DailyActivity)context).changeJD(position,ed2.getText().toString());
                    }
                }
            });

            ed3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus){
                        EditText ed3 = (EditText) view.findViewById(R.id.ed_indica);
                        ((DailyActivity)context).changeXD(position,ed3.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Multiplier applied to the base elevation to give each card's maximum elevation.
     */
    private static final float MAX_ELEVATION_FACTOR = 8;

    /**
     * Reads the current text back from the live page: index 0 gives num, jingdao and xiandao from
     * the totals, index 3 gives the four price keys, and other indices give the same three keys
     * from the edit fields. The page must be instantiated.
     */
    public Map<String, Object> getDatalis(int index) {
        Map<String, Object> map = new HashMap<>();
        if(index==0){
            TextView num= (TextView) mViews.get(index).findViewById(R.id.tv_num);
            TextView jing= (TextView) mViews.get(index).findViewById(R.id.tv_japonica);
            TextView xian= (TextView) mViews.get(index).findViewById(R.id.tv_indica);

            String numvalue=num.getText().toString();
            String jingvalue=jing.getText().toString();
            String xianvalue=xian.getText().toString();

            map.put("num",numvalue);
            map.put("jingdao",jingvalue);
            map.put("xiandao",xianvalue);
        }else if (index==3){
            EditText japmin= (EditText) mViews.get(index).findViewById(R.id.ed_japmin);
            EditText japmax= (EditText) mViews.get(index).findViewById(R.id.ed_japmax);
            EditText indmin= (EditText) mViews.get(index).findViewById(R.id.ed_indmin);
            EditText indmax= (EditText) mViews.get(index).findViewById(R.id.ed_indmax);

            String japminval=japmin.getText().toString();
            String japmaxval=japmax.getText().toString();
            String indminval=indmin.getText().toString();
            String indmaxval=indmax.getText().toString();
            map.put("japmin",japminval);
            map.put("japmax",japmaxval);
            map.put("indmin",indminval);
            map.put("indmax",indmaxval);
        } else {

            EditText num = (EditText) mViews.get(index).findViewById(R.id.ed_num);
            EditText ed2 = (EditText) mViews.get(index).findViewById(R.id.ed_japonica);
            EditText ed3 = (EditText) mViews.get(index).findViewById(R.id.ed_indica);

            String numval=num.getText().toString();
            String ed2val=ed2.getText().toString();
            String ed3val=ed3.getText().toString();

            map.put("num",numval);
            map.put("jingdao",ed2val);
            map.put("xiandao",ed3val);

        }
        return map;
    }

    /***
     *
     *dailyactivity配置总和
     *
     */
    public void setTotalNum(String num){
        // The three setters write into page 0's totals, so page 0 must be instantiated when
        // DailyActivity calls them.
        TextView tv_num= (TextView) mViews.get(0).findViewById(R.id.tv_num);
        tv_num.setText(num);

    }
    public void setTotalJap(String jap){
        TextView tv_japonica= (TextView) mViews.get(0).findViewById(R.id.tv_japonica);
        tv_japonica.setText(jap);
    }
    public void setTotalInd(String ind){
        TextView tv_indica= (TextView) mViews.get(0).findViewById(R.id.tv_indica);
        tv_indica.setText(ind);
    }
}
