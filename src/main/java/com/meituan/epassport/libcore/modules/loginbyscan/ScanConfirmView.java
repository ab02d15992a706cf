/*
 * Callbacks a confirm screen receives once the server answers.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.libcore.ui.BaseView;

public interface ScanConfirmView extends BaseView {
    void confirmSuccess();

    void confirmFail(Throwable throwable);
}
