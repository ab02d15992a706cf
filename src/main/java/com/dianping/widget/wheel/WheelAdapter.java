package com.dianping.widget.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * Length of items
     * @return items count
     */
    int getItemsCount();

    /**
     * Return a wheel item
     *
     * index
     *            the item index
     * an item value
     */
    String getItem(int index);

    /**
     * Return maximum length of wheel items.<br>
     * e.g.<br>
     * when items are "abcde" and "xyz", maximum length is 5<br>
     * when items are "abc" and "xyz", maximum length is 3
     * @return the maximum length
     */
    int getMaximumLength();
}
