/*
 * Builds a themed dialog with a title, six text rows, a tip line, one optional confirm button and
 * a close image button. Builder setters write straight into the views of one inflated layout and
 * return the builder for chaining, and the getters read the current text back. create() must come
 * after the setters: it hides each row and the confirm button whose text is empty at that moment,
 * wires the clicks, and installs that same layout as the dialog's content.
 */
package com.solvino.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvino.R;

public class CalculateDialog extends Dialog {
    public CalculateDialog(Context context) {
        super(context);
    }

    public CalculateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each Builder owns one inflated view tree; all setters and create() act on it, so the dialog
     * returned shows exactly the views this builder edited.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener
                positiveButtonClickListener;
        private TextView tv_title,
                tv_one,//第一行
                tv_two,
                tv_thr,
                tv_fou,
                tv_fiv,
                tv_six,
                tv_tip;
        private Button positiveButton;
        private View layout;
        private ImageButton cancelButton;

        /**
         * Inflates dialog_calculate with no parent and looks up each text view and both buttons
         * once, so every setter afterwards is one setText on a cached view.
         */
        public Builder(Context context) {
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 加载布局文件
            layout = inflater.inflate(R.layout.dialog_calculate, null);

            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            tv_one = (TextView) layout.findViewById(R.id.tv_one);
            tv_two = (TextView) layout.findViewById(R.id.tv_two);
            tv_thr = (TextView) layout.findViewById(R.id.tv_thr);
            tv_fou = (TextView) layout.findViewById(R.id.tv_fou);
            tv_fiv = (TextView) layout.findViewById(R.id.tv_fiv);
            tv_six = (TextView) layout.findViewById(R.id.tv_six);
            tv_tip = (TextView) layout.findViewById(R.id.tv_tip);
            positiveButton =
                    (Button) layout.findViewById(R.id.positiveButton);
            cancelButton =
                    (ImageButton) layout.findViewById(R.id.cancelButton);
        }

        public Builder setTitle(String rawString) {
            tv_title.setText(rawString);
            return this;
        }

        public Builder setOne(String rawString) {
            tv_one.setText(rawString);
            return this;
        }

        /**
         * Reads the view's live text rather than a saved copy, which is what create() tests for
         * emptiness.
         */
        public String getOne() {
            return tv_one.getText().toString();
        }

        public Builder setTwo(String rawString) {
            tv_two.setText(rawString);
            return this;
        }

        public String getTwo() {
            return tv_two.getText().toString();
        }

        public Builder setThr(String rawString) {
            tv_thr.setText(rawString);
            return this;
        }

        public String getThr() {
            return tv_thr.getText().toString();
        }

        public Builder setFou(String rawString) {
            tv_fou.setText(rawString);
            return this;
        }

        public String getFou() {
            return tv_fou.getText().toString();
        }

        public Builder setFiv(String rawString) {
            tv_fiv.setText(rawString);
            return this;
        }

        public String getFiv() {
            return tv_fiv.getText().toString();
        }

        public Builder setSix(String rawString) {
            tv_six.setText(rawString);
            return this;
        }

        public String getSix() {
            return tv_six.getText().toString();
        }

        public Builder setTip(String rawString) {
            tv_tip.setText(rawString);
            return this;
        }

        /**
         * create() never checks the tip or the title, so these stay visible even when their text
         * is empty.
         */
        public String getTip() {
            return tv_tip.getText().toString();
        }

        /**
         * Puts the label on the button now and keeps the listener for create(); an empty label
         * means create() hides the button and never attaches the listener.
         */
        public Builder setPositiveButton(String yes,
                                         DialogInterface.OnClickListener listener) {
            positiveButton.setText(yes);
            positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Built with the Dialog style before the checks so the click handlers below can capture it
         * as a final reference.
         */
        public CalculateDialog create() {
            final CalculateDialog dialog = new CalculateDialog(
                    context, R.style.Dialog);

            // Only rows with empty text are hidden: after setOne("12.5") row one stays, while a
            // row with empty text collapses with GONE and takes no space.
            if (getOne() == null || getOne().equals("")) {
                tv_one.setVisibility(View.GONE);
            }
            if (getTwo() == null || getTwo().equals("")) {
                tv_two.setVisibility(View.GONE);
            }
            if (getThr() == null || getThr().equals("")) {
                tv_thr.setVisibility(View.GONE);
            }
            if (getFou() == null || getFou().equals("")) {
                tv_fou.setVisibility(View.GONE);
            }
            if (getFiv() == null || getFiv().equals("")) {
                tv_fiv.setVisibility(View.GONE);
            }
            if (getSix() == null || getSix().equals("")) {
                tv_six.setVisibility(View.GONE);
            }
            // Same rule for the confirm button; with a label, a click hands the dialog and
            // BUTTON_POSITIVE to the stored listener, which must be non-null and alone decides
            // whether to dismiss.
            if (positiveButton.getText().toString() == null
                    || positiveButton.getText().toString().equals("")) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // Closing dismisses directly and calls no listener.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The builder's own layout becomes the content, so setter calls after create() still
            // change the shown text but do not redo the visibility checks.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
