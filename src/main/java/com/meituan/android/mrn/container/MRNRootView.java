package com.meituan.android.mrn.container;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.ReactRootView;

/** The root view an MRN page's React application is mounted in. */
public class MRNRootView extends ReactRootView {

    public MRNRootView(Context context) {
        super(context);
    }

    public MRNRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
