/*
 * Placeholder locator that does nothing when built or stopped and always reports the fixed start
 * code 2.
 */
package com.meituan.android.common.locate.locator;

import android.content.Context;

import com.meituan.android.common.locate.reporter.LocationInfoReporter;

public class GoogleLocator extends AbstractLocator {

    public GoogleLocator(LocationInfoReporter reporter, Context ctx) {
        return;
    }

    @Override
    protected int onStart() {
        return 2;
    }

    @Override
    protected void onStop() {
        return;
    }

}
