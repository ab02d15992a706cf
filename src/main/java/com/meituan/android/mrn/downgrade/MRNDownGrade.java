/*
 * Process-wide singleton holding the application context and persisting a debug-environment
 * downgrade flag in MRNCIPStorageCenter. init must run before getShareInstance, which otherwise
 * throws MRNException.
 */
package com.meituan.android.mrn.downgrade;

import android.content.Context;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.engine.MRNException;
import com.meituan.android.paladin.b;

public class MRNDownGrade {

    private static final String CIP_DOWNGRADE = "mrn_downgrade";

    private Context mContext;

    private static volatile MRNDownGrade sInstance;

    static {
        b.a("eb8d35826db5d34277772b032b2bc476");
    }

    /**
     * A null context leaves mContext null, and the flag methods then pass null to the storage
     * calls.
     */
    private MRNDownGrade(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
    }

    public static MRNDownGrade getShareInstance() {
        if (sInstance == null) {
            throw new MRNException("you should call init with context first");
        }
        return sInstance;
    }

    /**
     * Double-checked locking on the volatile field creates a single instance; later calls return
     * it and ignore their context argument.
     */
    public static MRNDownGrade init(Context context) {
        if (sInstance == null) {
            synchronized (MRNDownGrade.class) {
                if (sInstance == null) {
                    sInstance = new MRNDownGrade(context);
                }
            }
        }
        return sInstance;
    }

    public void setDownGradeOnDebugEnv(boolean downGrade) {
        MRNCIPStorageCenter.setBoolean(mContext, "mrn_downgrade_on_debug_environment", downGrade);
    }

    /**
     * Defaults to false when nothing is stored under the key.
     */
    public boolean isDownGradeOnDebugEnv() {
        return MRNCIPStorageCenter.getBoolean(mContext, "mrn_downgrade_on_debug_environment", false);
    }
}
