/*
 * Two token-keyed requests, unbinding and fetching bind info, plus the lifecycle hooks inherited
 * from IBasePresenter.
 */
package com.meituan.epassport.libcore.modules.unbindwx;

import android.support.annotation.NonNull;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEpassportUnBindWXPresenter extends IBasePresenter {
    void unBindWX(@NonNull String accessToken);

    void getBindInfo(@NonNull String accessToken);
}
