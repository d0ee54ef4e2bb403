/*
 * Builds a themed summary dialog like the daily list but with six groups of four values (all,
 * country, local, oth, isApp, noApp) plus four min/max values, three text buttons and a close
 * image button. The Builder inflates dialog_daily_other once and caches each view, chained setters
 * write text straight into those views, and create() must come last because it reads back the
 * current texts to decide what to hide. Only the all, country and local An values and the positive
 * and negative buttons can be hidden; the oth, isApp and noApp rows always stay. The dialog shows
 * the builder's own layout.
 */
package com.solvino.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvino.R;

/**
 * Only forwards the context and optional theme to Dialog; all content comes from the Builder.
 */
public class DailyOtherDialog extends Dialog {

    public DailyOtherDialog(@NonNull Context context) {
        super(context);
    }

    public DailyOtherDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Owns one inflated view tree; its setters and create() all act on it, and the dialog returned
     * shows those same views.
     */
    public static class Builder {
        private Context context;
        private String userlevel;
        /**
         * Held until create() wires the buttons; the export listener has no label setter and is
         * attached whatever its value.
         */
        private DialogInterface.OnClickListener exportButtonClickListener, positiveButtonClickListener, negativeButtonClickListener;

        private TextView tv_title, tv_allNum, tv_allAn, tv_alljing, tv_allxian,
                tv_countryNum, tv_countryAn, tv_countryjing, tv_countryxian,
                tv_localNum, tv_localAn, tv_localjing, tv_localxian,
                tv_othNum, tv_othAn, tv_othjing, tv_othxian,
                tv_isAppNum, tv_isAppAn, tv_isAppjing, tv_isAppxian,
                tv_noAppNum, tv_noAppAn, tv_noAppjing, tv_noAppxian,
                tv_jingMin, tv_jingMax, tv_xianMin, tv_xianMax;
        private Button positiveButton, negativiButton, exportButton;
        private View layout;
        private ImageButton cancelButton;

        /**
         * Stores the context, inflates the layout with no parent and looks up twenty-nine text
         * views and four buttons once, so every setter afterwards is one setText on a cached view.
         */
        public Builder(Context context, String userlevel) {
            this.context = context;
            this.userlevel = userlevel;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 加载布局文件
            layout = inflater.inflate(R.layout.dialog_daily_other, null);

            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            tv_allNum = (TextView) layout.findViewById(R.id.tv_allNum);
            tv_allAn = (TextView) layout.findViewById(R.id.tv_allAn);
            tv_alljing = (TextView) layout.findViewById(R.id.tv_alljing);
            tv_allxian = (TextView) layout.findViewById(R.id.tv_allxian);
            tv_countryNum = (TextView) layout.findViewById(R.id.tv_countryNum);
            tv_countryAn = (TextView) layout.findViewById(R.id.tv_countryAn);
            tv_countryjing = (TextView) layout.findViewById(R.id.tv_countryjing);
            tv_countryxian = (TextView) layout.findViewById(R.id.tv_countryxian);
            tv_localNum = (TextView) layout.findViewById(R.id.tv_localNum);
            tv_localAn = (TextView) layout.findViewById(R.id.tv_localAn);
            tv_localjing = (TextView) layout.findViewById(R.id.tv_localjing);
            tv_localxian = (TextView) layout.findViewById(R.id.tv_localxian);
            tv_othNum = (TextView) layout.findViewById(R.id.tv_othNum);
            tv_othAn = (TextView) layout.findViewById(R.id.tv_othAn);
            tv_othjing = (TextView) layout.findViewById(R.id.tv_othjing);
            tv_othxian = (TextView) layout.findViewById(R.id.tv_othxian);
            tv_isAppNum = (TextView) layout.findViewById(R.id.tv_isAppNum);
            tv_isAppAn = (TextView) layout.findViewById(R.id.tv_isAppAn);
            tv_isAppjing = (TextView) layout.findViewById(R.id.tv_isAppjing);
            tv_isAppxian = (TextView) layout.findViewById(R.id.tv_isAppxian);
            tv_noAppNum = (TextView) layout.findViewById(R.id.tv_noAppNum);
            tv_noAppAn = (TextView) layout.findViewById(R.id.tv_noAppAn);
            tv_noAppjing = (TextView) layout.findViewById(R.id.tv_noAppjing);
            tv_noAppxian = (TextView) layout.findViewById(R.id.tv_noAppxian);
            tv_jingMin = (TextView) layout.findViewById(R.id.tv_jingMin);
            tv_jingMax = (TextView) layout.findViewById(R.id.tv_jingMax);
            tv_xianMin = (TextView) layout.findViewById(R.id.tv_xianMin);
            tv_xianMax = (TextView) layout.findViewById(R.id.tv_xianMax);
            cancelButton = (ImageButton) layout.findViewById(R.id.cancelButton);
            exportButton = (Button) layout.findViewById(R.id.btn_export);
            negativiButton = (Button) layout.findViewById(R.id.negativeButton);
            positiveButton = (Button) layout.findViewById(R.id.positiveButton);
        }

        public Builder setTitle(String title) {
            tv_title.setText(title);
            return this;
        }

        public Builder setAllNum(String allNum) {
            tv_allNum.setText(allNum);
            return this;
        }

        public Builder setAllAn(String allAn) {
            tv_allAn.setText(allAn);
            return this;
        }

        /**
         * Reads the live text, not a saved copy, so create() sees the latest setAllAn value.
         */
        public String getAllAn() {
            return tv_allAn.getText().toString();
        }

