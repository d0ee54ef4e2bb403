/*
 * Stand-in for AndroidTagView (co.lujun.androidtagview), a library that no package registry serves.
 * Written from the app's calls; not the library's own code.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tag of a TagContainerLayout: its text on a rounded grey background.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }

    public TagView(Context context, String text) {
        super(context);
        int padX = dp(12);
        int padY = dp(6);
        setPadding(padX, padY, padX, padY);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setText(text);
        setTextColor(Color.rgb(0x33, 0x33, 0x33));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        background.setStroke(1, Color.rgb(0xCC, 0xCC, 0xCC));
        background.setCornerRadius(dp(15));
        setBackground(background);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
