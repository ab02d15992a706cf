/*
 * Keeps the tab's unstyled text in plain and rebuilds the shown text on every selection change.
 * Deselected shows plain in the normal colour; selected wraps the chosen character range in a span
 * of the selected colour while the rest keeps the normal colour.
 */
package com.dianping.widget.indicator.navigator.commonnavigator.titles;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * A tab title of which only a part (setPartSelected) takes the selected colour when selected.
 */
public class PartialTitleView extends SimplePagerTitleView {

    private int partStart;
    /**
     * The default end reaches past any text, so the whole title is coloured until setPartSelected
     * narrows it.
     */
    private int partEnd = Integer.MAX_VALUE;
    private CharSequence plain = "";

    public PartialTitleView(Context context) {
        super(context);
    }

    /** The characters from start to end (exclusive) that are coloured when selected. */
    public void setPartSelected(int start, int end) {
        partStart = start;
        partEnd = end;
        paint(isSelected());
    }

    public void setTextBold(boolean bold) {
        setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only the characters are kept; any styling on the given text is dropped.
        plain = text == null ? "" : text.toString();
        if (isSelected()) {
            paint(true);
            return;
        }
        super.setText(text, type);
    }

    private void paint(boolean selected) {
        setTextColor(normalColor);
        if (!selected) {
            super.setText(plain, BufferType.NORMAL);
            return;
        }
        // The range is clamped to the text: "abcdef" with (2, 10) colours "cdef", and an end below
        // start colours nothing.
        int start = Math.max(0, Math.min(partStart, plain.length()));
        int end = Math.max(start, Math.min(partEnd, plain.length()));
        SpannableString s = new SpannableString(plain);
        s.setSpan(new ForegroundColorSpan(selectedColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Calling super skips the override above, which while selected would call paint again
        // without end.
        super.setText(s, BufferType.SPANNABLE);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setSelected(true);
        paint(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
        paint(false);
    }
}
