/*
 * Builds the version update dialog from the version_update layout. The Builder inflates the layout
 * and finds its views in its constructor, its setters fill in the texts and store the button
 * callbacks, and create() puts the layout into a dialog with the Dialog style. The buttons do not
 * dismiss the dialog on their own. Each button forwards its click to the stored callback, with the
 * dialog and the matching button constant, and that callback decides what happens.
 */
package com.solvino.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvino.R;

public class VersionUpdateDialog extends Dialog {
    public VersionUpdateDialog(@NonNull Context context) {
        super(context);
    }

    public VersionUpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private View layout;
        private TextView tv_title;
        private TextView tv_size;
        private TextView tv_content;
        private Button bt_positive;
        private Button bt_negative;

        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
            layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.version_update, null);
            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            tv_size = (TextView) layout.findViewById(R.id.tv_size);
            tv_content = (TextView) layout.findViewById(R.id.tv_content);
            bt_positive = (Button) layout.findViewById(R.id.bt_positive);
            bt_negative = (Button) layout.findViewById(R.id.bt_negative);
        }

        /**
         * A null title hides the title row. Otherwise the title is shown after the "最新版本：v"
         * prefix, so "1.2" appears as v1.2.
         */
        public Builder setTitle(String title) {
            if (title == null) {
                tv_title.setVisibility(View.GONE);
            }
            tv_title.setText("最新版本：v" + title);
            return this;
        }

        /**
         * As with setTitle, a null size hides its row. The size is shown after a fixed label as
         * given, without any formatting.
         */
        public Builder setSize(String size) {
            if (size == null) {
                tv_size.setVisibility(View.GONE);
            }
            tv_size.setText("版本大小：" + size);
            return this;
        }

        public Builder setContent(String content) {
            if (content == null) {
                tv_content.setVisibility(View.GONE);
            }
            tv_content.setText(content);
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonListener = listener;
            return this;
        }

        /**
         * The click handlers read the listener fields when a button is clicked, not when create()
         * runs, so a listener set on the Builder after create() is still used. Both buttons hand
         * the same dialog instance to their callbacks.
         */
        public VersionUpdateDialog create() {
            final VersionUpdateDialog dialog = new VersionUpdateDialog(context, R.style.Dialog);
            bt_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            bt_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }

}
