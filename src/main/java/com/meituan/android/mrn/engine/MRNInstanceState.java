package com.meituan.android.mrn.engine;

/** Life of an MRNInstance: READY before a page uses it, USED, DIRTY once reset, ERROR on failure. */
public enum MRNInstanceState {
    READY, USED, DIRTY, ERROR
}
