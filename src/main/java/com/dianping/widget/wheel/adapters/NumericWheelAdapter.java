/*
 * Maps index i to the number minValue + i, printed with String.format when a format is given and
 * as a plain integer otherwise. The default range is 0 to 9.
 */
package com.dianping.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel items for the numbers from minValue to maxValue, in an optional String.format format.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // With minValue 1, index 3 gives 4, which shows as "04" under the format "%02d".
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so 0 to 9 gives 10 items.
        return maxValue - minValue + 1;
    }
}
