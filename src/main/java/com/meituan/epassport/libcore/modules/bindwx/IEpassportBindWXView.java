/*
 * Callbacks through which the bind presenter reports a token failure, the bind result, and whether
 * the WeChat entry is shown.
 */
package com.meituan.epassport.libcore.modules.bindwx;

import com.meituan.epassport.libcore.ui.IView;

public interface IEpassportBindWXView extends IView {
    void onWXGetTokenFailed();

    void onWXBindSuccess();

    void onWXBindFail(Throwable throwable);

    void onWXIconVisible(boolean show);
}
