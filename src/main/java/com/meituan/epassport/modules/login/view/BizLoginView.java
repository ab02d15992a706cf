/*
 * Builds a themed login form inside a frame layout. Depending on the global theme it offers
 * account-and-password login, phone-and-SMS-code login, or both as tabs of a view pager. The
 * constructor creates and injects a presenter, then initView inflates the pages. Each page is
 * first bound to its views (initAccountArea, initMobileArea) and then wired
 * (configAccountAreaWithAttrs, configMobileAreaWithAttrs), where Rx streams of text and focus
 * changes drive the clear icons, button enablement and click handling. Clicks are paired with the
 * latest input snapshot and passed to the presenter, and the presenter's results come back through
 * the view methods that update the code button, persist account data, open follow-up screens and
 * notify the global login callback.
 */
package com.meituan.epassport.modules.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFrameLayout;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.LoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.LoginPresenter;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.KeyboardDetector;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

/**
 * Must be created with a FragmentActivity context. The constructor throws otherwise, and that
 * check is what lets the later casts of getContext() to FragmentActivity and Activity hold.
 */
@Deprecated
public class BizLoginView extends BaseFrameLayout implements LoginContract.View {

    /**
     * Created in the three-argument constructor and filled by the injector before initView runs.
     * Every account login, code request and mobile login made from this view goes through it.
     */
    private LoginContract.Presenter mPresenter;

    /**
     * Request code used to open the password change screen. onActivityResult reacts only to
     * results that carry this code.
     */
    private static final int REQUEST_WEAK_PASSWORD = 1000;

    /*UI*/
    TabLayout mTabLayout;
    ViewPager mViewPager;
    /**
     * The logo container and mVGMain are shifted up together by the logo height while the soft
     * keyboard is visible, and shifted back when it hides.
     */
    ViewGroup mVGLogo;
    private ViewGroup mVGMain;
    ImageView mIvAppLogo;

    //账号密码登录
    ViewGroup mVGTenant;
    /**
     * Account-page views, assigned by initAccountArea. They stay null when the theme's login type
     * is MOBILE, because that page is never inflated.
     */
    ViewGroup mVGUsername;
    ViewGroup mVGPassword;
    TextView mTvTenantLeft;
    TextView mTvUsernameLeft;
    TextView mTvPasswordLeft;
    AutoCompleteTextView mTvTenant;
    AutoCompleteTextView mTvUsername;
    AutoCompleteTextView mTvPassword;
    ImageView mIvClearTenant;
    ImageView mIvClearUsername;
    ImageView mIvClearPassword;
    ToggleButton mTBPwdEye;
    private Button mAccountLoginBtn;

    //Mobile登陆
    ViewGroup mVGPhone;
    /**
     * Mobile-page views, assigned by initMobileArea. They stay null when the theme's login type is
     * ACCOUNT, because that page is never inflated.
     */
    ViewGroup mVGMsgCode;
    ViewGroup mVGCountry;
    TextView mTvCountryLeft;
    TextView mTvPhoneLeft;
    TextView mTvMsgCodeLeft;
    /**
     * Holds the chosen country entry text. InterCodeHelper.parseInterCode turns this text into the
     * inter code sent with code requests and, when enabled, with mobile logins.
     */
    TextView mTvCountryCode;
    AutoCompleteTextView mTvPhone;
    AutoCompleteTextView mTvMsgCode;
    ImageView mIvClearPhone;
    ImageView mIvClearMsgCode;
    private ImageView mIvCountryArrow;
    /**
     * Get-code button. It is enabled while the phone text passes PhoneValidator, and its label and
     * state are changed by countdown, smsAlreadySend, setBtnEnabled and setBtnClickable.
     */
    Button mBtnSentMsgCode;
    Button mMobileLoginBtn;

    /**
     * 登录历史
     */
    private ImageView mIvLoginHistoryArrow;
    /**
     * Adapter and popup are built only when the stored history list is non-empty. They stay null
     * otherwise, so showHistoryListPopupWindow then does nothing.
     */
    private PopupListAdapter mHistoryListAdapter;
    private ListPopupWindow mHistoryListPopup;
    /**
     * Account history read from storage when the account page is configured. A null value hides
     * the history arrow.
     */
    private List<String> mAccountHistoryList;


    /**
     * 国家区号
     */
    private ListPopupWindow mCountryListPopup;
    /**
     * Country popup and adapter exist only when the theme enables inter codes; otherwise
     * showCountryListPopupWindow does nothing.
     */
    private PopupListAdapter mCountryListAdapter;

    private EPassportTheme mTheme;
    /**
     * Holds one or two login pages, in the order chosen by the theme login type in initView.
     */
    private CustomLoginPagerAdapter mLoginPagerAdapter;
    //#############登陆界面底部文本View##################
    private TextView mAccLoginWarningTv;
    TextView mMobileLoginWarningTv;

