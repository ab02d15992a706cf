/*
 * Declares a lookup hook that returns a View for a tag plus extra arguments.
 */
package com.dianping.ppbind;

import android.view.View;

public interface IFinderInterceptor {
    View findByParam(String tag, Object... args);
}
