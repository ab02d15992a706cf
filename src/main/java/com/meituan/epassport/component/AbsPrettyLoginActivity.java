/*
 * Base activity for the login screen. It applies an optional theme, inflates the login layout,
 * tints the status bar, and creates a PrettyLoginController with this activity as owner. Through
 * addControllerView, the login form view is inserted into the root layout. As owner it shows and
 * hides loading, supplies the fragment manager and the login mode flags, and on a response with a
 * user it stores the session before passing the user to onSuccess. When the keyboard appears, the
 * form and toolbar slide up by distances measured in onWindowFocusChanged. Subclasses decide the
 * register click, the register activity, and how success and failure are handled.
 */
package com.meituan.epassport.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.register.AbsPrettyRegisterActivity;
import com.meituan.epassport.component.register.DefaultRegisterActivity;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.business.PrettyLoginController;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.core.error.LoadingDialogHelper;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.KeyboardDetector;
import com.meituan.epassport.widgets.BottomDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 所有展示登录界面的Activity都需要继承这个类
 */
public abstract class AbsPrettyLoginActivity extends AppCompatActivity
        implements ViewControllerOwner<BizApiResponse<User>>, KeyboardDetector.KeyboardVisibilityListener {

    /**
     * Index in the root layout at which the controller's view is inserted, so it sits after the
     * first child.
     */
    private final int POSITION_LOGIN_VIEW = 1;

    protected ImageView closeImage;
    private TextView forgetTenant;
    private TextView forgetAccount;
    private TextView mWaringText;
    private ViewPager mViewPager;
    private PrettyLoginController mLoginViewController;
    private SystemBarTintManager mSystemBarTintManager;
    private LoadingDialogHelper loadingProvider;
    private LinearLayout mRootView;
    private ViewGroup loginView, tabView, toolbar;
    /**
     * Filled in onWindowFocusChanged; note that toolbarHeight holds the tab view's height, not the
     * toolbar's.
     */
    private int toolbarHeight, toolbarMarginBottom;
    private int animationDistance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // -1 means no theme override. Set before the layout is inflated, so its views take the theme.
        if (ThemeHolder.theme.getStyleRes() != -1) {
            setTheme(ThemeHolder.theme.getStyleRes());
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.trace(R.layout.epassport_pretty_activity_login));
        initView();
        initViewAction();
        // The tint manager colors the status bar area; the insets listener is installed only when
        // the root view fits system windows.
        ViewUtils.setTranslucentStatus(this);
        mSystemBarTintManager = new SystemBarTintManager(this);
        mSystemBarTintManager.setStatusBarTintEnabled(true);
        mSystemBarTintManager.setStatusBarTintResource(R.color.epassport_status_bar_color);
        if (ViewCompat.getFitsSystemWindows(mRootView)) {
            ViewCompat.setOnApplyWindowInsetsListener(mRootView, new ViewUtils.WindowInsetsListener(mSystemBarTintManager));
        }
        // loginView, mViewPager and tabView stay null until addControllerView is called on this
        // owner.
        mLoginViewController = new PrettyLoginController(this, mRootView, mode());
    }

    private void initView() {
        mRootView = findViewById(R.id.root_activity_login);
        mWaringText = findViewById(R.id.register_warning_tv);
        loadingProvider = new LoadingDialogHelper(this);
        closeImage = findViewById(R.id.login_image_close);
        forgetTenant = findViewById(R.id.forget_tenant_tv);
        // The forget-tenant link is shown for any non-zero flag in the global account params.
        if (AccountGlobal.INSTANCE.getAccountParams().getForgetTenantFlag() != 0) {
            forgetTenant.setVisibility(View.VISIBLE);
        } else {
            forgetTenant.setVisibility(View.GONE);
        }
        forgetAccount = findViewById(R.id.forget_account_tv);

        // The detector reports keyboard show and hide events to onVisibilityChanged.
        KeyboardDetector detector = new KeyboardDetector();
        detector.attach(this);
        detector.setVisibilityListener(this);

        toolbar = findViewById(R.id.toolbar_login);
        // Read once from the layout params and later added to the form's slide distance.
        toolbarMarginBottom = ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).bottomMargin;
    }

    @Override
    public void onVisibilityChanged(boolean keyboardVisible) {
        // When the keyboard opens, the form moves up by the tab height plus the toolbar's bottom
        // margin, and the toolbar by the tab height, both over 100 ms; closing returns both to 0.
        // For example, a 48 px tab and a 16 px margin move the form 64 px and the toolbar 48 px.
        loginView.animate()
                .translationY(keyboardVisible ? -animationDistance : 0)
                .setDuration(100)
                .start();
        toolbar.animate()
                .translationY(keyboardVisible ? -toolbarHeight : 0)
                .setDuration(100)
                .start();
    }

    /**
     * 在页面初始化后，可以获得登录页面的宽高，所以设置滑动距离应该在这里
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured here because views have their size by the time the window has focus. It is
        // re-read on every focus change, both gain and loss.
        toolbarHeight = tabView.getHeight();
        animationDistance = toolbarHeight + toolbarMarginBottom;
    }

    @Override
    public void addControllerView(View view) {
        loginView = (ViewGroup) view;
        // The pager and tab views are looked up inside the added view, not in the activity layout.
        mRootView.addView(view, POSITION_LOGIN_VIEW);
        mViewPager = view.findViewById(R.id.login_controller_viewPager);
        tabView = view.findViewById(R.id.login_controller_tab);
    }

    private void initViewAction() {
        // The warning text acts as the register entry only when the theme asks for the hint, and
        // it then takes the theme color.
        if (ThemeHolder.theme.showWarnHint()) {
            mWaringText.setVisibility(View.VISIBLE);
            mWaringText.setClickable(true);
            mWaringText.setOnClickListener(v -> onWarningClick(v));
            mWaringText.setTextColor(ContextCompat.getColor(this, ThemeHolder.theme.getThemeColor()));
        } else {
            mWaringText.setVisibility(View.GONE);
        }

        closeImage.setOnClickListener(v -> onCloseClick(v));
        forgetTenant.setOnClickListener(v -> onForgetTenantClick(v));
        forgetAccount.setOnClickListener(v -> onForgetAccountClick(v));
    }

    protected abstract boolean onRegisterClick(View mWaringText);

    final void onWarningClick(View v) {
        // The subclass hook runs first. Only a false return leads to the default step of starting
        // intentActivity(), or DefaultRegisterActivity when that returns null.
        if (!onRegisterClick(v)) {
            // 如果子类没有拦截点击动作，则走默认跳转步骤
            Class<? extends AbsPrettyRegisterActivity> intentActivity;
            if (intentActivity() != null) {
                intentActivity = intentActivity();
            } else {
                intentActivity = DefaultRegisterActivity.class;
            }

            Intent intent = new Intent(this, intentActivity);
            startActivity(intent);
        }
    }

    final void onCloseClick(View v) {
        finish();
    }

    final void onForgetTenantClick(View v) {
        // Starts the SDK's forget-tenant flow, then notifies the plugin UI callback with this
        // activity.
        EPassportSDK.getInstance().v2ForgetTenant(this);
        PluginRegistry.getInstance().getUiCallback().onForgetTenant(getActivity());
    }

    final void onForgetAccountClick(View v) {
        forgetAccOrPwd();
    }

    public void forgetAccOrPwd() {
        new BottomDialog(this, R.style.BottomDialogs).showDialog();
    }

    @Override
    public void showLoading() {
        loadingProvider.setLoadingVisible(true);
    }

    @Override
    public void dismissLoading() {
        loadingProvider.setLoadingVisible(false);
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public int mode() {
        // These flags are also passed to the controller in onCreate.
        return LoginTypeFlags.buildLoginFlags();
    }

    @Override
    public void onPostSuccess(BizApiResponse<User> data) {
        // A null response or null user is ignored, and neither onSuccess nor onFailure runs.
        // Otherwise the user is saved to the session store before onSuccess.
        if (data != null && data.getData() != null) {
            UserSessionStore.saveUser(getApplicationContext(), data.getData());
            onSuccess(data.getData());
        }
    }

    @Override
    public void onPostFailure(EpassportException e) {
        onFailure(e);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from the controller's pause is swallowed so the lifecycle call completes;
        // destroy below is handled the same way.
        try {
            mLoginViewController.pause();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mLoginViewController.destroy();
        } catch (Exception ignored) {
        }
    }

    private String login;

    private String tenant;

    private final static String KILL_LOGIN_EVENT = "kill_login_event";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 1 and 100 with RESULT_OK and a data intent are handled. The returned
        // login and tenant are stored and copied into the account page's fields.
        if ((requestCode == 1 || requestCode == 100)
                && resultCode == RESULT_OK && data != null) {
            login = data.getStringExtra("login");
            tenant = data.getStringExtra("tenant");
            onSetResult();
        }
    }

    private void onSetResult() {
        // Casts the pager's adapter to DefaultPagerAdapter. It returns quietly if the account page
        // or either edit text is missing.
        DefaultPagerAdapter adapter = (DefaultPagerAdapter) mViewPager.getAdapter();
        ViewGroup accountPage = adapter.getAccountPageView();
        if (accountPage == null) {
            return;
        }
        EditText usernameEditText = (EditText) accountPage.findViewById(R.id.username);
        EditText tenantEditText = (EditText) accountPage.findViewById(R.id.tenant);
        if (usernameEditText == null || tenantEditText == null) {
            return;
        }
        tenantEditText.setText(tenant);
        usernameEditText.setText(login);
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    protected abstract void onSuccess(User data);

    protected abstract void onFailure(EpassportException e);

    /**
     * 如果对于自定义了注册页面，可以重写此切入点，来决定跳转到哪个页面，
     * 返回 null 时会跳转到 {@link DefaultRegisterActivity}
     *
     * @return 定义的注册页面
     */
    protected abstract Class<? extends AbsPrettyRegisterActivity> intentActivity();
}
