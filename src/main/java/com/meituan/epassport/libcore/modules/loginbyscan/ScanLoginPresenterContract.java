package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * The result comes back through ScanLoginView.appScanSuccess or appScanFail.
 */
public interface ScanLoginPresenterContract extends IBasePresenter {
    /**
     * login server
     */
    void requestScanLogin(@NonNull String token,
                          String uniqueId,
                          String uuid);

}
