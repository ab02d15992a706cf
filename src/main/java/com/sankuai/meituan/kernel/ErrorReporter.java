/*
 * Callback contract for reporting a throwable together with extra Bundle data.
 */
package com.sankuai.meituan.kernel;

import android.os.Bundle;

public interface ErrorReporter {
    public void report(Throwable e, Bundle data);
}
