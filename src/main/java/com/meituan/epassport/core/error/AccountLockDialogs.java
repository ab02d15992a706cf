/*
 * Shows the two account dialogs that ServerErrorHandler raises: one for a locked account and one
 * for an account with no bound phone. Each method picks its layout from
 * AccountGlobal.INSTANCE.isServicePhone(). With a service phone, the layout has cancel and call
 * buttons: call dials the business service phone, and both buttons dismiss. Otherwise it has a
 * single acknowledge button that dismisses. Both methods return without showing anything when the
 * fragment manager is already destroyed.
 */
package com.meituan.epassport.core.error;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.utils.DialUtil;
import com.meituan.epassport.utils.StringUtils;

public class AccountLockDialogs {
    static {
        com.meituan.android.paladin.b.a("cfae60c7c05501563eff6d05ade4b12e");
    }

    /**
     * server is the server's own message and is shown only in the no-service-phone layout.
     * stringId is used only in the service-phone layout, as a format pattern filled with the phone
     * number. fragmentManager must be non-null, since it is dereferenced before any check.
     */
    public static void showLockedDialog(String server, int stringId, FragmentManager fragmentManager, Context context) {
        // A null context would fail on the getResources calls below, so both conditions end the
        // call before any dialog is built.
        if (fragmentManager.isDestroyed() || context == null) {
            return;
        }

        if (AccountGlobal.INSTANCE.isServicePhone()) {
            // Read once when the dialog is built and captured by the listener, so the call button
            // dials the same number that was formatted into the text.
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            (new SimpleDialogFragment.Builder())
                    .setTitle(context.getResources().getString(R.string.epassport_account_has_locked))
                    .setContent(String.format(context.getResources().getString(stringId), servicePhone))
                    .setLeftText(StringUtils.getString(R.string.epassport_dialog_cancel))
                    .setRightText(StringUtils.getString(R.string.epassport_call))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View sender, DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onRightClick(View sender, DialogFragment fragment) {
                            // Uses the clicked button's own context rather than the context
                            // argument, which the listener does not capture.
                            DialUtil.dial(sender.getContext(), servicePhone);
                            fragment.dismiss();
                        }
                    }).build().show(fragmentManager, "lockedDialog");
        } else {
            (new SimpleDialogFragment.Builder())
                    .setTitle(context.getResources().getString(R.string.epassport_account_has_locked))
                    .setContent(server)
                    .setRightText(StringUtils.getString(R.string.epassport_i_know))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        // In this layout only the right button has text set, and the left handler
                        // does nothing.
                        @Override
                        public void onLeftClick(View sender, DialogFragment fragment) {
                            ; // do nothing
                        }

                        @Override
                        public void onRightClick(View sender, DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    }).build().show(fragmentManager, "lockedDialog");
        }
    }

    /**
     * fragmentManager must be non-null. Same two layouts as showLockedDialog, with fixed texts
     * from StringUtils and tag "noPhoneBindDialog".
     */
    public static void showUnbindPhoneDialog(FragmentManager fragmentManager) {
        if (fragmentManager.isDestroyed()) {
            return;
        }

        // The two layouts differ in content string as well as buttons: epassport_find_pwd_hotline
        // here, epassport_unbind_phone_can_not_find_pwd in the other. Neither formats in the phone
        // number.
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            (new SimpleDialogFragment.Builder())
                    .setTitle(StringUtils.getString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getString(R.string.epassport_find_pwd_hotline))
                    .setLeftText(StringUtils.getString(R.string.epassport_dialog_cancel))
                    .setRightText(StringUtils.getString(R.string.epassport_call))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View sender, DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onRightClick(View sender, DialogFragment fragment) {
                            // Same dial-then-dismiss as the locked dialog, using the number read
                            // when this dialog was built.
                            DialUtil.dial(sender.getContext(), servicePhone);
                            fragment.dismiss();
                        }
                    }).build().show(fragmentManager, "noPhoneBindDialog");
        } else {
            (new SimpleDialogFragment.Builder())
                    .setTitle(StringUtils.getString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getString(R.string.epassport_unbind_phone_can_not_find_pwd))
                    .setRightText(StringUtils.getString(R.string.epassport_i_know))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View sender, DialogFragment fragment) {
                            ; // do nothing
                        }

                        @Override
                        public void onRightClick(View sender, DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    }).build().show(fragmentManager, "noPhoneBindDialog");
        }
    }
}
