/*
 * TextView that widens the gaps between characters by putting a non-breaking space between each
 * pair, each space stretched horizontally by spacing. setText stores the caller's text in
 * originalText, and both setText and setSpacing rebuild the displayed text from it. The spacing
 * can therefore change at any time without the inserted spaces piling up.
 */
package com.solvino.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可设置字间距的 TextView:在字符之间插入按比例缩放的空格
 */
public class ChangeTextzjj extends TextView {

    /**
     * A no-break space, so the added gaps do not become line-break points.
     */
    private static final char SPACE = '\u00A0';

    private float spacing;
    private CharSequence originalText;

    public ChangeTextzjj(Context context) {
        super(context);
    }

    public ChangeTextzjj(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置字间距,单位为一个空格的宽度
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's own constructor also calls setText. At that point spacing is still 0, so the
        // text passes through unchanged.
        originalText = text;
        applySpacing();
    }

    private void applySpacing() {
        CharSequence text = originalText == null ? "" : originalText;
        // With no spacing, or fewer than two characters, there is no gap to widen.
        if (spacing <= 0 || text.length() < 2) {
            super.setText(text, BufferType.NORMAL);
            return;
        }
        // Only the characters are copied, so spans on the original text are not kept: "ab" becomes
        // "a", space, "b".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append(SPACE);
            }
        }
        SpannableString spaced = new SpannableString(builder);
        // The spaces sit at odd indexes. For "abc" the builder holds a, space, b, space, c, so
        // spans cover indexes 1 and 3, and ScaleXSpan(2) makes each space twice its normal width.
        for (int i = 1; i < builder.length(); i += 2) {
            spaced.setSpan(new ScaleXSpan(spacing), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spaced, BufferType.SPANNABLE);
    }
}
