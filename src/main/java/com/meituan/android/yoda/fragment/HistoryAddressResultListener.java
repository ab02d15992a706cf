/*
 * StatusWatcher that casts each event to ArrayList and passes it to onCheckBoxChanged on the
 * fragment.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.StatusWatcher;

import java.util.ArrayList;

final class HistoryAddressResultListener implements StatusWatcher {
    private final HistoryAddressFragment fragment;

    private HistoryAddressResultListener(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(HistoryAddressFragment fragment) {
        return new HistoryAddressResultListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // Raw cast, so element types go unchecked; a non-null event of another type throws
        // ClassCastException.
        this.fragment.onCheckBoxChanged((ArrayList) event);
    }
}
