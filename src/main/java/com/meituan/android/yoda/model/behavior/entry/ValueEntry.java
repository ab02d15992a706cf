/*
 * Holds a position, a text value and a key code in an object reused through a static ObjectPool,
 * with no time field unlike the other entry types. obtain takes an instance from acquire or
 * constructs one when acquire returns null, and sets all four fields either way. recycle zeroes
 * the numbers, nulls the text and empties the builder before releasing. toString formats the four
 * values into a reusable per-instance builder.
 */
package com.meituan.android.yoda.model.behavior.entry;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.interfaces.Cancellable;
import com.meituan.android.yoda.model.behavior.collection.ObjectPool;

public class ValueEntry implements Cancellable {

    static {
        PaladinResources.register("504ef6fe05ab1c21029a4722dab5b877");
    }

    private static ObjectPool<ValueEntry> pool = new ObjectPool<>(15);

    private float posX;
    private float posY;
    private String text;
    private int keyCode;

    private StringBuilder builder = new StringBuilder();

    private ValueEntry(float posX, float posY, String text, int keyCode) {
        this.posX = posX;
        this.posY = posY;
        this.text = text;
        this.keyCode = keyCode;
    }

    /**
     * text is stored by reference and may be null.
     */
    public static ValueEntry obtain(float posX, float posY, String text, int keyCode) {
        ValueEntry valueEntry = pool.acquire();
        if (valueEntry == null) {
            valueEntry = new ValueEntry(posX, posY, text, keyCode);
        } else {
            valueEntry.posX = posX;
            valueEntry.posY = posY;
            valueEntry.text = text;
            valueEntry.keyCode = keyCode;
        }
        return valueEntry;
    }

    public static void clearPool() {
        pool.clear();
    }

    @Override
    public String toString() {
        // A null text is appended as the four letters null; posX 10.0, posY 20.0, text "a",
        // keyCode 0 formats as (10.0,20.0,a,0).
        StringBuilder sb = builder;
        sb.delete(0, sb.length());
        return sb.append('(')
                .append(posX).append(',')
                .append(posY).append(',')
                .append(text).append(',')
                .append(keyCode).append(')')
                .toString();
    }

    @Override
    public void recycle() {
        posX = 0;
        posY = 0;
        // Nulling the text lets a pooled object stop holding a string it no longer needs.
        text = null;
        keyCode = 0;
        StringBuilder sb = builder;
        sb.delete(0, sb.length());
        // After release obtain may give this object to another caller, so references to it must be
        // dropped.
        pool.release(this);
    }
}
