/*
 * Builds a "-", number, "+" row and keeps currentValue within [minValue, maxValue]. Every write
 * goes through setCurrentValue, which clamps the value and updates the text. Each click listener
 * moves the value by one only when the limit allows, then always reports to the listener, with
 * success false at the limit. The range starts as the whole int range and the value starts at 0.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number with "-" and "+" buttons, kept within a range. Each tap tells the listener whether
 * the number changed and its value.
 */
public class NumOperateButton extends LinearLayout {

    public interface NumOperateListener {
        void addResult(boolean success, int currentValue);

        void subtractResult(boolean success, int currentValue);
    }

    /**
     * With these defaults, the plus check fails at Integer.MAX_VALUE, so incrementing never
     * overflows.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    private int currentValue;
    private final TextView valueView;
    private NumOperateListener listener;

    public NumOperateButton(Context context) {
        this(context, null);
    }

    public NumOperateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView minus = button("-");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueView.setMinWidth(dp(36));
        TextView plus = button("+");
        addView(minus);
        addView(valueView);
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check comes before the decrement, so the value never drops below min. At
                // min, the listener still receives subtractResult(false, min).
                boolean ok = currentValue > minValue;
                if (ok) {
                    setCurrentValue(currentValue - 1);
                }
                if (listener != null) {
                    // Reports the value after the change, so a tap at 3 with min 0 gives (true,
                    // 2).
                    listener.subtractResult(ok, currentValue);
                }
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ok = currentValue < maxValue;
                if (ok) {
                    setCurrentValue(currentValue + 1);
                }
                if (listener != null) {
                    listener.addResult(ok, currentValue);
                }
            }
        });
        // Shows 0 at once. If a range set later excludes 0, setNumValueRange clamps it.
        setCurrentValue(0);
    }

    /**
     * Converts dp to whole pixels by truncation, for example 36 dp at density 1.5 gives 54 px.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView button(String text) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        b.setMinWidth(dp(36));
        b.setBackgroundColor(0xFFEEEEEE);
        return b;
    }

    public void setNumValueRange(int min, int max) {
        minValue = min;
        maxValue = max;
        // Re-clamps the held value to the new range, so a value of 5 with range 1..3 becomes 3.
        setCurrentValue(currentValue);
    }

    /** Sets the number, kept within the range. */
    public void setCurrentValue(int value) {
        // Applies the upper bound and then the lower one, so with range 0..10, 12 becomes 10 and
        // -3 becomes 0. Only taps notify the listener, not this method.
        currentValue = Math.max(minValue, Math.min(maxValue, value));
        valueView.setText(String.valueOf(currentValue));
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setNumOperateListener(NumOperateListener listener) {
        this.listener = listener;
    }
}
