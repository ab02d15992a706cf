/*
 * Turns any throwable into an EpassportException for a screen. Server exceptions first go through
 * ServerErrorHandler, which may show dialogs or replace the message. ErrorTranslator then converts
 * the throwable, and the result's show message is toasted when it asks to be shown.
 */
package com.meituan.epassport.core.error;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.ToastUtils;

public class ErrorHandler {

    private static boolean toastEnabled = true;

    static {
        com.meituan.android.paladin.b.a("7bfe0a6acfb15b7ef9b79b229bb39da1");
    }

    public static EpassportException handleError(ViewControllerOwner<?> bizCallback, Throwable throwable) {
        // Without an owner there is no activity for dialogs or toasts, so the throwable is only
        // wrapped.
        if (bizCallback == null) {
            return new EpassportException(throwable);
        }

        // Runs before translation, so a message set for code 1001 is already on the exception
        // passed to ErrorTranslator.
        if (ServerErrorHandler.getInstance().isServerException(throwable)) {
            ServerErrorHandler.getInstance().handleServerException(bizCallback, (ServerException) throwable);
        }

        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(throwable);
        if (epassportException != null && epassportException.isShow()) {
            if (toastEnabled && !LifecycleUtils.isActivityFinish(bizCallback.getActivity())) {
                ToastUtils.show(bizCallback.getActivity(), epassportException.getShowMessage());
            }
        }

        return epassportException;
    }
}
