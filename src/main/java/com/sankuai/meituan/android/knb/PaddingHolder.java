package com.sankuai.meituan.android.knb;

import android.content.Context;

/**
 * A service the app registers (ServiceLoader) to be set up when the container's router starts.
 */
public interface PaddingHolder {
    void init(Context context);
}
