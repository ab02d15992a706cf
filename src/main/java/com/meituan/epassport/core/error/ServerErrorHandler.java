/*
 * Reacts to server error codes for the screen that owns a request. Lock codes show the locked
 * dialog and 1007 shows the unbound-phone dialog. 1001 replaces the exception's message and
 * updates accountErrorShown, and any other code is left alone. One shared instance is reached
 * through getInstance.
 */
package com.meituan.epassport.core.error;

import android.os.Build;

import com.dianping.dppos.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.StringUtils;

public class ServerErrorHandler {

    /**
     * Set on each 1001 error to the inverse of shouldShowAccountHint; starts false.
     */
    public static boolean accountErrorShown;

    static {
        com.meituan.android.paladin.b.a("b1504efcb58e7fa31177928629d4a1b3");
        accountErrorShown = false;
    }

    /**
     * Holder is loaded on the first call, so the instance is created lazily and once, by the
     * class-loading rules.
     */
    public static ServerErrorHandler getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isServerException(Throwable e) {
        return e instanceof ServerException;
    }

    public void handleServerException(ViewControllerOwner<?> bizCallback, ServerException e) {
        if (!isActivityAlive(bizCallback)) {
            return;
        }
        if (e == null) {
            return;
        }

        switch (e.getErrorCode()) {
            // 2015 uses the account-risk text and 1006 the weak-password text as the format
            // pattern for the service-phone layout; the server message is used in the other
            // layout.
            case 1006:
            case 2015:
                AccountLockDialogs.showLockedDialog(
                        e.getErrorMsg(),
                        e.getErrorCode() == 2015 ?
                                R.string.epassport_account_risk_call_service_to_unlock :
                                R.string.epassport_weak_pwd_call_service_to_unlock,
                        bizCallback.getOwnerFragmentManager(),
                        bizCallback.getActivity()
                );
                break;
            case 1007:
                AccountLockDialogs.showUnbindPhoneDialog(bizCallback.getOwnerFragmentManager());
                break;
            case 1001:
                // With bit 0x400 set in the owner's mode and a nonzero account error mode, the
                // hint is on and accountErrorShown becomes false. The account-error text is used
                // only if SMS is also enabled; otherwise the verify-account text is used.
                boolean enableAccountError = shouldShowAccountHint(bizCallback);
                String showString = StringUtils.getString(
                        enableAccountError && ThemeHolder.theme.isSmsEnabled() ?
                                R.string.epassport_account_error_erp :
                                R.string.epassport_verify_account_error_erp
                );
                accountErrorShown = !enableAccountError;
                e.setMessage(showString);
                break;
            default:
                break;
        }
    }

    private boolean shouldShowAccountHint(ViewControllerOwner<?> bizCallback) {
        return !LoginTypeFlags.lacksBit10(bizCallback.mode())
                && AccountGlobal.INSTANCE.getAccountParams().getAccountErrorMode() != 0;
    }


    private boolean isActivityAlive(ViewControllerOwner<?> bizCallback) {
        boolean isAlive = true;
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
        // just for null and finishing.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1){
            isAlive = !(bizCallback == null || bizCallback.getActivity() == null || bizCallback.getActivity().isFinishing());
        }else{
            isAlive = !(bizCallback == null || bizCallback.getActivity() == null || bizCallback.getActivity().isFinishing() || bizCallback.getActivity().isDestroyed());
        }
        return isAlive;

    }


    private static class Holder {
        static ServerErrorHandler INSTANCE = new ServerErrorHandler();
    }
}
