package com.meituan.android.mrn.container;

import android.content.Context;
import android.util.AttributeSet;

/** The root view an MRN page's React application is mounted in. */
public class MRNRootView extends com.facebook.react.MRNRootView {

    public MRNRootView(Context context) {
        super(context);
    }

    public MRNRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
