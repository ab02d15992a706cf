/*
 * View callbacks for the result of a scan login confirmation.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.libcore.ui.IView;

public interface IEPassportScanConfirmLoginView extends IView {

    void confirmFail(Throwable e);

    void confirmSuccess();

}
