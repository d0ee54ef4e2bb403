/*
 * Stand-in for AndroidPicker (cn.qqtheme.framework), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows its options as a single-choice list in an AlertDialog. Tapping an option closes the
 * dialog and reports the option's index and text.
 */
public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final Activity activity;
    private final String[] items;
    private int selectedIndex;
    private int textSize;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * In the library this is how many rows the wheel shows above and below the selected one. A
     * list shows all rows, so the stand-in has no use for it.
     */
    public void setOffset(int offset) {
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Text size of the options, in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (textSize > 0) {
                    view.setTextSize(textSize);
                }
                return view;
            }
        };
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onOptionPicked(which, items[which]);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
