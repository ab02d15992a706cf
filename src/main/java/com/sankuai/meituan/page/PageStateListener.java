/*
 * Observer of PageController's loading lifecycle: numeric state changes, request creation with its
 * parameters, success, and failure with a flag that is true when the offset is above 0.
 */
package com.sankuai.meituan.page;

import android.os.Bundle;
import android.support.v4.content.Loader;

import java.util.Map;

public interface PageStateListener<D> {

    void onStateChanged(int state);

    void onCreateCall(int id, Bundle args, Map<String, String> params);

    void onSuccess(Loader<D> loader, D data);

    void onFailure(Loader<D> loader, Throwable throwable, boolean isRefreshing);
}
