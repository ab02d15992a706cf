/*
 * Holds a run of typed text with an order number and a time, pooled like the other entry types and
 * usable by MergeQueue through append and compareOrder. The text lives in a StringBuilder that
 * recycle empties and obtain appends to, so a reused entry starts from its new text only.
 * compareTo delegates to compareOrder, so sorting and merging use the same ranking, in which order
 * -1, the value recycle sets, is handled specially. toString renders (text,input,time) through a
 * second reusable builder.
 */
package com.meituan.android.yoda.model.behavior.entry;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.interfaces.Cancellable;
import com.meituan.android.yoda.model.behavior.collection.MergeQueue;
import com.meituan.android.yoda.model.behavior.collection.ObjectPool;

public class InputEntry implements Cancellable, MergeQueue.Mergeable<InputEntry>, Comparable {

    static {
        PaladinResources.register("b74dedf1f47da20c094de670a254128c");
    }

    private static ObjectPool<InputEntry> pool = new ObjectPool<>(15);

    private StringBuilder text = new StringBuilder();
    private int order;
    private long timestamp = 0;

    private StringBuilder builder = new StringBuilder();

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast means a non-InputEntry argument throws ClassCastException.
        return compareOrder((InputEntry) o);
    }

    private InputEntry(CharSequence text, int order, long timestamp) {
        // A null text becomes empty, so toString never prints "null" for it.
        this.text = new StringBuilder(orEmpty(text));
        this.order = order;
        this.timestamp = timestamp;
    }

    public static InputEntry obtain(CharSequence text, int order, long timestamp) {
        InputEntry inputEntry = pool.acquire();
        if (inputEntry == null) {
            inputEntry = new InputEntry(text, order, timestamp);
        } else {
            // Entries only reach the private pool through recycle, which empties the text, so
            // appending here leaves exactly the new text.
            inputEntry.text.append(inputEntry.orEmpty(text));
            inputEntry.order = order;
            inputEntry.timestamp = timestamp;
        }
        return inputEntry;
    }

    @Override
    public void append(InputEntry inputEntry) {
        // Merging concatenates: appending an entry holding "b" to one holding "a" gives "ab", and
        // this entry keeps its own order and timestamp; the argument is not recycled here.
        this.text.append(inputEntry.text);
    }

    @Override
    public int compareOrder(@NonNull InputEntry inputEntry) {
        // An argument with order -1 ranks after this entry before equality is checked, so two
        // entries both at -1 compare as -1, not 0.
        if (-1 == inputEntry.order) {
            return -1;
        }
        if (inputEntry.order == this.order) {
            return 0;
        }
        // Otherwise the lower order comes first: this.order 2 against 5 gives -1, this.order 5
        // against 2 gives 1.
        return inputEntry.order > this.order ? -1 : 1;
    }

    @Override
    public String toString() {
        StringBuilder sb = builder;
        sb.delete(0, sb.length());
        return sb.append('(')
                .append(text).append(',')
                .append("input").append(',')
                .append(timestamp).append(')')
                .toString();
    }

    private CharSequence orEmpty(CharSequence charSequence) {
        return charSequence == null ? "" : charSequence;
    }

    @Override
    public void recycle() {
        text.delete(0, text.length());
        // -1 is the order compareOrder treats as coming last.
        order = -1;
        timestamp = 0;
        StringBuilder sb = builder;
        sb.delete(0, sb.length());
        pool.release(this);
    }

    public static void clearPool() {
        pool.clear();
    }
}
