/*
 * Shows the account-and-password login form and sends the entered credentials either to a
 * login-button listener passed in by the caller or to the login presenter. Display options (tenant
 * field, keep-password row, warning and sign-up hints) live in the inner ViewStateHolder. Its
 * flags are seeded from the theme and can be overridden through onCreateViewStateHook before the
 * view is built. onViewCreated fixes the setup order: presenter, history popup, view-state
 * defaults, view lookup, event wiring, then prefilling the last username and password, then the
 * eye toggle. The text streams of the two or three fields are merged with combineLatest, both to
 * enable the login button and to build an AccountLoginInfo that each login click picks up. The
 * presenter calls back through the AccountLoginView methods to persist users, save passwords and
 * open SMS verification.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.Paladin;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.view.business.PassportCheckBox;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.AccountLoginViewState;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.AccountLoginPresenter;
import com.meituan.epassport.network.errorhanding.ErrorInfo;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

/**
 * Besides the view callbacks, it offers hooks to replace the presenter and the view state. Both
 * hooks take effect only if called before onViewCreated, since that is where the presenter is
 * created and the flags are applied.
 */
@Deprecated
public class AccountLoginFragment
        extends BaseLoginFragment
        implements AccountLoginContract.AccountLoginView{

    /**
     * Number of text streams combined when the tenant field is active (tenant, username,
     * password). buildLoginInfo compares the value count with it to tell the three-field form from
     * the two-field one.
     */
    private static final int TEXT_INPUT_NUMBER = 3;

    /**
     * Created with the fragment, so its flags read the theme at construction time.
     * onCreateViewStateHook and initViewState overwrite them before initView applies them.
     */
    private ViewStateHolder mViewStateHolder = new ViewStateHolder();

    /**
     * Injected through onCreatePresenterHook or created lazily in createPresenter. onPause and
     * onLoginClick call it without a null check, so onViewCreated must have run first.
     */
    private AccountLoginContract.AccountLoginPresenter mPresenter;
    private TextView mKeepPwdHint;
    private TextView mTvTenantLeft;
    private TextView mTvUsernameLeft;
    private TextView mTvPasswordLeft;
    private AutoCompleteTextView mTvTenant;
    private AutoCompleteTextView mTvUsername;
    private AutoCompleteTextView mTvPassword;
    private ImageView mIvClearTenant;
    private ImageView mIvClearUsername;
    private ImageView mIvClearPassword;
    private ToggleButton mTBPwdEye;
    private Button mAccountLoginBtn;
    private PassportCheckBox mBizCheckBox;
    private ViewGroup mVGTenant;
    private ViewGroup mVGKeepPwd;
    private ViewGroup mVGUsername;
    private ViewGroup mVGPassword;
    private ImageView mIvLoginHistoryArrow;
    // 历史列表弹出窗口的管理器
    private PopupListWindow mPopupListWindowManager;
    /**
     * Loaded once in initView. initUserPasswordData prefills the username from element 0, and
     * initEvent wires the history popup only when the list is non-empty.
     */
    private List<String> mAccountHistoryList;
    /**
     * Label from the arguments; when it is null, initView uses the default login string instead.
     */
    private String mLoginBtnTxt;
    private TextView mAccountLoginWarningTv;
    /**
     * Read from the arguments in onCreate. Value 0 shows the history arrow and the sign-up hint
     * and finishes the host activity after SMS verification starts. Value 1 makes initViewState
     * turn off the tenant input and keep-password.
     */
    private int mBehavior = 0;
    private TextView mWaimaiSignUpTv;
    private ImageView mWaimaiSignUpIcon;

    static {
        Paladin.register("8f1bf26e49af62ec2755aecc83457605");
    }

    /**
     * No Behavior is put in the Bundle, so onCreate falls back to 0.
     */
    public static AccountLoginFragment newInstance(String loginBtnTxt){
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle arguments = new Bundle();
        arguments.putString("loginBtnTxt", loginBtnTxt);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The listener is set on the instance, not in the Bundle. When it is non-null, onLoginClick
     * sends the credentials to it instead of to the presenter.
     */
    public static AccountLoginFragment newInstance(String loginBtnTxt,
                                                   EPassportSDK.LoginBtnClickListener mLoginBtnClickListener,
                                                   int behavior){
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle arguments = new Bundle();
        arguments.putString("loginBtnTxt", loginBtnTxt);
        arguments.putInt("Behavior", behavior);
        fragment.setArguments(arguments);
        fragment.mLoginBtnClickListener = mLoginBtnClickListener;
        return fragment;
    }

    /**
     * Only behavior 1 changes anything: it applies a view state with tenant input and
     * keep-password off. The warn and waimai hint flags take whatever the builder yields when they
     * are left unset. Must run before initView, which reads these flags.
     */
    private static void initViewState(int behavior, AccountLoginFragment fragment) {
        if (behavior == 1){
            fragment.onCreateViewStateHook(new AccountLoginViewState.Builder()
                    .keepTenantInput(false)
                    .keepPassword(false)
                    .keepTenantInput(false)
                    .build());
        }
    }

    /**
     * Passes the created text fields to the plugin UI callback so a registered plugin can adjust
     * them.
     */
    private void initEditCreatedHook(EditText... editTexts){
        PluginRegistry.getInstance().getUiCallback().onEditTextsCreated(getActivity(),editTexts);
    }

    /**
     * Sends clicks on all three fields to the plugin UI callback. A view keeps only one click
     * listener, so the listeners set later in initEditTextEvent replace these.
     */
    private void initEditEvent() {
        mTvTenant.setOnClickListener(this::onTenantFieldClick);
        mTvUsername.setOnClickListener(this::onUsernameFieldClick);
        mTvPassword.setOnClickListener(this::onPasswordFieldClick);
    }

    /**
     * This handler and the next two pass the clicked field to the plugin callback. The cast to
     * EditText holds because they are registered only on the AutoCompleteTextView fields.
     */
    final void onTenantFieldClick(View v) {
        PluginRegistry.getInstance().getUiCallback().onEditTextClick(getActivity(),(EditText) v);
    }

    final void onUsernameFieldClick(View v) {
        PluginRegistry.getInstance().getUiCallback().onEditTextClick(getActivity(),(EditText) v);
    }

    final void onPasswordFieldClick(View v) {
        PluginRegistry.getInstance().getUiCallback().onEditTextClick(getActivity(),(EditText) v);
    }

    /**
     * Returns false when the checkbox was not found, so onLoginClick then sends rememberPwd 0.
     */
    public boolean isChecked() {
        if (mBizCheckBox != null) {
            return mBizCheckBox.isChecked();
        }
        return false;
    }

    @Override
    public void savePwdInfo(AccountLoginInfo loginInfo) {
        // Persisted only when keep-password is on; see ViewStateHolder.saveLoginInfo.
        mViewStateHolder.saveLoginInfo(loginInfo);
    }

    @Override
    public int getBehaviorMark() {
        return mBehavior;
    }

    /**
     * Arguments are read only in onCreate, but later reads such as startSmsVerifyActivity use the
     * value set here.
     */
    public void setBehaviorMark(int behaviorMark) {
        this.mBehavior = behaviorMark;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the label stays null and behavior stays 0.
        if (getArguments() != null) {
            mLoginBtnTxt = getArguments().getString("loginBtnTxt");
            mBehavior = getArguments().getInt("Behavior",0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = EPassportSDK.getInstance().getAccountLoginLayoutId();
        // The SDK's custom layout is used only when its id is non-zero and the device is in
        // landscape. Otherwise the default layout is inflated, and initView looks up the same view
        // ids in either one.
        if (layoutId != 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return inflater.inflate(layoutId, container, false);
        }
        return inflater.inflate(Paladin.resolve(R.layout.epassport_account_login), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter comes first because the event handlers call it. The popup must exist
        // before initEvent shows it, and the view-state defaults must be set before initView reads
        // them. Prefilling runs after the streams are subscribed, and the eye check runs last
        // because it depends on whether a password was restored.
        mPresenter = createPresenter();
        initPopupListWindowManager();
        initViewState(mBehavior, this);
        // 初始化views
        initView(view);
        // 设置事件
        initEvent();
        // 编辑事件
        initEditTextEvent();
        // 初始化用户名和密码
        initUserPasswordData();
        // 初始化密码是否可见
        initEyeCheckState();
    }

    public AccountLoginFragment onCreateViewStateHook(AccountLoginViewState viewState) {
        // A null state is ignored. Otherwise all four flags are copied, so the caller sets every
        // flag at once. Returns this for chaining.
        if(viewState == null) {
            return this;
        }
        mViewStateHolder.setKeepPassword(viewState.isKeepPassword());
        mViewStateHolder.setKeepTenant(viewState.isKeepTenantInput());
        mViewStateHolder.setKeepWarnHint(viewState.isKeepWarnHint());
        mViewStateHolder.setKeepWaimaiHint(viewState.isKeepWaimaiHint());
        return this;
    }

    public AccountLoginFragment onCreatePresenterHook(AccountLoginContract.AccountLoginPresenter presenter) {
        // createPresenter keeps a non-null presenter, so setting one here before onViewCreated
        // stops the default AccountLoginPresenter from being created.
        mPresenter = presenter;
        return this;
    }

    protected AccountLoginContract.AccountLoginPresenter createPresenter() {
        // Builds the default presenter from this view and the default scheduler provider, only
        // once.
        if (mPresenter == null) {
            mPresenter = new AccountLoginPresenter(this, DefaultSchedulerProvider.getInstance());
        }
        return mPresenter;
    }

    private void initEvent() {
        // 获取输入事件
        Observable<CharSequence> tenantTextChanges = null;
        // RxTextView.textChanges emits the current text on subscription, so each combined stream
        // below has a value right away.
        Observable<CharSequence> unameTextChanges = RxTextView.textChanges(mTvUsername);
        Observable<CharSequence> passwTextChanges = RxTextView.textChanges(mTvPassword);
        // 获取焦点事件
        Observable<Boolean> unameFocusEvent = RxView.focusChanges(mTvUsername);
        Observable<Boolean> passwFocusEvent = RxView.focusChanges(mTvPassword);
        // 设置清除按钮的绑定事件
        ObservableUtil.handleClearBtn(mIvClearUsername, unameTextChanges, unameFocusEvent);
        ObservableUtil.handleClearBtn(mIvClearPassword, passwTextChanges, passwFocusEvent);

        // Each clear button's visibility is bound to its field's text and focus, and a click on it
        // empties that field.
        ObservableUtil.handleClearBtnClick(mIvClearUsername, mTvUsername);
        ObservableUtil.handleClearBtnClick(mIvClearPassword, mTvPassword);

        // Pressing Enter on the password field clicks the login button, which goes through the
        // same click stream and readiness filter. Returning false lets the key event continue to
        // default handling.
        mTvPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    //处理事件
                    mAccountLoginBtn.performClick();
                }
                return false;
            }
        });

        // The tenant streams and clear button are bound only when the tenant input is enabled;
        // otherwise tenantTextChanges stays null. Every later use checks the same flag.
        if(mViewStateHolder.isKeepTenant()){
            tenantTextChanges = RxTextView.textChanges(mTvTenant);
            Observable<Boolean> tenantFocusEvent = RxView.focusChanges(mTvTenant);
            // 设置清除按钮的绑定事件
            ObservableUtil.handleClearBtnClick(mIvClearTenant, mTvTenant);
            ObservableUtil.handleClearBtn(mIvClearTenant, tenantTextChanges, tenantFocusEvent);
        }
        // 历史布局显示
        if (null != mAccountHistoryList && mAccountHistoryList.size() > 0) {
            // With non-empty history, the popup gets the username container and the stored names,
            // and the arrow is wired. Each arrow click reads the history again from AccountStore,
            // so names added after the view was built are listed too.
            mPopupListWindowManager.showAt(mVGUsername
                    , PopupListAdapter.createItems(mAccountHistoryList,false));
            RxView.clicks(mIvLoginHistoryArrow).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    onHistoryArrowClick(aVoid);
                }

                public void onHistoryArrowClick(Void aVoid) {
                    mPopupListWindowManager.setItems(PopupListAdapter.createItems(
                            AccountStore.getLoginHistory(getActivity()), false));
                    mPopupListWindowManager.show();
                }
            });
        }
        // 聚合
        // 所有输入框监听事件
        List<Observable<CharSequence>> inputTextEvent = new ArrayList<>();
        // Streams are added as tenant, username, password, which is the order buildLoginInfo
        // indexes. With the tenant off, only username and password are added.
        if(tenantTextChanges != null){
            inputTextEvent.add(tenantTextChanges);
        }
        inputTextEvent.add(unameTextChanges);
        inputTextEvent.add(passwTextChanges);
        // 合并事件
        Observable<AccountLoginInfo> loginInfoObservable = Observable.combineLatest(inputTextEvent,
                AccountLoginFragment::buildLoginInfo);
        // A CompoundButton toggles itself before its click listener runs, so the mapped value is
        // the new state; true means the password should now be shown.
        RxView.clicks(mTBPwdEye)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return isEyeChecked(aVoid);
                    }
                    public Boolean isEyeChecked(Void aVoid) {
                        return mTBPwdEye.isChecked();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        togglePasswordVisibility(aBoolean);
                    }
                    public void togglePasswordVisibility(Boolean showPsw) {
                        // The plugin is notified on every toggle, before the input type changes.
                        PluginRegistry.getInstance().getUiCallback().onPasswordEyeToggle(getActivity());
                        if (showPsw) {
                            mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            mTvPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);
                        }
                        // Puts the cursor back at the end of the text after the input type switch;
                        // skipped when the text is empty.
                        Editable etable = mTvPassword.getText();
                        if (!TextUtils.isEmpty(etable)) {
                            Selection.setSelection(etable, etable.length());
                        }
                    }
                });
        // 设置登录按钮是否可用
        List<Observable<Boolean>> emailLoginReadys = new ArrayList<>();
        // Each field adds one non-empty flag, in the same field order as the text streams.
        if(mViewStateHolder.isKeepTenant()){
            emailLoginReadys.add(tenantTextChanges.map(new Func1<CharSequence, Boolean>() {
                @Override
                public Boolean call(CharSequence charSequence) {
                    return !TextUtils.isEmpty(charSequence);
                }
            }));
        }
        emailLoginReadys.add(unameTextChanges.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));
        emailLoginReadys.add(passwTextChanges.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }));
        // The button is enabled only while every field is non-empty. For example, username "alice"
        // with an empty password gives [true, false], so the button is disabled.
        Observable.combineLatest(emailLoginReadys, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... objects) {
                return allTrue(objects);
            }

            public Boolean allTrue(Object... values) {
                boolean fenachu = true;
                for (Object value : values) {
                    if (!(Boolean) value) {
                        fenachu = false;
                        break;
                    }
                }
                return fenachu;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                setLoginEnabled(aBoolean);
            }

            public void setLoginEnabled(Boolean aBoolean) {
                mAccountLoginBtn.setEnabled(aBoolean);
            }
        });
        // 登录按钮点击事件与输入事件聚合
        RxView.clicks(mAccountLoginBtn)
                .share()
                .withLatestFrom(loginInfoObservable, new Func2<Void, AccountLoginInfo, AccountLoginInfo>() {
                    // Each click is paired with the latest login info. withLatestFrom drops a
                    // click that comes before loginInfoObservable has emitted, and the click value
                    // itself is discarded.
                    @Override
                    public AccountLoginInfo call(Void aVoid, AccountLoginInfo loginInfo) {
                        return combineLoginInfo(aVoid, loginInfo);
                    }

                    // Passes the combined info on unchanged. isLoginReady then drops incomplete
                    // input, as a second check next to the button's enabled state.
                    public AccountLoginInfo combineLoginInfo(Void v, AccountLoginInfo info) {
                        return info;
                    }
                })
                .filter(this::isLoginReady)
                .subscribe(this::onLoginClick);
        // The warning text works as the forgot-account-or-password link.
        RxView.clicks(mAccountLoginWarningTv)
                .subscribe(this::onForgetClick);

        // The whole keep-password row toggles the checkbox, but only when the theme shows that row
        // and the layout contains it.
        if(ThemeHolder.theme.showKeepPassword() && (mVGKeepPwd != null)){
            RxView.clicks(mVGKeepPwd)
                    .subscribe(this::onCheckBoxClick);
        }
        initEditEvent();
        // Lets the plugin adjust the login button after its listeners are wired.
        PluginRegistry.getInstance().getUiCallback().onLoginButtonCreated(mAccountLoginBtn);
    }


    /**
     * Builds the info from the combineLatest values in field order. With three values (tenant,
     * username, password), ["shop1","alice","pw"] gives partKey "shop1", login "alice", password
     * "pw", and partType from the account params. With two values in ERP mode, partKey comes from
     * the stored bound tenant id. Otherwise partType is 0 and partKey is "0".
     */
    static AccountLoginInfo buildLoginInfo(Object[] values) {
        AccountLoginInfo info = new AccountLoginInfo();
        if (values.length == TEXT_INPUT_NUMBER) {
            info.setPartKey(values[0].toString());
            info.setLogin(values[1].toString());
            info.setPassword(values[2].toString());
            info.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());

        } else if(AccountGlobal.INSTANCE.isERP()) {
            String bindTenantId = AccountStore
                    .getBindedTenantId(EPassportSDK.getInstance().getContext());
            info.setPartKey(bindTenantId);
            info.setLogin(values[0].toString());
            info.setPassword(values[1].toString());
            info.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
        } else{
            info.setLogin(values[0].toString());
            info.setPassword(values[1].toString());
            info.setPartType(0);
            info.setPartKey("0");
        }
        return info;
    }

    /**
     * With the tenant field on, all three values must be non-empty; otherwise only login and
     * password are checked. So the stored tenant id used in ERP mode is not checked here.
     */
    final Boolean isLoginReady(AccountLoginInfo loginInfo) {
        if (mViewStateHolder.isKeepTenant()) {
            return !TextUtils.isEmpty(loginInfo.getPartKey()) && !TextUtils.isEmpty(loginInfo.getLogin()) && !TextUtils.isEmpty(loginInfo.getPassword());
        } else {
            return !(TextUtils.isEmpty(loginInfo.getLogin()) || TextUtils.isEmpty(loginInfo.getPassword()));
        }
    }

    /**
     * Hides the keyboard, records the checkbox state as rememberPwd 1 or 0, and logs the click. It
     * then sends the info to the listener if one was given, and to the presenter otherwise, never
     * both.
     */
    final void onLoginClick(AccountLoginInfo aBoolean) {
        SystemUtil.hideKeyboard(getActivity(), mTvPassword);
        aBoolean.setRememberPwd(isChecked()?1:0);
        StatUtil.onClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
        if(mLoginBtnClickListener != null){
            mLoginBtnClickListener.onAccountLoginClick(aBoolean);
        }else {
            mPresenter.loginByAccount(aBoolean);
        }
    }

    final void onForgetClick(Void aVoid) {
        forgetAccOrPwd();
    }

    final void onCheckBoxClick(Void aVoid) {
        // Flips the checkbox when the whole keep-password row is clicked.
        mBizCheckBox.toggle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called after the base pause on every pause, whether or not a login was made.
        mPresenter.startAccountLogin();
    }

    // 初始化历史列表
    private void initPopupListWindowManager() {
        // The listener shows an up arrow on show and a down arrow on dismiss. Choosing an item
        // fills the username, moves the cursor to its end and, for a non-empty name, restores that
        // account's saved password.
        mPopupListWindowManager = new PopupListWindow(getActivity());
        mPopupListWindowManager.setListener(new PopupListWindow.PopupListListener() {

            @Override
            public void onShow() {
                mIvLoginHistoryArrow.setImageResource(Paladin.resolve(R.drawable.epassport_ic_arrow_up));
            }

            @Override
            public void onItemSelected(PopupListAdapter.Item2 item) {
                mTvUsername.setText(item.getText());
                mTvUsername.setSelection(item.getText().length());
                if(!TextUtils.isEmpty(item.getText())){
                    mViewStateHolder.restorePassword(item.getText());
                }
            }

            @Override
            public void onDismiss() {
                mIvLoginHistoryArrow.setImageResource(Paladin.resolve(R.drawable.epassport_ic_arrow_down));
            }
        });
    }
    // 初始化所有的控件
    private void initView(View view) {
        // The header divider follows the tenant flag, read straight from the holder.
        view.findViewById(R.id.biz_account_header_driver).setVisibility((mViewStateHolder.keepTenant?
                View.VISIBLE : View.GONE));
        mVGUsername = view.findViewById(R.id.biz_container_username);
        mVGPassword = view.findViewById(R.id.biz_container_pwd);
        mIvLoginHistoryArrow = view.findViewById(R.id.biz_iv_login_history_arrow);
        // The arrow shows only when a history list exists and behavior is 0. Its click handler is
        // attached in initEvent only when the list is non-empty.
        mAccountHistoryList = AccountStore.getLoginHistory(getActivity());
        if (mAccountHistoryList != null && mBehavior == 0) {
            mIvLoginHistoryArrow.setVisibility(View.VISIBLE);
        } else {
            mIvLoginHistoryArrow.setVisibility(View.GONE);
        }
        mTvTenantLeft = (TextView) view.findViewById(R.id.biz_tv_tenant_left);
        mTvUsernameLeft = (TextView) view.findViewById(R.id.biz_tv_username_left);
        mTvPasswordLeft = (TextView) view.findViewById(R.id.biz_tv_password_left);
        mTvTenant = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_tenant);
        //回显企业ID
        String tenantId = AccountStore.getLastTenantId(getContext());
        // Prefills the last tenant id only when one is stored.
        if (!TextUtils.isEmpty(tenantId)){
            mTvTenant.setText(tenantId);
        }
        mTvUsername = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_username);
        mTvPassword = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_password);
        mIvClearTenant = (ImageView) view.findViewById(R.id.biz_iv_clear_tenant);
        mIvClearUsername = (ImageView) view.findViewById(R.id.biz_iv_clear_username);
        mIvClearPassword = (ImageView) view.findViewById(R.id.biz_iv_clear_password);

        mTvTenant.setContentDescription(getString(R.string.epassport_tenant_content_description));
        mTvUsername.setContentDescription(getString(R.string.epassport_user_content_description));
        mTvPassword.setContentDescription(getString(R.string.epassport_password_content_description));

        mTBPwdEye = (ToggleButton) view.findViewById(R.id.biz_tb_password_eye);
        mAccountLoginBtn = (Button) view.findViewById(R.id.biz_login_btn_account);
        // A null argument label falls back to the default string resource.
        mAccountLoginBtn.setText(mLoginBtnTxt != null ? mLoginBtnTxt :
                getString(R.string.epassport_account_login));
        mAccountLoginBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
        mAccountLoginWarningTv = (TextView) view.findViewById(R.id.biz_account_login_warning_tv);
        mWaimaiSignUpTv = view.findViewById(R.id.biz_waimai_sign_up_tv);
        mWaimaiSignUpIcon = view.findViewById(R.id.biz_waimai_icon);
        mWaimaiSignUpTv.setTextColor(ContextCompat.getColor(getContext(), ThemeHolder.theme.getThemeColor()));
        // Must run after the sign-up views are found, since it sets their visibility and moves the
        // warning text.
        initBottomWarning(mAccountLoginWarningTv);
        mAccountLoginWarningTv.setTextColor(ContextCompat.getColor(getContext(),
                ThemeHolder.theme.getThemeColor()));
        // Applies the holder's flags to the tenant, keep-password and warning views; the warning
        // view has to be found before this call.
        mViewStateHolder.initViews(view);
        // Called after all three fields are found, so the plugin receives non-null views.
        initEditCreatedHook(mTvTenant,mTvUsername,mTvPassword);
    }

    private void initBottomWarning(TextView view) {
        // With the waimai hint on and behavior 0, the sign-up link is shown and the warning text
        // is pinned to the parent's right edge with a 16dp margin. Otherwise both sign-up views
        // are hidden and the warning keeps its layout.
        if(mViewStateHolder.isKeepWaimaiHint() && mBehavior == 0){
            mWaimaiSignUpTv.setVisibility(View.VISIBLE);
            mWaimaiSignUpIcon.setVisibility(View.VISIBLE);
            mWaimaiSignUpTv.setOnClickListener(this::onWaimaiSignUpClick);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getLayoutParams());
            params.rightMargin = dip2Px(16);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(params);
        }else {
            mWaimaiSignUpTv.setVisibility(View.GONE);
            mWaimaiSignUpIcon.setVisibility(View.GONE);
        }
    }
    final void onWaimaiSignUpClick(View aBoolean) {
        PluginRegistry.getInstance().getUiCallback().onWaimaiSignUpClick(getActivity());
    }

    /**
     * Converts dp to pixels, adding 0.5 before truncation to round. 16dp at density 2.0 gives
     * 32.5, which becomes 32; at density 1.5 it gives 24.5, which becomes 24.
     */
    private int dip2Px(float dip){
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    // 初始化用户名和密码
    private void initUserPasswordData() {
        // Nothing is prefilled without history. Otherwise element 0 becomes the username, and its
        // password is restored when keep-password is on.
        if (mAccountHistoryList == null || mAccountHistoryList.isEmpty()) {
            // 如果历史记录不存在或没内容
            return;
        }
        String curUsername = mAccountHistoryList.get(0);
        mTvUsername.setText(curUsername);

        if(mViewStateHolder.isKeepPassword()){
            mViewStateHolder.restorePassword(curUsername);
        }

    }

    // 初始化密码可见开关状态
    private void initEyeCheckState() {
        // The password is shown by default only if the plugin asks for it and no password was
        // restored, so a prefilled password stays masked.
        if (PluginRegistry.getInstance().getUiCallback().isPasswordVisibleByDefault() && TextUtils.isEmpty(mTvPassword.getText().toString())) {
            mTBPwdEye.setChecked(true);
            mTvPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }
    // 初始化输入框事件
    private void initEditTextEvent() {
        // Replaces the click listeners set by initEditEvent with handlers that make the same
        // plugin call.
        mTvTenant.setOnClickListener(this::onTenantTextClick);
        mTvUsername.setOnClickListener(this::onUsernameTextClick);
        mTvPassword.setOnClickListener(this::onPasswordTextClick);
    }

    final void onTenantTextClick(View v) {
        PluginRegistry.getInstance().getUiCallback().onEditTextClick(getActivity(),(EditText) v);
    }

    final void onUsernameTextClick(View v) {
        PluginRegistry.getInstance().getUiCallback().onEditTextClick(getActivity(),(EditText) v);
    }

    final void onPasswordTextClick(View v) {
        PluginRegistry.getInstance().getUiCallback().onEditTextClick(getActivity(),(EditText) v);
    }

    @Override
    public void saveAccountInfo(User user) {
        // Stores the user and adds its login to the history that initView and the arrow popup
        // read.
        AccountStore.saveUser(getContext(), user);
        AccountStore.addLoginHistory(getContext(), user.getLogin());
    }

    /**
     * This four-argument form always finishes the host activity after starting SMS verification.
     */
    public void startSmsVerifyActivity(String mobileLogin, String password, String phone, String partKey){
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", mobileLogin);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", phone);
        intent.putExtra("partKey", partKey);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void startSmsVerifyActivity(String mobileLogin, String password, String phone, String partKey, String bgSource, String partType){
        // Passes the login, password, masked phone, tenant key, part type, background source and
        // behavior to SmsVerifyActivity. Only behavior 0 finishes the host activity.
        Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", mobileLogin);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", phone);
        intent.putExtra("partKey", partKey);
        intent.putExtra("partType", partType);
        intent.putExtra("mBgSource", bgSource);
        intent.putExtra("behavior", mBehavior);
        startActivity(intent);
        if(mBehavior == 0) {
            getActivity().finish();
        }
    }

    @Override
    public void uploadErrorEnvelope(ErrorInfo errorInfo) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 保存页面的状态，进行页面的恢复
     */
    private final class ViewStateHolder{

        /**
         * Defaults are read from the theme when the holder is created.
         */
        private boolean keepPassword = ThemeHolder.theme.showKeepPassword();
        private boolean keepTenant = ThemeHolder.theme.isTenantEnabled();
        private boolean keepWarnHint = ThemeHolder.theme.showWarnHint();
        private boolean keepWaimaiHint = ThemeHolder.theme.showWaimaiHint();

        public boolean isKeepWaimaiHint() {
            return keepWaimaiHint;
        }

        public void setKeepWaimaiHint(boolean keepWaimaiHint) {
            this.keepWaimaiHint = keepWaimaiHint;
        }

        void setKeepWarnHint(boolean keepWarnHint) {
            this.keepWarnHint = keepWarnHint;
        }

        boolean isKeepPassword() {
            return keepPassword;
        }

        void setKeepPassword(boolean keepPassword) {
            this.keepPassword = keepPassword;
        }

        boolean isKeepTenant() {
            return keepTenant;
        }

        void setKeepTenant(boolean keepTenant) {
            this.keepTenant = keepTenant;
        }

        /**
         * 初始化界面
         */
        void initViews(View view) {
            // findViews must run first so the containers shown or hidden below are found.
            findViews(view);
            mVGKeepPwd.setVisibility(keepPassword ? View.VISIBLE : View.GONE);
            mVGTenant.setVisibility(keepTenant ?  View.VISIBLE : View.GONE);
            mAccountLoginWarningTv.setVisibility(keepWarnHint ?  View.VISIBLE : View.GONE);
        }
        private void findViews(View view){
            mVGTenant = (ViewGroup) view.findViewById(R.id.biz_container_tenant);
            mVGKeepPwd = (ViewGroup) view.findViewById(R.id.biz_container_keep_pwd);
            mBizCheckBox = (PassportCheckBox) view.findViewById(R.id.biz_checkbox);
            // The hint is looked up and tinted only when keep-password is on; otherwise
            // mKeepPwdHint stays null.
            if(keepPassword) {
                mKeepPwdHint = (TextView) view.findViewById(R.id.biz_tv_keep_pwd_hint);
                mKeepPwdHint.setTextColor(ContextCompat.getColor(getContext(), ThemeHolder.theme.getThemeColor()));
            }
        }
        /**
         * 恢复账号密码
         * @param username
         */
        private void restorePassword(String username){
            // Does nothing when keep-password is off. Otherwise the field gets the saved password
            // only if the account has remember set and a non-empty stored password, and is cleared
            // in every other case. The checkbox is checked exactly when a password was filled, and
            // the new text also updates the login button through the text streams.
            if(!keepPassword){
                return;
            }
            AccountSavingInfo loginInfo = AccountStore.getSavedAccountInfo(getContext(), username);
            String pwd = "";
            if(loginInfo != null && loginInfo.getRememberPwd() != 0){
                if(TextUtils.isEmpty(loginInfo.getPassword())){
                    pwd = "";
                }else {
                    pwd = loginInfo.getPassword();
                }
            }
            mTvPassword.setText(pwd);
            mBizCheckBox.setChecked(!TextUtils.isEmpty(pwd));
        }

        public void saveLoginInfo(AccountLoginInfo info) {
            // Login info is persisted only while keep-password is on; otherwise nothing is stored.
            if(keepPassword) {
                AccountStore.saveLoginInfo(getContext(), info);
            }
        }
    }
}
