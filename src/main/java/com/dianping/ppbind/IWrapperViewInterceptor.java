/*
 * Declares a hook that takes a View and returns a View for it.
 */
package com.dianping.ppbind;

import android.view.View;

public interface IWrapperViewInterceptor {
    View interceptorView(View view);
}
