/*
 * Implementations share the given MCShareInfo starting from an activity.
 */
package com.meituan.doraemon.api.share;

import android.app.Activity;

public interface IShareAdapter {
    void toShare(Activity activity, MCShareInfo sharedModel);
}
