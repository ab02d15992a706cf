package com.meituan.android.common.dfingerprint.collection.workers;

import android.content.Context;

import com.meituan.android.common.dfingerprint.interfaces.IDFPManager;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

/**
 * What a collecting worker shares: the fingerprint manager it works for, its context, the value
 * written where nothing could be read, and the report of a failure.
 */
public class BaseWorker {
    protected final String UNKNOWN = "unknown";
    protected IDFPManager mManager;
    protected Context mContext;

    public BaseWorker(IDFPManager manager) {
        mManager = manager;
        mContext = manager == null ? null : manager.getContext();
    }

    /** A failure while reading a value: logged, and the value is written as unknown. */
    protected void report(Throwable e) {
        DFPLog.error(e);
    }
}
