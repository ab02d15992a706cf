/*
 * Callback for an update-info fetch: success with the bundle lists, or failure with the throwable.
 */
package com.meituan.android.mrn.update;

import java.util.List;

public interface IMRNUpdateListener {
    void onFetchUpdateInfoSuccess(boolean hasUpdate, List<Bundle> bundles, List<BundleInfo> restDowngradeBundle);

    void onFetchUpdateInfoFail(Throwable t);
}
