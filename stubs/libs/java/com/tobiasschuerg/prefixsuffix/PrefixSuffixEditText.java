/*
 * Stand-in for the library class of the same name (published only on JitPack, which this build
 * cannot reach). It offers only what the app calls: an EditText that shows a fixed prefix before the
 * typed text. The prefix is drawn, not part of getText().
 */
package com.tobiasschuerg.prefixsuffix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PrefixSuffixEditText extends AppCompatEditText {

    private String prefix = "";

    public PrefixSuffixEditText(Context context) {
        super(context);
    }

    public PrefixSuffixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefixSuffixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getPrefix() {
        return prefix;
    }

    /** Shows the text before the input; null or "" shows none. */
    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        requestLayout();
        invalidate();
    }

    /** The text starts after the prefix. */
    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        return prefix == null || prefix.isEmpty() ? padding : padding + (int) Math.ceil(getPaint().measureText(prefix));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prefix != null && !prefix.isEmpty()) {
            getPaint().setColor(getCurrentTextColor());
            canvas.drawText(prefix, super.getCompoundPaddingLeft() + getScrollX(), getLineBounds(0, null), getPaint());
        }
    }
}
