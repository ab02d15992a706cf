/*
 * StatusWatcher that casts each event to ArrayList and passes it to onCheckedItemsChanged on the
 * fragment.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.StatusWatcher;

import java.util.ArrayList;

final class HistoryBoughtResultListener implements StatusWatcher {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtResultListener(HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(HistoryBoughtFragment fragment) {
        return new HistoryBoughtResultListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // Raw cast, so element types go unchecked; a non-null event of another type throws
        // ClassCastException.
        this.fragment.onCheckedItemsChanged((ArrayList) event);
    }
}
