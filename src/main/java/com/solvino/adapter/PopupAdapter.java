package com.solvino.adapter;

import android.content.Context;

import com.solvino.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the title-bar popup menu (TitlePopup). Each map gives "image" (an int resource id) and
 * "text" (the label), as the home grid's cells do; TitlePopup reports the tapped position.
 */
public class PopupAdapter extends GridAdapter {

    public PopupAdapter(List<Map<String, Object>> list, Context context) {
        super(list, context);
        itemLayout = R.layout.item_popup;
    }
}
