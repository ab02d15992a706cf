package com.meituan.android.yoda.model.behavior.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entries in their order: an entry of the same order as the last one is merged into it (typing in
 * one input makes one entry), the others are added. Holds at most its capacity; past it, the
 * oldest entry is dropped and recycled.
 */
public class MergeQueue<T extends MergeQueue.Mergeable<T>> {

    public interface Mergeable<T> {

        /** Takes the other entry's content into this one. */
        void append(T other);

        /** Below 0 when this entry comes before the other, 0 for the same place. */
        int compareOrder(T other);

        /** Gives the entry back to its pool. */
        void recycle();
    }

    private final int capacity;
    private final List<T> entries = new ArrayList<>();

    public MergeQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T entry) {
        if (entry == null) {
            return;
        }
        if (!entries.isEmpty()) {
            T last = entries.get(entries.size() - 1);
            if (last.compareOrder(entry) == 0) {
                last.append(entry);
                entry.recycle();
                return;
            }
        }
        entries.add(entry);
        if (entries.size() > capacity) {
            entries.remove(0).recycle();
        }
    }

    /** The entries, in their order. */
    public synchronized List<T> snapshot() {
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public synchronized int size() {
        return entries.size();
    }

    /** Empties the queue; each entry goes back to its pool. */
    public synchronized void clear() {
        for (T entry : entries) {
            entry.recycle();
        }
        entries.clear();
    }
}
