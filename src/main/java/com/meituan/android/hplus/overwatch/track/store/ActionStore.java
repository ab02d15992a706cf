/*
 * Sink for recorded actions; ActionStoreHolder chooses the implementation and defaults to
 * FileActionStore.
 */
package com.meituan.android.hplus.overwatch.track.store;

import com.meituan.android.hplus.overwatch.track.event.RecordViewAction;

public interface ActionStore {
    void save(RecordViewAction action);
}
