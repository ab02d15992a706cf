/*
 * Presenter side of the scan screen: one request method plus the detach, pause and visibility
 * hooks the activity forwards.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;


public interface ScanLoginPresenterContract {
    /**
     * login server
     */
    void requestScanLogin(@NonNull String token,
                          String uniqueId,
                          String uuid);

    void detach();

    void pause();

    void onVisibilityChanged(boolean isVisibleToUser);
}
