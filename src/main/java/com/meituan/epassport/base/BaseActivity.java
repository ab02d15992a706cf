/*
 * Base screen for the account flows, built on BaseTabActivity and implementing BaseView. It
 * applies the shared ThemeHolder theme, owns one progress dialog and the latest captcha dialog,
 * and shows the phone-unbound and account-locked dialogs. Back presses, from the system or the
 * toolbar, go to an optional IBackPressedCallback together with AccountGlobal's bind-phone data.
 * onCreate must run before showProgress because it builds the progress dialog, and onDestroy
 * clears the callbacks and data held in the AccountGlobal singleton.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.DialUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.utils.ToastUtils;

public class BaseActivity extends BaseTabActivity
        implements BaseView {

    /**
     * Set only through setBackPressedCallback; while it is null, back presses use the default
     * behaviour and no toolbar listener is installed.
     */
    protected EPassportSDK.IBackPressedCallback mBackPressedCallback;
    private ProgressDialog mProgressDialog;
    private CaptchaDialogFragment mCaptchaFragment;

    static {
        PaladinResources.register("a4b02f6dbe4ff448523d148bda8bdb57");
    }

    public void setBackPressedCallback(EPassportSDK.IBackPressedCallback mBackPressedCallback) {
        // A null argument is ignored, so this method cannot clear a callback once one is set.
        if (mBackPressedCallback != null) {
            this.mBackPressedCallback = mBackPressedCallback;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme runs before super.onCreate so the style is in force before any view is
        // inflated; a getStyleRes value of -1 means no custom style, and the activity keeps its
        // declared theme.
        if (ThemeHolder.theme.getStyleRes() != -1) {
            setTheme(ThemeHolder.theme.getStyleRes());
        }
        super.onCreate(savedInstanceState);
        // Builds mProgressDialog, which showProgress dereferences without a null check.
        initDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart rather than onCreate, so a callback set after creation is wired to
        // the toolbar the next time the activity starts.
        initToolbarBackPressed();
        setToolbarComponents();
    }

    protected void setToolbarComponents() {
        setToolbarBackgroundColor();
        setToolbarTitleColor();
    }

    @Override
    protected UIParams.Builder builder() {
        // Default UI parameters for the base class: a title size of 18 and the normal login-tab
        // text colour.
        return new UIParams.Builder()
                .setTitleSize(18)
                .setTextColor(R.color.epassport_login_tab_normal);
    }

    @Override
    public synchronized void showProgress(boolean show) {
        // A finishing activity is skipped so no dialog is shown on, or dismissed from, a window
        // that is going away; showing a visible dialog or hiding a hidden one does nothing.
        if (isFinishing()) {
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

    @Override
    public rx.Observable<String> getCaptchaObservable() {
        // Until a captcha dialog has been shown, this returns rx.Observable.empty() instead of null.
        return mCaptchaFragment == null ? rx.Observable.empty() : mCaptchaFragment.captchaObservable();
    }

    @Override
    public void showCaptchaDialogFragment(int type, int controlType, String tel) {
        if (isFinishing()) {
            return;
        }
        // Each call replaces the stored fragment, so getCaptchaObservable follows only the newest
        // captcha dialog. commitAllowingStateLoss lets the add go through after state has been
        // saved, instead of throwing.
        mCaptchaFragment = CaptchaDialogFragment.getInstance(type, controlType, tel);
        getSupportFragmentManager().beginTransaction()
                .add(mCaptchaFragment, "captcha").commitAllowingStateLoss();
    }

    @Override
    public void showPhoneNoBindDialog() {
        if (isFinishing()) {
            return;
        }
        // When a business service phone is configured, the dialog has cancel and call buttons and
        // dials the number read here; otherwise it has a single acknowledge button and the left
        // listener does nothing.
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
                    .show(getSupportFragmentManager(), "noPhoneBindDialog");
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
                    .show(getSupportFragmentManager(), "noPhoneBindDialog");
        }
    }

    @Override
    public void showErrorDialog(String content, int resId) {
        if (isFinishing()) {
            return;
        }
        // In the service-phone branch the content argument is unused: the text is getString(resId)
        // formatted with the phone number, so resId must name a format string with one
        // placeholder. In the other branch resId is unused and content is shown as it is.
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
                    .show(getSupportFragmentManager(), "lockedDialog");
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
                    .show(getSupportFragmentManager(), "lockedDialog");
        }
    }

    /**
     * 初始化若干 Dialog 的配置
     */
    private void initDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.epassport_dialog_loading));
    }

    private void setToolbarBackgroundColor() {
        // The theme colour is always applied, whereas the title colour below is applied only when
        // it is non-zero.
        setToolbarBackground(ThemeHolder.theme.getThemeColor());
    }

    private void setToolbarTitleColor() {
        // A text colour of 0 is treated as unset and leaves the toolbar's current title colour in
        // place.
        if (ThemeHolder.theme.getTextColor() != 0) {
            super.setToolbarTitleColor(ThemeHolder.theme.getTextColor());
        }
    }

    @Override
    public void showToast(@StringRes int id) {
        ToastUtils.show(this, getString(id));
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    public boolean isConnected() {
        return SystemUtil.isNetworkConnected((Context) this);
    }

    @Override
    public void onBackPressed() {
        // With a callback set, the default back action does not run; the callback receives this
        // activity and the current bind-phone data and decides what happens.
        if (mBackPressedCallback == null) {
            super.onBackPressed();
        } else {
            mBackPressedCallback.onBackPressed(this, AccountGlobal.INSTANCE.getBindPhoneData());
        }
    }

    /**
     * 初始化顶部返回键的点击监听器
     */
    public void initToolbarBackPressed() {
        // Without a callback, the toolbar's existing left-click behaviour is left as it is.
        if (mBackPressedCallback == null) {
            return;
        }
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackPressedCallback.onBackPressed(BaseActivity.this, AccountGlobal.INSTANCE.getBindPhoneData());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AccountGlobal is a shared singleton, so destroying any BaseActivity clears the
        // bind-phone data and the bind-phone and back-pressed callbacks for every screen, and
        // resets the sign-up callback with this activity as argument.
        AccountGlobal.INSTANCE.setBindPhoneData(null);
        AccountGlobal.INSTANCE.initBindPhoneCallback(null);
        AccountGlobal.INSTANCE.initBackPressedCallback(null);
        AccountGlobal.INSTANCE.resetSignUpCallback(this);
    }

}
