/*
 * Base view that shows progress, toasts, a captcha dialog and two kinds of alert for screens built
 * on it. Every constructor builds the progress dialog first and then takes the support fragment
 * manager, but only when the context is a FragmentActivity. Without a manager the captcha and
 * alert methods do nothing and the captcha stream stays empty. Dialogs that offer the business
 * service phone from AccountGlobal open the dialer with that number.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.utils.ToastUtils;

import rx.Observable;

@Deprecated
public class BaseFrameLayout extends FrameLayout implements BaseView {
    /**
     * Stays null when the view is inflated with a context that is not a FragmentActivity; every
     * dialog method checks it before use.
     */
    private FragmentManager mFragmentManager;
    /**
     * Set by showCaptchaDialogFragment and read by getCaptchaObservable; each new captcha dialog
     * replaces the stored one.
     */
    private CaptchaDialogFragment mCaptchaFragment;
    private ProgressDialog mProgressDialog;


    public BaseFrameLayout(Context context) {
        super(context);
        initDialog();
        if(context instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        }
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialog();
        if(context instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDialog();
        if(context instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
    }

    @Override
    public synchronized void showProgress(boolean show) {
        if (show && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!show && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public Observable<String> getCaptchaObservable() {
        if(mCaptchaFragment == null) {
            // Returns an empty stream until a captcha dialog has been added, so subscribers
            // complete without getting a code.
            return Observable.empty();
        }
        return mCaptchaFragment.captchaObservable();
    }

    @Override
    public void showCaptchaDialogFragment(int accountType, int captchaType, String mobileOrMail) {
        if(mFragmentManager != null) {
            mCaptchaFragment = CaptchaDialogFragment.getInstance(accountType, captchaType, mobileOrMail);
            // Adds the fragment without a container under the tag "captcha";
            // commitAllowingStateLoss lets this run even after the activity has saved its state.
            mFragmentManager.beginTransaction().add(mCaptchaFragment,"captcha").commitAllowingStateLoss();
        }
    }

    @Override
    public void showPhoneNoBindDialog() {
        if(mFragmentManager != null) {
            // With a service phone set, the dialog has two buttons and the right one dials;
            // otherwise it has a single right button that only dismisses.
            if(AccountGlobal.INSTANCE.isServicePhone()) {
                final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
                new SimpleDialogFragment.Builder().setTitle("尚未绑定手机号").setContent("如需找回密码请致电商服").setLeftText("取消").setRightText("拨打电话")
                        .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                            @Override
                            public void onLeftClick(View view, DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onRightClick(View view, DialogFragment dialogFragment) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call itself.
                                intent.setData(Uri.parse("tel:" + servicePhone));
                                view.getContext().startActivity(intent);
                                dialogFragment.dismiss();
                            }
                        })
                        .build().show(mFragmentManager, "showErrorDialog");
            } else {
                new SimpleDialogFragment.Builder().setTitle("尚未绑定手机号").setContent("尚未绑定手机号,暂时无法找回密码").setRightText("我知道了")
                        .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                            @Override
                            public void onLeftClick(View view, DialogFragment dialogFragment) {

                            }

                            @Override
                            public void onRightClick(View view, DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }
                        }).build().show(mFragmentManager, "showErrorDialog");
            }
        }
    }

    @Override
    public void showErrorDialog(String content, @StringRes int phoneOrMail) {
        if(mFragmentManager != null) {
            if(AccountGlobal.INSTANCE.isServicePhone()) {
                final String servicePhone = AccountGlobal.INSTANCE.getAccountParams().getBizServicePhone();
                // The resource text receives the service phone through String.format, so it needs
                // a matching placeholder, for example a %s that becomes the configured number.
                new SimpleDialogFragment.Builder().setTitle(getContext().getString(R.string.account_has_locked)).setContent(String.format(getContext().getString(phoneOrMail), servicePhone)).setLeftText("取消").setRightText("拨打电话")
                        .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                            @Override
                            public void onLeftClick(View view, DialogFragment dialogFragment) {

                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onRightClick(View view, DialogFragment dialogFragment) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + servicePhone));
                                view.getContext().startActivity(intent);
                                dialogFragment.dismiss();
                            }
                        })
                        .build().show(mFragmentManager, "showErrorDialog");
            } else {
                new SimpleDialogFragment.Builder().setTitle(getContext().getString(R.string.account_has_locked)).setContent(content).setRightText("我知道了")
                        .setListener(new SimpleDialogFragment.OnButtonClickListener() {
                            @Override
                            public void onLeftClick(View view, DialogFragment dialogFragment) {

                            }

                            @Override
                            public void onRightClick(View view, DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }
                        }).build().show(mFragmentManager, "showErrorDialog");
            }
        }

    }
    private void initDialog() {
        // Called before the fragment manager is taken, so showProgress can rely on a non-null
        // dialog from any constructor.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        // Back press can cancel the dialog, but touching outside it cannot.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getContext().getString(R.string.biz_dialog_loading));
    }

    @Override
    public void showToast(@StringRes int msg) {
        ToastUtils.show(getContext(), getContext().getString(msg));
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public boolean isConnected() {
       // Lets presenters check the network through the view before making requests.
       return SystemUtil.isNetworkConnected(getContext());
    }
}
