/*
 * View callbacks for the QR code validity check result.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.libcore.ui.IView;

public interface IEPassportScanLoginView extends IView {

    void appScanSuccess();

    void appScanFail(Throwable e);

}
