/*
 * Callbacks the scan screen receives when the server accepts or rejects a code.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.libcore.ui.BaseView;

public interface ScanLoginView extends BaseView {
    void appScanSuccess();

    void appScanFail(Throwable throwable);
}
