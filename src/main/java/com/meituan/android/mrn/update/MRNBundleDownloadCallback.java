/*
 * Deprecated callback for one bundle download: success with timing data, failure with a code, and
 * byte progress.
 */
package com.meituan.android.mrn.update;

import android.support.annotation.Nullable;

@Deprecated
public interface MRNBundleDownloadCallback {
    void onSuccess(MRNUrlModel model);

    void onFailure(Throwable throwable, int code);

    void onProgress(@Nullable String url, @Nullable Integer soFarBytes, @Nullable Integer totalBytes);
}
