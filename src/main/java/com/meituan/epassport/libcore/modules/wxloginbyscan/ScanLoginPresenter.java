/*
 * Presenter contract for QR-code login, adding a call that halts the running authorization.
 */
package com.meituan.epassport.libcore.modules.wxloginbyscan;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface ScanLoginPresenter extends IBasePresenter {

    void stopAuth();
}
