package com.sankuai.meituan.android.knb;

import android.content.Context;

/**
 * The debug tools' set-up, which the first KNB page made runs once with its context.
 */
public interface KnbHandlerHolder {
    void init(Context context);
}
