/*
 * Presenter contract that asks whether scanned QR code data is still valid.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportScanLoginPresenter extends IBasePresenter {

    void requestCodeEffective(@NonNull String key, String callback, String code);

}
