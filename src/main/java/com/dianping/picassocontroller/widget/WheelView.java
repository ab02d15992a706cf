package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * A wheel of a picker: its adapter's items, one of which is current; the user turns the wheel to
 * change it.
 */
public class WheelView extends NumberPicker {

    /** The items a wheel shows. */
    public interface WheelAdapter {
        int getItemsCount();

        String getItem(int index);

        int getMaximumLength();
    }

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** Shows the adapter's items, the first one current; an adapter with none leaves the wheel empty and still. */
    public void setAdapter(WheelAdapter adapter) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(count - 1, 0));
        setValue(0);
        if (count > 0) {
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = adapter.getItem(i);
            }
            setDisplayedValues(items);
        }
        setEnabled(count > 0);
        setWrapSelectorWheel(false);
    }

    /** The index of the current item. */
    public int getCurrentItem() {
        return getValue();
    }

    /** Makes the item at the index current (an index past either end: the nearest item). */
    public void setCurrentItem(int index) {
        setValue(index);
    }
}
