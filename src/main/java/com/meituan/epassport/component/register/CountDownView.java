/*
 * Adds execCountDown, which SignUpPresenterWrapper calls from its countdownMsgCode callback.
 */
package com.meituan.epassport.component.register;

import com.meituan.epassport.core.basis.ViewControllerOwner;

@Deprecated
public interface CountDownView<T> extends ViewControllerOwner<T> {
    void execCountDown();
}
