package com.meituan.android.mrn.event;

import com.meituan.android.mrn.utils.event.IListener;

/** A listener of one of MRN's event groups (bundle, container). */
public abstract class MRNListener implements IListener {
}
