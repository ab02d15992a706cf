/*
 * Screen that finishes a login by asking for an SMS code. onCreate sets the layout, builds the
 * presenter, wires views and listeners, and only then reads the Intent, so the simulated click in
 * initData already reaches its subscriber and requests the first SMS at once. The presenter drives
 * the send button through smsAlreadySend and countdown, and reports the result of the commit
 * button through loginSuccess or loginFailed. mBehavior from the Intent picks the toolbar title
 * and commit text and is what getBehavior returns.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.SmsVerifyContract;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.RegisterAccountPresenter;
import com.meituan.epassport.network.errorhanding.ExceptionMapper;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;

public class SmsVerifyActivity extends BaseActivity implements SmsVerifyContract.SmsVerifyView {
    /**
     * Intent extra keys read by initData; a caller must put its values under these same keys.
     */
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String MASK_MOBILE = "maskmobile";
    public static final String PART_KEY = "partKey";
    public static final String BG_SOURCE = "mBgSource";
    public static final String PART_TYPE = "partType";
    public static final String BEHAVIOR = "behavior";
    private TextView mCaptchaPhone;
    private EditText mCaptchaEdit;
    private Button mCaptchaBtn;
    private ImageView mIvClear;
    /** 登录按钮 */
    private Button mCommitBtn;

    /** 登录凭据 */
    private String mLogin;
    private String mPassword;
    private String mMaskMobile;
    private String mPartKey;
    private String mBgSource;
    private String mPartType;
    /**
     * 0, which is also the default when the extra is missing, keeps the account-login title; any
     * other value relabels the toolbar and the commit button.
     */
    private int mBehavior;

    /**
     * Created in onCreate before any view wiring and unsubscribed in onDestroy.
     */
    private SmsVerifyContract.VerifyPresenter mPresenter;

    // 注册类标识
    static {
        PaladinResources.register("4d07f820c198aeae1c9c5ae840e79614");
    }

    @Override
    public int getBehavior() {
        return mBehavior;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 设置布局 */
        initContentView(PaladinResources.resolveLayout(R.layout.epassport_login_verify_sms), true);

        // Must come before initData, whose performClick makes the send-button subscriber call
        // mPresenter right away.
        mPresenter = createPresenter();

        /** 初始化UI */
        findView();

        // Runs after findView so mCaptchaPhone exists and the send button already has its click
        // subscriber when performClick fires.
        initData();

        // Runs after initData because the title choice depends on mBehavior taken from the Intent.
        initToolBar();
    }

    protected SmsVerifyContract.VerifyPresenter createPresenter() {
        // Subclasses may override this to supply another VerifyPresenter; the default is a
        // RegisterAccountPresenter on the shared scheduler provider.
        return new RegisterAccountPresenter(this, DefaultSchedulerProvider.getInstance());
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an Intent no extras are read, every credential stays null and no SMS is
        // requested.
        if (intent != null) {
            this.mLogin = intent.getStringExtra(LOGIN);
            this.mPassword = intent.getStringExtra(PASSWORD);
            this.mMaskMobile = intent.getStringExtra(MASK_MOBILE);
            this.mPartKey = intent.getStringExtra(PART_KEY);
            this.mBgSource = intent.getStringExtra(BG_SOURCE);
            this.mPartType = intent.getStringExtra(PART_TYPE);
            this.mBehavior = intent.getIntExtra(BEHAVIOR, 0);

            // An empty or missing masked number leaves the layout's own phone text untouched.
            if (!TextUtils.isEmpty(mMaskMobile)) {
                this.mCaptchaPhone.setText(String.format(getString(R.string.epassport_phone_captcha), this.mMaskMobile));

            }
            // Requests the first SMS as soon as the screen opens by simulating a click, which the
            // RxView.clicks subscriber turns into sendSmsForPassword.
            mCaptchaBtn.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops presenter subscriptions when the screen goes away for good.
        mPresenter.unsubscribe();
    }

    private void findView() {
        mCaptchaPhone = findViewById(R.id.captcha_phone);
        mCaptchaEdit = findViewById(R.id.captcha_edit);
        mCaptchaBtn = findViewById(R.id.captcha_btn);
        mIvClear = findViewById(R.id.biz_iv_clear);
        mCommitBtn = findViewById(R.id.commit_btn);

        mCommitBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());

        // ClearButton UI绑定
        Observable<CharSequence> captchaText = RxTextView.textChanges(mCaptchaEdit);
        Observable<Boolean> captchaFocus = RxView.focusChanges(mCaptchaEdit);
        ObservableUtil.handleClearBtn(mIvClear, captchaText, captchaFocus);
        ObservableUtil.handleClearBtnClick(mIvClear, mCaptchaEdit);

        mCaptchaEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ENTER key-down submits, so one press does not submit again on key-up;
                // returning false lets the field handle the key too.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mCommitBtn.performClick();
                }
                return false;
            }
        });
        // Each click, the simulated one from initData included, asks the presenter for a new SMS
        // for mLogin with the part and source values from the Intent.
        RxView.clicks(mCaptchaBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onCaptchaClick(aVoid);
            }

            public void onCaptchaClick(Void aVoid) {
                SmsVerifyActivity.this.mPresenter.sendSmsForPassword(mLogin, mPartKey, mPartType, mBgSource);
            }
        });
        RxView.clicks(mCommitBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onCommitClick(aVoid);
            }

            public void onCommitClick(Void aVoid) {
                String captcha = mCaptchaEdit.getText().toString();

                // Only emptiness is checked here; an empty code shows a toast and nothing is sent.
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils
                            .show(SmsVerifyActivity.this, StringUtils.getString(R.string.epassport_error_captcha_blank));
                    return;
                }

                // The mLogin and mPassword from the Intent are sent together with the typed code.
                SmsVerifyActivity.this.mPresenter
                        .loginWithSms(mLogin, mPassword, captcha, mPartKey, mPartType, mBgSource);
            }
        });
    }

    private void initToolBar() {
        // Example: an Intent without BEHAVIOR gives 0 and keeps the layout's commit text; BEHAVIOR
        // 1 sets both title and button to the verify-user text.
        if (mBehavior == 0) {
            setToolbarTitle(R.string.epassport_account_login);
        } else {
            mCommitBtn.setText(R.string.epassport_verify_user);
            setToolbarTitle(R.string.epassport_verify_user);
        }
        setToolbarTitleSize(18.0F);
        setRightViewTextSize(18);
        setRightViewTextColor(R.color.epassport_common_green);
    }

    @Override
    public void smsAlreadySend() {
        mCaptchaBtn.setText(R.string.epassport_retrieve_code_send);
        // Stays disabled until countdown reaches 0, so no second SMS can be requested in between.
        mCaptchaBtn.setEnabled(false);
    }

    @Override
    public void countdown(int time) {
        // Example: countdown(42) fills the retry template with 42; countdown(0) first formats 0,
        // then replaces it with the retrieve text and enables the button again.
        mCaptchaBtn.setText(
                String.format(Locale.getDefault(), StringUtils.getString(R.string.epassport_timer_retry), time));

        if (time == 0) {
            mCaptchaBtn.setText(R.string.epassport_retrieve_code);
            mCaptchaBtn.setEnabled(true);
        }
    }

    @Override
    public void loginSuccess(User user) {
        // 保存账户相关信息
        AccountStore.saveUser(this, user);
        AccountStore.addLoginHistory(this, user.getLogin());

        // The user is saved and added to history before this check, so both happen even when no
        // callback is set and only a toast appears.
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(this, user);
            // The screen closes only when a callback exists; otherwise it stays open after the
            // toast.
            finish();
        } else {
            ToastUtils.show(this, StringUtils.getString(R.string.epassport_login_failure_retry));
        }
    }

    @Override
    public void loginFailed(Throwable error) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            // The raw error is converted with ExceptionMapper.toBizApiException before the
            // callback sees it; the screen stays open in both branches.
            loginCallback.onLoginFailure(this, ExceptionMapper.toBizApiException(error));
        } else {
            ToastUtils.show(this, StringUtils.getString(R.string.epassport_login_failure_retry));
        }
    }
}