        public Builder setAllJing(String alljing) {
            tv_alljing.setText(alljing);
            return this;
        }

        public Builder setAllXian(String allxian) {
            tv_allxian.setText(allxian);
            return this;
        }

        public Builder setCountryNum(String countryNum) {
            tv_countryNum.setText(countryNum);
            return this;
        }

        public Builder setCountryAn(String countryAn) {
            tv_countryAn.setText(countryAn);
            return this;
        }

        public String getCountryAn() {
            return tv_countryAn.getText().toString();
        }

        public Builder setCountryJing(String countryjing) {
            tv_countryjing.setText(countryjing);
            return this;
        }

        public Builder setCountryXian(String countryxian) {
            tv_countryxian.setText(countryxian);
            return this;
        }

        public Builder setLocalNum(String localNum) {
            tv_localNum.setText(localNum);
            return this;
        }

        public Builder setLocalAn(String localAn) {
            tv_localAn.setText(localAn);
            return this;
        }

        /**
         * Third and last of the getters create() consults; the oth, isApp and noApp An values have
         * no getter and are never hidden.
         */
        public String getLocalAn() {
            return tv_localAn.getText().toString();
        }

        public Builder setLocalJing(String localjing) {
            tv_localjing.setText(localjing);
            return this;
        }

        public Builder setLocalXian(String localxian) {
            tv_localxian.setText(localxian);
            return this;
        }

        /**
         * The isApp, noApp and oth setters exist only in this dialog, each a plain setText;
         * create() does not inspect them, so an empty value leaves a blank but visible view.
         */
        public Builder setIsAppNum(String isAppNum) {
            tv_isAppNum.setText(isAppNum);
            return this;
        }

        public Builder setIsAppAn(String isAppAn) {
            tv_isAppAn.setText(isAppAn);
            return this;
        }

        public Builder setIsAppJing(String isAppjing) {
            tv_isAppjing.setText(isAppjing);
            return this;
        }

        public Builder setIsAppXian(String isAppxian) {
            tv_isAppxian.setText(isAppxian);
            return this;
        }

        public Builder setNoAppNum(String noAppNum) {
            tv_noAppNum.setText(noAppNum);
            return this;
        }

        public Builder setNoAppAn(String noAppAn) {
            tv_noAppAn.setText(noAppAn);
            return this;
        }

        public Builder setNoAppJing(String noAppjing) {
            tv_noAppjing.setText(noAppjing);
            return this;
        }

        public Builder setNoAppXian(String noAppxian) {
            tv_noAppxian.setText(noAppxian);
            return this;
        }

        public Builder setOthNum(String othNum) {
            tv_othNum.setText(othNum);
            return this;
        }

        public Builder setOthAn(String othAn) {
            tv_othAn.setText(othAn);
            return this;
        }

        public Builder setOthJing(String othjing) {
            tv_othjing.setText(othjing);
            return this;
        }

        public Builder setOthXian(String othxian) {
            tv_othxian.setText(othxian);
            return this;
        }

        /**
         * Min and max are plain texts written as given, with no comparison between them.
         */
        public Builder setJingMin(String jingMin) {
            tv_jingMin.setText(jingMin);
            return this;
        }

        public Builder setJingMax(String jingMax) {
            tv_jingMax.setText(jingMax);
            return this;
        }

        public Builder setXianMin(String xianMin) {
            tv_xianMin.setText(xianMin);
            return this;
        }

        public Builder setXianMax(String xianMax) {
            tv_xianMax.setText(xianMax);
            return this;
        }

        /**
         * Stores the callback only; create() attaches a click handler that calls it without a
         * check, so set it before the export button can be pressed.
         */
        public Builder setExportButton(DialogInterface.OnClickListener onClickListener) {
            exportButtonClickListener = onClickListener;
            return this;
        }

        /**
         * The label set here decides visibility in create(): an empty label hides the button and
         * leaves the listener unused.
         */
        public Builder setPositiveButton(String yes, DialogInterface.OnClickListener listener) {
            positiveButton.setText(yes);
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String no, DialogInterface.OnClickListener listener) {
            negativiButton.setText(no);
            negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Visibility is decided once, from the texts present now; e.g. after setAllAn("12") and
         * setLocalAn with empty text, tv_allAn stays and tv_localAn collapses with GONE, taking no
         * space.
         */
        public DailyOtherDialog create() {
            if (getAllAn() == null || getAllAn().equals("")) {
                tv_allAn.setVisibility(View.GONE);
            }
            if (getCountryAn() == null || getCountryAn().equals("")) {
                tv_countryAn.setVisibility(View.GONE);
            }
            if (getLocalAn() == null || getLocalAn().equals("")) {
                tv_localAn.setVisibility(View.GONE);
            }

            // Created after the checks and before the handlers, since each click handler captures
            // this final reference.
            final DailyOtherDialog dialog = new DailyOtherDialog(context, R.style.MyDialogStyle);
            // Closing only dismisses and notifies no listener.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Export reports BUTTON_NEUTRAL as the which value, so a listener shared with the
            // positive or negative button can tell the three apart.
            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exportButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }
            });

            // Hidden when the label is empty; otherwise a click passes the dialog and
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
            // Same rule for the negative button, which sends BUTTON_NEGATIVE.
            if (negativiButton.getText().toString() == null
                    || negativiButton.getText().toString().equals("")) {
                negativiButton.setVisibility(View.GONE);
            } else {
                negativiButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // Installs the builder's layout, so setter calls after create() still change the shown
            // texts without re-running the hide checks.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
