/*
 * Base for collectors that gather their output in a single pass: onStop runs the base stop logic
 * and then calls collect().
 */
package com.meituan.android.mrn.logCollector;

import android.content.Context;

import java.io.File;

public abstract class OneTimeCollector extends BaseLogCollector{
    public OneTimeCollector(Context context, File log) {
        super(context, log);
    }

    @Override
    protected void onStop() {
        super.onStop();

        collect();
    }

    protected abstract void collect();
}
