package com.meituan.epassport.core.error;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.utils.AppUtils;
import com.meituan.epassport.utils.StringUtils;

/**
 * Description:
 * 各种异常弹窗的UI处理
 */

public class ErrorDialogProvider {

    static {
        b.a("cfae60c7c05501563eff6d05ade4b12e");
    }

    /**
     * The errorMsg is shown only in the variant without a service phone; resId is used only in the
     * service-phone variant. Returns silently when the manager is destroyed or the context is
     * null.
     */
    public static void showErrorDialog(String errorMsg, int resId, final FragmentManager fragmentManager, Context context) {
        if (fragmentManager.isDestroyed() || context == null) {
            return;
        }
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            // Final so that the anonymous listener can capture it for dialing.
            final String phone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle(context.getResources().getString(R.string.epassport_account_has_locked))
                    .setContent(String.format(context.getResources().getString(resId), phone))
                    .setLeftText(StringUtils.getString(R.string.epassport_dialog_cancel))
                    .setRightText(StringUtils.getString(R.string.epassport_call))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View view, DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onRightClick(View view, DialogFragment fragment) {
                            // Starts dialing with the view's context, then closes the dialog.
                            AppUtils.startDialActivity(view.getContext(), phone);
                            fragment.dismiss();
                        }
                    }).build().show(fragmentManager, "lockedDialog");
        } else {
            new SimpleDialogFragment.Builder()
                    .setTitle(context.getResources().getString(R.string.epassport_account_has_locked))
                    .setContent(errorMsg)
                    .setRightText(StringUtils.getString(R.string.epassport_i_know))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        // Left empty because this variant sets no left button text.
                        @Override
                        public void onLeftClick(View view, DialogFragment fragment) {

                        }

                        @Override
                        public void onRightClick(View view, DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    }).build().show(fragmentManager, "lockedDialog");
        }
    }

    /**
     * 显示手机号未绑定弹窗
     */
    public static void showPhoneNoBindDialog(final FragmentManager fragmentManager) {
        // Needs no Context, because every text here comes through StringUtils.
        if (fragmentManager.isDestroyed()) {
            return;
        }
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            final String phone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle(StringUtils.getString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getString(R.string.epassport_find_pwd_hotline))
                    .setLeftText(StringUtils.getString(R.string.epassport_dialog_cancel))
                    .setRightText(StringUtils.getString(R.string.epassport_call))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View view, DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onRightClick(View view, DialogFragment fragment) {
                            AppUtils.startDialActivity(view.getContext(), phone);
                            fragment.dismiss();

                        }
                    }).build().show(fragmentManager, "noPhoneBindDialog");
        } else {
            new SimpleDialogFragment.Builder()
                    .setTitle(StringUtils.getString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getString(R.string.epassport_unbind_phone_can_not_find_pwd))
                    .setRightText(StringUtils.getString(R.string.epassport_i_know))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View view, DialogFragment fragment) {

                        }

                        @Override
                        public void onRightClick(View view, DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    }).build().show(fragmentManager, "noPhoneBindDialog");
        }
    }

}
