/*
 * Contract the confirm activity uses to send the user's choice and to pass lifecycle events to its
 * presenter.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;


public interface ScanConfirmPresenter {
    /**
     * login server
     *
     * @param confirmType 2取消、1确定
     */
    void confirmLogin(@NonNull String token,
                      int confirmType,
                      String uniqueId,
                      String uuid);

    void detach();

    void pause();

    void onVisibilityChanged(boolean isVisibleToUser);
}
