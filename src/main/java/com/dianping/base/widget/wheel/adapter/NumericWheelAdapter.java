/*
 * Supplies a wheel picker with evenly spaced integers starting at minValue and rising by step, and
 * renders each as text with the format pattern if one is given, else as plain decimal. The shorter
 * constructors chain down to the full one and fill in 0 to 9, no format and step 1.
 */
package com.dianping.base.widget.wheel.adapter;

import android.content.Context;

import com.meituan.android.paladin.b;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    static {
        b.a("573fa9317f91a88c15ca5c522afee34b");
    }

    public static final int DEFAULT_MAX_VALUE = 9;

    private static final int DEFAULT_MIN_VALUE = 0;

    private int minValue;
    private int maxValue;
    private int step = 1;
    private String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue,
                               String format, int step) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.step = step;
    }

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this(context, minValue, maxValue, format, 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index i maps to minValue + i * step: min 5, step 5, index 2 gives 15.
            int value = minValue + (index * step);
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        // Indexes outside the item range return null instead of throwing.
        return null;
    }

    @Override
    public int getItemsCount() {
        // Integer division floors the span, so maxValue itself may be skipped: min 0, max 10, step
        // 3 gives 10 / 3 + 1 = 4 items (0, 3, 6, 9). Step must be non-zero or this throws
        // ArithmeticException.
        return (maxValue - minValue)/step + 1;
    }
}
