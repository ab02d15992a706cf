package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * The outcome is reported through ScanConfirmView, not through a return value.
 */
public interface ScanConfirmPresenter extends IBasePresenter {
    /**
     * login server
     *
     * @param confirmType 2取消、1确定
     */
    void confirmLogin(@NonNull String token,
                      int confirmType,
                      String uniqueId,
                      String uuid);

}
