/*
 * Runs MRNInit.init with the application before delegating to the parent onCreate, so
 * initialisation precedes all of the parent's creation work.
 */
package com.dianping.jla.shield.mrn.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.jla.shield.mrn.MRNInit;
import com.meituan.android.mrn.debug.MRNDevLoadActivity;

public class MerMRNDevLoadActivity extends MRNDevLoadActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        MRNInit.init(getApplication());
        super.onCreate(savedInstanceState);
    }
}
