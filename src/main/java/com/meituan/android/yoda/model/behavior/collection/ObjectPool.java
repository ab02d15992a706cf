package com.meituan.android.yoda.model.behavior.collection;

import java.util.ArrayDeque;

/**
 * A small pool of reusable objects: {@link #acquire()} hands one back (null when empty),
 * {@link #release(Object)} keeps it for reuse while there is room.
 */
public class ObjectPool<T> {

    private final int capacity;
    private final ArrayDeque<T> free;

    public ObjectPool(int capacity) {
        this.capacity = capacity;
        this.free = new ArrayDeque<>(capacity);
    }

    public synchronized T acquire() {
        return free.pollFirst();
    }

    public synchronized void release(T object) {
        if (object != null && free.size() < capacity && !free.contains(object)) {
            free.addLast(object);
        }
    }

    public synchronized void clear() {
        free.clear();
    }
}