    /**
     * The same listener serves both pages' warning texts. Either text is null when its page was
     * not built, hence the separate null checks.
     */
    public void setForgetAccountListener(OnClickListener listener) {
        if (mAccLoginWarningTv != null) {
            mAccLoginWarningTv.setOnClickListener(listener);
        }
        if (mMobileLoginWarningTv != null) {
            mMobileLoginWarningTv.setOnClickListener(listener);
        }
    }

    public BizLoginView(Context context) {
        this(context, null);
    }

    public BizLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BizLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getContext() later returns this same context, so the casts in loginSuccess, loginFailure
        // and the activity launches rely on this check.
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException("The Context Attached by BizLoginView must extends FragmentActivity!");
        }

        // The presenter is created and injected before initView, so it is fully set up by the time
        // the Rx chains wired during initView can route any click to it.
        mPresenter = new LoginPresenter(this, DefaultSchedulerProvider.getInstance());
        InjectManager.getInstance(getContext()).inject(mPresenter);

        initView(context);
    }

    /**
     * 1.选择登陆页面(账号登陆或者手机登陆)
     * 2.根据theme配置登陆widget元素
     *
     * @param context Context
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added explicitly, so the root's layout params
        // are resolved against this frame layout.
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.epassport_login_view, this, false);
        addView(container);

        // The theme is read once here. Several helpers below read BizThemeManager.THEME directly
        // instead of this field.
        mTheme = BizThemeManager.THEME;

        // Frame views are bound first because the switch below shows or hides mTabLayout and the
        // pager setup needs mViewPager.
        initFrame(container);

        List<View> loginLayoutList = new ArrayList<>();

        EPassportTheme.LoginType loginType = mTheme.getLoginType();
        // Each case binds a page's views before configuring it, since configuration subscribes to
        // those views. With one page the tab strip is hidden. With two, the list order sets the
        // tab order, so MOBILE_ACCOUNT puts the phone page in the first tab.
        switch (loginType) {
            case ACCOUNT:
                View accountLogin = inflater.inflate(R.layout.epassport_account_login, container, false);
                initAccountArea(accountLogin);
                configAccountAreaWithAttrs();
                loginLayoutList.add(accountLogin);
                mTabLayout.setVisibility(GONE);
                break;
            case MOBILE:
                View mobileLogin = inflater.inflate(R.layout.epassport_mobile_login, container, false);
                initMobileArea(mobileLogin);
                configMobileAreaWithAttrs();
                loginLayoutList.add(mobileLogin);
                mTabLayout.setVisibility(GONE);
                break;
            case ACCOUNT_MOBILE:
                View accountLogin1 = inflater.inflate(R.layout.epassport_account_login, container, false);
                View phoneLogin1 = inflater.inflate(R.layout.epassport_mobile_login, container, false);
                initAccountArea(accountLogin1);
                initMobileArea(phoneLogin1);
                configAccountAreaWithAttrs();
                configMobileAreaWithAttrs();
                loginLayoutList.add(accountLogin1);
                loginLayoutList.add(phoneLogin1);
                mTabLayout.setVisibility(VISIBLE);
                break;
            case MOBILE_ACCOUNT:
                View accountLogin2 = inflater.inflate(R.layout.epassport_account_login, container, false);
                View phoneLogin2 = inflater.inflate(R.layout.epassport_mobile_login, container, false);
                initAccountArea(accountLogin2);
                initMobileArea(phoneLogin2);
                configAccountAreaWithAttrs();
                configMobileAreaWithAttrs();
                loginLayoutList.add(phoneLogin2);
                loginLayoutList.add(accountLogin2);
                mTabLayout.setVisibility(VISIBLE);
                break;
        }

        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter must be set
        // before this call.
        mLoginPagerAdapter = new CustomLoginPagerAdapter(loginLayoutList);
        mViewPager.setAdapter(mLoginPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // getLogo is used as a drawable resource id. Zero or less means no logo, and the logo
        // container is then removed from layout.
        if (mTheme.getLogo() > 0) {
            mVGLogo.setVisibility(VISIBLE);
            mIvAppLogo.setBackgroundResource(mTheme.getLogo());
        } else {
            mVGLogo.setVisibility(GONE);
        }

        KeyboardDetector detector = new KeyboardDetector();

        // When the keyboard appears, both containers slide up by the current logo height over 100
        // ms, and slide back to zero when it hides. Any open popup is dismissed because its anchor
        // row moves with the containers.
        detector.registerView(this).setVisibilityListener(new KeyboardDetector.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardVisible) {
                mVGLogo.animate().translationY(keyboardVisible ? -mVGLogo.getHeight() : 0).setDuration(100);
                mVGMain.animate().translationY(keyboardVisible ? -mVGLogo.getHeight() : 0).setDuration(100);
                if (mCountryListPopup != null && mCountryListPopup.isShowing()) {
                    mCountryListPopup.dismiss();
                }
                if (mHistoryListPopup != null && mHistoryListPopup.isShowing()) {
                    mHistoryListPopup.dismiss();
                }

            }
        });
    }


    /**
     * Unsubscribe from other resources and observables
     */
    public void unSubscribeObservables() {
        mPresenter.unSubscribe();
    }

    /**
     * 1.处理是否显示tenant编辑框
     * 2.设置登录按钮背景并处理登录历史
     * 3.处理账号密码登陆交互
     */
    private void configAccountAreaWithAttrs() {
        // The tenant row follows the theme flag. The same flag decides below whether tenant text
        // joins the login info and the enable check.
        mVGTenant.setVisibility(BizThemeManager.THEME.isTenantEnabled() ? VISIBLE : GONE);

        mAccountLoginBtn.setBackgroundResource(mTheme.getButtonBackground());

        //处理登录历史
        mAccountHistoryList = BizPersistUtil.getHistoryList(getContext());
        // The arrow shows for any non-null history, even an empty list. The popup itself is built
        // only when the list is non-empty.
        if (mAccountHistoryList != null) {
            mIvLoginHistoryArrow.setVisibility(VISIBLE);
        } else {
            mIvLoginHistoryArrow.setVisibility(GONE);
        }

        // Must run after initAccountArea has set the fields, since it subscribes to those views
        // and reads mAccountHistoryList.
        handleAccountInteraction();
    }

    /**
     * 1.初始化View
     * 2.初始化Observable
     * 3.处理不同输入框的显示逻辑
     * 4.处理Click与关联View的响应
     */
    private void handleAccountInteraction() {
        // RxBinding focus and text streams emit the field's current value on subscribe. Because of
        // that, every combineLatest below yields a first result at once instead of waiting for the
        // user to type.
        final Observable<Boolean> isUserNameFocusObservable = RxView.focusChanges(mTvUsername);
        final Observable<Boolean> isPwdFocusObservable = RxView.focusChanges(mTvPassword);

        Observable<CharSequence> userNameObservable = RxTextView.textChanges(mTvUsername);
        Observable<CharSequence> pwdObservable = RxTextView.textChanges(mTvPassword);

        // Each clear icon follows its field's text and focus, and a tap on the icon clears that
        // field.
        ObservableUtil.handleClearBtn(mIvClearUsername, userNameObservable, isUserNameFocusObservable);
        ObservableUtil.handleClearBtn(mIvClearPassword, pwdObservable, isPwdFocusObservable);

        ObservableUtil.handleClearBtnClick(mIvClearUsername, mTvUsername);
        ObservableUtil.handleClearBtnClick(mIvClearPassword, mTvPassword);

        // Enter key-down on the password field acts as a tap on the login button. Returning false
        // lets the key event continue through normal handling.
        mTvPassword.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mAccountLoginBtn.performClick();
                }
                return false;
            }
        });

        // Stays null when tenants are disabled, and the tenant stream is then left out of both
        // combined lists below.
        Observable<CharSequence> tenantObservable = null;
        if (BizThemeManager.THEME.isTenantEnabled()) {
            tenantObservable = RxTextView.textChanges(mTvTenant);
            final Observable<Boolean> isSchoolNoFocusObservable = RxView.focusChanges(mTvTenant);
            ObservableUtil.handleClearBtnClick(mIvClearTenant, mTvTenant);
            ObservableUtil.handleClearBtn(mIvClearTenant, tenantObservable, isSchoolNoFocusObservable);
        }

        //如果当前账号的历史记录列表不为空，则设置mIvLoginHistoryArrow的监听事件，弹出listPopup
        if (mAccountHistoryList != null && mAccountHistoryList.size() > 0) {
            // The popup is anchored under the username row and is modal, so an outside tap closes
            // it. It has a transparent background and still allows the keyboard.
            mHistoryListAdapter = new PopupListAdapter(getContext(),
                    PopupListAdapter.createItems(mAccountHistoryList, false));
            mHistoryListPopup = new ListPopupWindow(getContext());
            mHistoryListPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            mHistoryListPopup.setAdapter(mHistoryListAdapter);
            mHistoryListPopup.setAnchorView(mVGUsername);
            mHistoryListPopup.setModal(true);
            mHistoryListPopup.setBackgroundDrawable(new ColorDrawable(0));
            // Dismissal by any route turns the arrow back down; showHistoryListPopupWindow is what
            // turns it up.
            mHistoryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvLoginHistoryArrow.setImageResource(R.drawable.biz_ic_arrow_down);
                }
            });

            RxView.clicks(mIvLoginHistoryArrow).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // History is re-read from storage on every arrow tap, so accounts saved after
                    // this page was built also appear in the list.
                    mHistoryListAdapter.setItems(PopupListAdapter.createItems(BizPersistUtil.getHistoryList(getContext()), false));
                    showHistoryListPopupWindow();
                }
            });
        }

        //由（租户号）、用户名、密码输入组合出登录信息
        List<Observable<CharSequence>> btnEObservables = new ArrayList<>();

        // Order matters, because the FuncN below reads values by position and expects the tenant
        // first when present.
        if (tenantObservable != null) {
            btnEObservables.add(tenantObservable);
        }
        btnEObservables.add(userNameObservable);
        btnEObservables.add(pwdObservable);

        Observable<AccountLoginInfo> loginInfoObservable = Observable.combineLatest(btnEObservables, new FuncN<AccountLoginInfo>() {
            @Override
            public AccountLoginInfo call(Object... args) {
                AccountLoginInfo loginInfo = new AccountLoginInfo();
                // Three values mean tenant, username and password. For example, tenant "123", user
                // "ab" and password "cd" give partKey "123", login "ab" and partType 1. With two
                // values, the ERP branch still uses partType 1 but takes the partKey from the
                // stored bound tenant id. Otherwise no partKey is set and partType is 0.
                if (args.length == 3) {
                    loginInfo.setPartKey(args[0].toString());
                    loginInfo.setLogin(args[1].toString());
                    loginInfo.setPassword(args[2].toString());
                    loginInfo.setPartType(1);
                } else {
                    //仅供ERP外投方式使用
                    if (AccountGlobal.INSTANCE.isERP()) {
                        loginInfo.setPartKey(BizPersistUtil.getBoundTenantId(getContext()));
                        loginInfo.setLogin(args[0].toString());
                        loginInfo.setPassword(args[1].toString());
                        loginInfo.setPartType(1);
                    } else {
                        loginInfo.setLogin(args[0].toString());
                        loginInfo.setPassword(args[1].toString());
                        loginInfo.setPartType(0);
                    }
                }
                return loginInfo;
            }
        });

        // ToggleButton flips its checked state before click listeners run, so isChecked is the new
        // state. Checked shows the password as plain text; unchecked masks it.
        RxView.clicks(mTBPwdEye).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                return mTBPwdEye.isChecked();
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isMaskWithStar) {
                if (isMaskWithStar) {
                    //设置密码可见
                    mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so the cursor is put back at the
                // end of any existing text. An empty field is skipped.
                Editable editable = mTvPassword.getText();
                if (!TextUtils.isEmpty(editable)) {
                    Selection.setSelection(editable, editable.length());
                }
            }
        });

        //用户名输入不为空&密码输入不为空&（租户号输入不为空）=> login button enable
        List<Observable<Boolean>> btnObservables = new ArrayList<>();

        // This uses the same tenant flag as above, so tenantObservable is non-null whenever this
        // branch runs.
        if (BizThemeManager.THEME.isTenantEnabled()) {
            btnObservables.add(tenantObservable.map(new Func1<CharSequence, Boolean>() {
                @Override
                public Boolean call(CharSequence s) {
                    return !TextUtils.isEmpty(s);
                }
            }));
        }

        btnObservables.add(
                userNameObservable.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                })
        );

        btnObservables.add(
                pwdObservable.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                })
        );

        // The login button is enabled only while every included field is non-empty. For example,
        // an empty password with a filled username gives false and disables it.
        Observable.combineLatest(btnObservables, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                for (Object arg : args) {
                    if (!((Boolean) arg)) {
                        return false;
                    }
                }
                return true;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isButtonEnable) {
                mAccountLoginBtn.setEnabled(isButtonEnable);
            }
        });

        // Each click takes the latest login info snapshot. Clicks arriving before that stream has
        // emitted would be dropped, but the text streams emit immediately, so a snapshot always
        // exists.
        RxView.clicks(mAccountLoginBtn).share().withLatestFrom(
                loginInfoObservable,
                new Func2<Void, AccountLoginInfo, AccountLoginInfo>() {
                    @Override
                    public AccountLoginInfo call(Void aVoid, AccountLoginInfo accountLoginInfo) {
                        return accountLoginInfo;
                    }
                }).filter(new Func1<AccountLoginInfo, Boolean>() {
            @Override
            public Boolean call(AccountLoginInfo loginInfo) {
                // The emptiness check is repeated here because the Enter handler calls
                // performClick, and performClick runs click listeners even while the button is
                // disabled.
                if (BizThemeManager.THEME.isTenantEnabled()) {
                    return !TextUtils.isEmpty(loginInfo.getPartKey()) &&
                            !TextUtils.isEmpty(loginInfo.getLogin()) &&
                            !TextUtils.isEmpty(loginInfo.getPassword());
                } else {
                    return !TextUtils.isEmpty(loginInfo.getLogin()) && !TextUtils.isEmpty(loginInfo.getPassword());
                }
            }
        }).subscribe(new Action1<AccountLoginInfo>() {
            @Override
            public void call(AccountLoginInfo accountLoginInfo) {
                // The outcome comes back through this view's contract methods, such as
                // loginSuccess and loginFailure.
                mPresenter.doLoginWithAccount(accountLoginInfo);
            }
        });
    }

    /**
     * 1.初始化View
     * 2.初始化Observable
     * 3.处理不同输入框的显示逻辑
     * 4.处理Click与关联View的响应
     */
    private void handleMobileInteraction() {
        // The country text is observed so that picking a country makes the code request info emit
        // again.
        Observable<CharSequence> phoneObservable = RxTextView.textChanges(mTvPhone);
        Observable<CharSequence> countryCodeObservable = RxTextView.textChanges(mTvCountryCode);
        Observable<CharSequence> msgCodeObservable = RxTextView.textChanges(mTvMsgCode);

        // Enter on the verification code field triggers the mobile login button.
        mTvMsgCode.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mMobileLoginBtn.performClick();
                }
                return false;
            }
        });

        // Focus streams feed the clear icons only, together with the matching text streams.
        final Observable<Boolean> isPhoneFocusObservable = RxView.focusChanges(mTvPhone);
        final Observable<Boolean> isMsgCodeFocusObservable = RxView.focusChanges(mTvMsgCode);

        ObservableUtil.handleClearBtn(mIvClearPhone, phoneObservable, isPhoneFocusObservable);
        ObservableUtil.handleClearBtn(mIvClearMsgCode, msgCodeObservable, isMsgCodeFocusObservable);

        ObservableUtil.handleClearBtnClick(mIvClearPhone, mTvPhone);
        ObservableUtil.handleClearBtnClick(mIvClearMsgCode, mTvMsgCode);

        //国家区号列表供切换
        if (mTheme.isInterCodeEnabled()) {
            mCountryListAdapter = new PopupListAdapter(getContext(),
                    PopupListAdapter.createItems(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
            mCountryListPopup = new ListPopupWindow(getContext());
            mCountryListPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            mCountryListPopup.setBackgroundDrawable(new ColorDrawable(0));
            // Dismissal by any route turns the country arrow back down; showCountryListPopupWindow
            // turns it up.
            mCountryListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvCountryArrow.setImageResource(R.drawable.biz_ic_arrow_down);
                }
            });
            mCountryListPopup.setModal(true);
            mCountryListPopup.setAnchorView(mVGCountry);
            mCountryListPopup.setAdapter(mCountryListAdapter);

            RxView.clicks(mTvCountryCode).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    showCountryListPopupWindow();
                }
            });
            RxView.clicks(mIvCountryArrow).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {

                    mCountryListAdapter.setItems(PopupListAdapter.createItems(Arrays.asList(BizConstants.COUNTRY_ARRAY), true));
                    showCountryListPopupWindow();
                }
            });
        }

        //手机号格式正确 => 获取验证码按钮 enable
        List<Observable<Boolean>> btnEObservables = new ArrayList<>();

        // Only text that PhoneValidator accepts enables the get-code button. An empty string is
        // rejected before validation is tried.
        btnEObservables.add(phoneObservable.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence) && PhoneValidator.isValidMobile(charSequence.toString());
            }
        }));


        // With a single source, combineLatest simply passes that one value through.
        Observable.combineLatest(btnEObservables, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                return (Boolean) args[0];
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isButtonEnable) {
                mBtnSentMsgCode.setEnabled(isButtonEnable);
            }
        });

        List<Observable<CharSequence>> mobileLoginInfoObservables = new ArrayList<>();
        mobileLoginInfoObservables.add(phoneObservable);
        mobileLoginInfoObservables.add(countryCodeObservable);

        // The inter code is read from the country field at the moment the phone or country text
        // changes. args[1] itself is not used; its stream only triggers re-emission. partType
        // comes from the global account params.
        Observable<RetrieveInfo> infoObservable = Observable.combineLatest(mobileLoginInfoObservables, new FuncN<RetrieveInfo>() {
            @Override
            public RetrieveInfo call(Object... args) {
                RetrieveInfo retrieveInfo = new RetrieveInfo();
                retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                retrieveInfo.setMobile(((CharSequence) args[0]).toString());
                retrieveInfo.setIntercode(InterCodeHelper.parseInterCode(mTvCountryCode.getText().toString()));
                return retrieveInfo;
            }
        });

        // Each get-code click pairs with the latest request info. A click is dropped when the
        // phone in that snapshot is empty.
        RxView.clicks(mBtnSentMsgCode).share().withLatestFrom(
                infoObservable,
                new Func2<Void, RetrieveInfo, RetrieveInfo>() {
                    @Override
                    public RetrieveInfo call(Void aVoid, RetrieveInfo retrieveInfo) {
                        return retrieveInfo;
                    }
                }).filter(new Func1<RetrieveInfo, Boolean>() {
            @Override
            public Boolean call(RetrieveInfo retrieveInfo) {
                return !TextUtils.isEmpty(retrieveInfo.getMobile());
            }
        }).subscribe(new Action1<RetrieveInfo>() {
            @Override
            public void call(RetrieveInfo retrieveInfo) {
                mPresenter.sendRetrieveCode(retrieveInfo);
            }
        });
        //-------------------------------------------------------------------------------------------

        Observable<MobileLoginInfo> infoObservables = Observable.combineLatest(phoneObservable, msgCodeObservable,
                new Func2<CharSequence, CharSequence, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(CharSequence mobile, CharSequence code) {
                        // A new object is built on every phone or code change. The inter code is
                        // added only when the theme enables it, read from the country field at
                        // that moment.
                        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
                        if (mTheme.isInterCodeEnabled()) {
                            mobileLoginInfo.setInterCode(InterCodeHelper.parseInterCode(mTvCountryCode.getText().toString()));
                        }
                        mobileLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                        mobileLoginInfo.setMobile(mobile.toString());
                        mobileLoginInfo.setSmsCode(code.toString());

                        return mobileLoginInfo;
                    }
                });

        // Login enablement needs only a non-empty phone and code. Phone format is not checked
        // here, unlike for the get-code button.
        Observable.combineLatest(
                phoneObservable.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                }),
                msgCodeObservable.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(charSequence);
                    }
                }),
                new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean phoneNotEmpty, Boolean codeNotEmpty) {
                        return phoneNotEmpty && codeNotEmpty;
                    }
                }
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isLoginBtnEnable) {
                mMobileLoginBtn.setEnabled(isLoginBtnEnable);
            }
        });

        RxView.clicks(mMobileLoginBtn).share().withLatestFrom(
                infoObservables,
                new Func2<Void, MobileLoginInfo, MobileLoginInfo>() {
                    @Override
                    public MobileLoginInfo call(Void aVoid, MobileLoginInfo mobileLoginInfo) {
                        return mobileLoginInfo;
                    }
                }).filter(new Func1<MobileLoginInfo, Boolean>() {
            @Override
            public Boolean call(MobileLoginInfo mobileLoginInfo) {
                // The filter reads the fields directly rather than the snapshot, and with inter
                // codes on an empty country field also blocks the request. It is needed because
                // Enter on the code field calls performClick, which runs even on a disabled
                // button.
                if (mTheme.isInterCodeEnabled()) {
                    return !(TextUtils.isEmpty(mTvCountryCode.getText()) ||
                            TextUtils.isEmpty(mTvPhone.getText()) ||
                            TextUtils.isEmpty(mTvMsgCode.getText()));
                }

                return !(TextUtils.isEmpty(mTvPhone.getText()) ||
                        TextUtils.isEmpty(mTvMsgCode.getText()));
            }
        }).subscribe(new Action1<MobileLoginInfo>() {
            @Override
            public void call(MobileLoginInfo mobileLoginInfo) {
                mPresenter.doLoginWithMobile(mobileLoginInfo);
            }
        });
    }

    /**
     * Shows the seconds left; for example, 30 displays "30s后重试". At 0, the formatted text is
     * immediately replaced by the normal label and the button is re-enabled.
     */
    @Override
    public void countdown(int second) {
        mBtnSentMsgCode.setText(String.format(Locale.getDefault(), "%ds后重试", second));

        if (second == 0) {
            mBtnSentMsgCode.setText(R.string.biz_retrieve_code);
            mBtnSentMsgCode.setEnabled(true);
        }
    }

    /**
     * Sets the get-code button state directly. The phone-validity stream sets it again on the next
     * phone edit.
     */
    public void setBtnEnabled(boolean enabled) {
        mBtnSentMsgCode.setEnabled(enabled);
    }

    public void setBtnClickable(boolean clickable) {
        mBtnSentMsgCode.setClickable(clickable);
    }

    /**
     * Shows the sent label and disables the get-code button. It stays disabled until countdown
     * reaches zero, setBtnEnabled is called, or a phone edit re-evaluates validity.
     */
    @Override
    public void smsAlreadySend() {
        mBtnSentMsgCode.setText(R.string.biz_retrieve_code_send);
        mBtnSentMsgCode.setEnabled(false);
    }

    /**
     * show the login history popupWindow
     */
    public void showHistoryListPopupWindow() {
        // The guard makes taps while the popup is open do nothing. The list view exists only after
        // show(), so item clicks are bound after showing.
        if (mHistoryListPopup != null && !mHistoryListPopup.isShowing()) {
            mHistoryListPopup.show();
            mIvLoginHistoryArrow.setImageResource(R.drawable.biz_ic_arrow_up);
            ListView listView;
            if ((listView = mHistoryListPopup.getListView()) != null) {
                com.jakewharton.rxbinding.widget.RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Only the first selected item is cleared, which keeps a single selection
                        // mark. The tapped item is then marked and its text copied into the
                        // username field with the cursor at the end.
                        for (PopupListAdapter.Item2 itemModel : (List<PopupListAdapter.Item2>) mHistoryListAdapter.getItems()) {
                            if (itemModel.isSelected()) {
                                itemModel.setSelected(false);
                                break;
                            }
                        }
                        PopupListAdapter.Item2 itemModel = (PopupListAdapter.Item2) mHistoryListAdapter.getItem(integer);
                        itemModel.setSelected(true);
                        mTvUsername.setText(itemModel.getText());
                        mTvUsername.setSelection(itemModel.getText().length());
                        mHistoryListAdapter.notifyDataSetChanged();
                        mHistoryListPopup.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 展示国家&区号选择列表
     */
    public void showCountryListPopupWindow() {
        // Follows the same pattern as the history popup: show first, then bind item clicks on the
        // list view that now exists.
        if (mCountryListPopup != null && !mCountryListPopup.isShowing()) {
            mCountryListPopup.show();
            mIvCountryArrow.setImageResource(R.drawable.biz_ic_arrow_up);
            ListView listView;
            if ((listView = mCountryListPopup.getListView()) != null) {
                com.jakewharton.rxbinding.widget.RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        for (PopupListAdapter.Item2 itemModel : (List<PopupListAdapter.Item2>) mCountryListAdapter.getItems()) {
                            if (itemModel.isSelected()) {
                                itemModel.setSelected(false);
                                break;
                            }
                        }
                        PopupListAdapter.Item2 itemModel = (PopupListAdapter.Item2) mCountryListAdapter.getItem(integer);
                        itemModel.setSelected(true);
                        // The chosen entry's text becomes the country field text. That change
                        // re-emits the code request info and is read by later mobile login
                        // snapshots.
                        mTvCountryCode.setText(itemModel.getText());
                        mCountryListAdapter.notifyDataSetChanged();
                        mCountryListPopup.dismiss();
                    }
                });
            }
        }

    }

    /**
     * The country row is shown only when inter codes are enabled. Wiring comes after that and must
     * follow initMobileArea, which sets the fields it uses.
     */
    private void configMobileAreaWithAttrs() {
        mVGCountry.setVisibility(mTheme.isInterCodeEnabled() ? VISIBLE : GONE);

        mMobileLoginBtn.setBackgroundResource(mTheme.getButtonBackground());

        handleMobileInteraction();
    }

    /**
     * The tab indicator and selected tab text use the theme color, while unselected tab text uses
     * a fixed color resource.
     */
    private void initFrame(ViewGroup container) {
        mVGLogo = container.findViewById(R.id.biz_container_logo);
        mVGMain = container.findViewById(R.id.biz_container_main);
        mIvAppLogo = container.findViewById(R.id.biz_iv_app_logo);
        mViewPager = container.findViewById(R.id.biz_login_viewpager);
        mTabLayout = container.findViewById(R.id.biz_login_tab);
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.biz_login_tab_normal),
                ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
    }

    /**
     * Binds the mobile page views and applies theme flags. The header view and the country row
     * share the inter code flag, and the warning text takes visibility and color from the theme.
     */
    private void initMobileArea(View loginView) {
        mVGCountry = loginView.findViewById(R.id.biz_container_country);
        mVGPhone = loginView.findViewById(R.id.biz_container_phone);
        mVGMsgCode = loginView.findViewById(R.id.biz_container_msgcode);
        mIvCountryArrow = loginView.findViewById(R.id.biz_ic_country_code_arrow);

        View phoneHeaderDrive = loginView.findViewById(R.id.biz_phone_input_header_driver);
        phoneHeaderDrive.setVisibility(BizThemeManager.THEME.isInterCodeEnabled() ? VISIBLE : GONE);
        mTvCountryLeft = loginView.findViewById(R.id.biz_tv_country_code_left);
        mTvPhoneLeft = loginView.findViewById(R.id.biz_tv_phone_left);
        mTvMsgCodeLeft = loginView.findViewById(R.id.biz_tv_msgcode_left);
        mTvCountryCode = loginView.findViewById(R.id.biz_tv_country_code);
        mTvPhone = loginView.findViewById(R.id.biz_tv_phone);
        mTvMsgCode = loginView.findViewById(R.id.biz_tv_msgcode);
        mIvClearPhone = loginView.findViewById(R.id.biz_ic_clear_phone);
        mIvClearMsgCode = loginView.findViewById(R.id.biz_ic_clear_msgcode);
        mBtnSentMsgCode = loginView.findViewById(R.id.biz_btn_getCode);
        mMobileLoginBtn = loginView.findViewById(R.id.biz_login_btn_mobile);
        mMobileLoginWarningTv = loginView.findViewById(R.id.biz_mobile_login_warning_tv);
        mMobileLoginWarningTv.setVisibility(
                BizThemeManager.THEME.showWarnHint() ? VISIBLE : GONE
        );
        mMobileLoginWarningTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));

    }

    /**
     * Binds the account page views. The header view follows the tenant flag, and the warning text
     * takes visibility and color from the theme.
     */
    private void initAccountArea(View accountView) {
        mVGTenant = accountView.findViewById(R.id.biz_container_tenant);
        mVGUsername = accountView.findViewById(R.id.biz_container_username);
        mVGPassword = accountView.findViewById(R.id.biz_container_pwd);
        mIvLoginHistoryArrow = accountView.findViewById(R.id.biz_iv_login_history_arrow);

        View accountHeaderDrive = accountView.findViewById(R.id.biz_account_header_driver);
        accountHeaderDrive.setVisibility(BizThemeManager.THEME.isTenantEnabled() ? VISIBLE : GONE);
        mTvTenantLeft = accountView.findViewById(R.id.biz_tv_tenant_left);
        mTvUsernameLeft = accountView.findViewById(R.id.biz_tv_username_left);
        mTvPasswordLeft = accountView.findViewById(R.id.biz_tv_password_left);
        mTvTenant = accountView.findViewById(R.id.biz_tv_tenant);

        //租户号输入框优先设置历史租户号
        String lastInputTenantId = BizPersistUtil.getLastTenantId(getContext());
        if (!TextUtils.isEmpty(lastInputTenantId)) {
            mTvTenant.setText(lastInputTenantId);
        }

        mTvUsername = accountView.findViewById(R.id.biz_tv_username);
        mTvPassword = accountView.findViewById(R.id.biz_tv_password);
        mIvClearTenant = accountView.findViewById(R.id.biz_iv_clear_tenant);
        mIvClearUsername = accountView.findViewById(R.id.biz_iv_clear_username);
        mIvClearPassword = accountView.findViewById(R.id.biz_iv_clear_password);
        mTBPwdEye = accountView.findViewById(R.id.biz_tb_password_eye);
        mAccountLoginBtn = accountView.findViewById(R.id.biz_login_btn_account);
        mAccLoginWarningTv = accountView.findViewById(R.id.biz_account_login_warning_tv);
        mAccLoginWarningTv.setVisibility(
                BizThemeManager.THEME.showWarnHint() ? VISIBLE : GONE
        );
        mAccLoginWarningTv.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
    }


    /**
     * Called from presenter when login successfully
     *
     * @param user User
     */
    @Override
    public void loginSuccess(User user) {
        // The callback receives the host activity and is then reset through AccountGlobal. Without
        // a registered callback, only a generic retry toast is shown.
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(((FragmentActivity) getContext()), user);
            AccountGlobal.INSTANCE.resetLoginCallback(((FragmentActivity) getContext()));
        } else {
            ToastUtils.show(getContext(), "登录失败,请稍后重试");
        }
    }

    /**
     * Called from presenter when login failed
     *
     * @param throwable BizException
     */
    @Override
    public void loginFailure(Throwable throwable) {
        // The throwable is converted by BizExceptionHandler before it reaches the callback. The
        // callback is reset afterward, as on success.
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginFailure(((FragmentActivity) getContext()), BizExceptionHandler.handleException(throwable));
            AccountGlobal.INSTANCE.resetLoginCallback(((FragmentActivity) getContext()));
        } else {
            ToastUtils.show(getContext(), "登录失败,请稍后重试");
        }
    }

    /**
     * 跳转修改密码页面
     */
    @Override
    public void redirectToChangePwd() {
        // Passes from_weak_pw as true. The result comes back through onActivityResult with
        // REQUEST_WEAK_PASSWORD.
        if (getContext() instanceof Activity) {
            Intent intent = new Intent(getContext(), ChangePwdActivity.class);
            intent.putExtra("from_weak_pw", true);
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_WEAK_PASSWORD);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful return that carries data and REQUEST_WEAK_PASSWORD. It clears
        // the stored weak-password flag, then reports success with the user read back from
        // storage.
        if (data != null && requestCode == REQUEST_WEAK_PASSWORD && resultCode == Activity.RESULT_OK) {
            BizPersistUtil.changeIsWeakPassword(getContext(), 0);
            //登陆回调
            EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
            if (loginCallback != null && getContext() instanceof FragmentActivity) {
                loginCallback.onLoginSuccess(((FragmentActivity) getContext()), BizPersistUtil.getUser(getContext()));
                AccountGlobal.INSTANCE.resetLoginCallback(((FragmentActivity) getContext()));
            } else {
                ToastUtils.show(getContext(), "登录失败,请稍后重试");
            }
        }
    }

    @Override
    public void saveAccountInfo(User user) {
        BizPersistUtil.saveAccountInfo(getContext(), user);
    }

    /**
     * Saved accounts feed the history popup, which re-reads storage on each arrow tap.
     */
    @Override
    public void saveAccountToHistory(String account) {
        BizPersistUtil.saveAccountToHistory(getContext(), account);
    }

    /**
     * 跳转至SmsVerifyActivity进行短信验证
     *
     * @param username 用户名
     * @param password 密码
     * @param mobile   手机号
     */
    @Override
    public void startSmsVerifyActivity(String username, String password, String mobile, String partKey) {
        // Credentials, the masked mobile and the partKey travel as intent extras. The host
        // activity is finished right after the launch, so this view is gone once verification
        // starts.
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", username);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", mobile);
        intent.putExtra("partKey", partKey);
        getContext().startActivity(intent);

        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.finish();
        }
    }

    /**
     * 修改按钮文字
     *
     * @param text
     */
    public void setLoginBtnTxt(String text) {
        // Either button is null when its page was not built. When both exist, both get the same
        // text.
        if (mAccountLoginBtn != null) {
            mAccountLoginBtn.setText(text);
        }
        if (mMobileLoginBtn != null) {
            mMobileLoginBtn.setText(text);
        }
    }

}
