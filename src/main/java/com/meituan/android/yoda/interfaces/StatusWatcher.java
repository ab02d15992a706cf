package com.meituan.android.yoda.interfaces;

/**
 * Told each change of a status (0 request sent, 1 answered, ...; or a value of the caller's kind).
 */
public interface StatusWatcher<T> {

    void onEvent(T event);
}
