/*
 * Presenter contract for starting WeChat authorization with an account token and resuming the
 * pending bind.
 */
package com.meituan.epassport.libcore.modules.bindwx;

import android.support.annotation.NonNull;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEpassportBindWXPresenter extends IBasePresenter {
    void requestThirdPlatformToken(@NonNull String accessToken);

    void onResume();
}
