/*
 * Turns any Throwable into an EpassportException for UI callers. For a ServerException it first
 * lets BusinessErrorHandler show code-specific dialogs or rewrite text. It then converts the
 * throwable through PassportErrorHandler and shows a toast when the result asks for one, toasts
 * are enabled and the activity is still alive.
 */
package com.meituan.epassport.core.error;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.ToastUtils;

public class ExceptionHandler {

    /**
     * A process-wide switch, true at class load; disableToast clears it, and nothing here sets it
     * back to true.
     */
    private static boolean showed;

    static {
        b.a("7bfe0a6acfb15b7ef9b79b229bb39da1");
        showed = true;
    }

    /**
     * @param viewController 调用该接口的viewController，如果为null则不会执行任何操作
     * @return 转换处理后的异常
     */
    public static EpassportException showUserError(ViewControllerOwner<?> viewController,
                                                Throwable t) {
        // Without a controller, no business handling or toast runs, and the throwable is only
        // wrapped.
        if (viewController == null) {
            return new EpassportException(t);
        }
        if (BusinessErrorHandler.singleInstance().isServerException(t)) {
            BusinessErrorHandler.singleInstance().filterBusinessException(viewController, (ServerException) t);
        }

        EpassportException passportException = PassportErrorHandler.singleInstance().caughtException(t);
        // caughtException always returns a result through its fallback; the toast still needs
        // isShow, the switch, and an activity that is not finishing.
        if (passportException != null && passportException.isShow() && showed && !LifecycleUtils.isActivityFinish(viewController.getActivity())) {
            ToastUtils.show(viewController.getActivity(), passportException.getShowMessage());
        }

        return passportException;
    }

    public static void disableToast() {
        showed = false;
    }
}
