/*
 * Fragment-level counterpart of BaseActivity's view helpers: a progress dialog, the latest captcha
 * dialog and its observable, the phone-unbound and account-locked dialogs, toasts, a connectivity
 * check and a toast for translated errors. The progress dialog is built in onViewCreated and
 * dismissed in onDestroyView, so showProgress relies on a view having been created. Dialogs are
 * shown through getFragmentManager, the manager that holds this fragment.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.utils.DialUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.utils.ToastUtils;

public class BaseFragment extends Fragment {
    static {
        PaladinResources.register("ac4ae9701918af541498b3f713f195a4");
    }

    /**
     * Created again on each onViewCreated, so a fragment whose view is recreated gets a new dialog
     * bound to the current context.
     */
    private ProgressDialog mProgressDialog;
    private CaptchaDialogFragment mCaptchaFragment;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialog();
    }

    public synchronized void showProgress(boolean show) {
        // A null activity means the fragment is detached, and a finishing one is being torn down;
        // in either case the dialog is neither shown nor hidden.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (show) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public rx.Observable<String> getCaptchaObservable() {
        // Returns an empty observable rather than null until a captcha dialog has been shown, so
        // subscribers simply complete.
        return mCaptchaFragment == null ? rx.Observable.empty() : mCaptchaFragment.captchaObservable();
    }

    public void showCaptchaDialogFragment(int gt, int controlType, String phone) {
        // Replaces the stored reference, so only the newest captcha dialog's observable is
        // returned; commitAllowingStateLoss avoids an exception if state was already saved.
        mCaptchaFragment = CaptchaDialogFragment.getInstance(gt, controlType, phone);
        getFragmentManager().beginTransaction()
                .add(mCaptchaFragment, "captcha").commitAllowingStateLoss();
    }

    public void showPhoneNoBindDialog() {
        // Offers the same two variants as BaseActivity: cancel and call buttons that dial the
        // configured service phone, or a single acknowledge button.
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            final String phone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle(StringUtils.getString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getString(R.string.epassport_find_pwd_hotline))
                    .setLeftText(StringUtils.getString(R.string.epassport_dialog_cancel))
                    .setRightText(StringUtils.getString(R.string.epassport_call))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View v, DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onRightClick(View v, DialogFragment fragment) {
                            DialUtil.dial(v.getContext(), phone);
                            fragment.dismiss();
                        }
                    }).build()
                    .show(getFragmentManager(), "noPhoneBindDialog");
        } else {
            new SimpleDialogFragment.Builder()
                    .setTitle(StringUtils.getString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getString(R.string.epassport_unbind_phone_can_not_find_pwd))
                    .setRightText(StringUtils.getString(R.string.epassport_i_know))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View v, DialogFragment fragment) {
                        }

                        @Override
                        public void onRightClick(View v, DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    }).build()
                    .show(getFragmentManager(), "noPhoneBindDialog");
        }
    }

    public void showErrorDialog(String content, int resId) {
        // With a service phone, content is ignored and resId must be a format string that takes
        // the phone number; without one, resId is ignored and content is shown.
        if (AccountGlobal.INSTANCE.isServicePhone()) {
            final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
            new SimpleDialogFragment.Builder()
                    .setTitle(getString(R.string.epassport_account_has_locked))
                    .setContent(String.format(getString(resId), servicePhone))
                    .setLeftText(StringUtils.getString(R.string.epassport_dialog_cancel))
                    .setRightText(StringUtils.getString(R.string.epassport_call))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                        @Override
                        public void onLeftClick(View v, DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onRightClick(View v, DialogFragment fragment) {
                            DialUtil.dial(v.getContext(), servicePhone);
                            fragment.dismiss();
                        }
                    })
                    .build()
                    .show(getFragmentManager(), "lockedDialog");
        } else {
            new SimpleDialogFragment.Builder()
                    .setTitle(getString(R.string.epassport_account_has_locked))
                    .setContent(content)
                    .setRightText(StringUtils.getString(R.string.epassport_i_know))
                    .setListener(new SimpleDialogFragment.OnButtonClickListener() {

                        @Override
                        public void onLeftClick(View v, DialogFragment fragment) {
                        }

                        @Override
                        public void onRightClick(View v, DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    })
                    .build()
                    .show(getFragmentManager(), "lockedDialog");
        }
    }

    /**
     * 初始化若干 Dialog 的配置
     */
    private void initDialog() {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // getString needs the fragment to be attached, which holds here because this runs from
        // onViewCreated.
        mProgressDialog.setMessage(getString(R.string.epassport_dialog_loading));
    }

    public void showToast(@StringRes int id) {
        // getContext is null once the fragment is detached, so a late call drops the toast instead
        // of failing.
        if (getContext() == null) {
            return;
        }
        ToastUtils.show(getContext(), getString(id));
    }

    public void showToast(String msg) {
        if (getContext() == null) {
            return;
        }
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving its view; the null check covers a view
        // for which onViewCreated never ran.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isConnected() {
        // Passes getContext straight through, and it is null while the fragment is detached.
        return SystemUtil.isNetworkConnected(getContext());
    }

    public void showErrorMsg(Throwable error){
        // The translator decides whether the error is user-facing: only exceptions built with a
        // showMessage report isShow, so other exceptions, and a null result, produce no toast.
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(error);
        if(epassportException!=null&&epassportException.isShow()){
            showToast(epassportException.getShowMessage());
        }
    }

}
