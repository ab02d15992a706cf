/*
 * Presenter contract for confirming a scan login from a key, type, callback and code.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportScanConfirmLoginPresenter extends IBasePresenter {

    void requestConfirmLogin(@NonNull String key, int type, String callback, String code);
}
