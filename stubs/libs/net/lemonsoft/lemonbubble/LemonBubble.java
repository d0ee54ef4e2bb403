/*
 * Stand-in for LemonBubble (net.lemonsoft.lemonbubble), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package net.lemonsoft.lemonbubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One bubble at a time: a small dialog with a spinner (progress) or a red cross (error) over its
 * text. A new bubble replaces the one showing; hide() closes it. An error bubble closes itself
 * after the given number of milliseconds (main looper).
 */
public class LemonBubble {

    private static Dialog current;

    public static void showRoundProgress(Context context, String title) {
        LinearLayout content = bubble(context);
        content.addView(new ProgressBar(context));
        content.addView(label(context, title));
        show(context, content);
    }

    public static void showError(Context context, String title, int time) {
        LinearLayout content = bubble(context);
        TextView cross = label(context, "✕");
        cross.setTextColor(Color.rgb(0xE5, 0x39, 0x35));
        cross.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        content.addView(cross);
        content.addView(label(context, title));
        final Dialog dialog = show(context, content);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == dialog) {
                    hide();
                }
            }
        }, time);
    }

    public static void hide() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    private static Dialog show(Context context, LinearLayout content) {
        hide();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        current = dialog;
        return dialog;
    }

    private static LinearLayout bubble(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int pad = dp(context, 20);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        content.setBackground(background);
        return content;
    }

    private static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        label.setPadding(0, dp(context, 8), 0, 0);
        return label;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
