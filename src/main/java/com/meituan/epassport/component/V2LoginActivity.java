/*
 * Abstract, deprecated login screen that subclasses complete by implementing onSuccess and
 * onFailure. onCreate applies the theme, builds the logo, warning text and action bar, and sets a
 * tinted translucent status bar. It then creates a DefaultLoginController on the root layout;
 * addControllerView places a controller view at index 3 and keeps its pager, whose page changes
 * drive the bottom link. Login results arrive through onPostSuccess and onPostFailure, and a user
 * is stored with UserSessionStore before onSuccess runs. A "kill_login_event" broadcast finishes
 * the activity, keyboard visibility slides the logo and login area, and a result for request code
 * 1 fills the login and tenant fields.
 */
package com.meituan.epassport.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.voice.YodaVoiceFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.business.DefaultLoginController;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.core.error.LoadingDialogHelper;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.KeyboardDetector;
import com.readystatesoftware.systembartint.SystemBarTintManager;

@Deprecated
public abstract class V2LoginActivity extends AppCompatActivity implements ViewControllerOwner<BizApiResponse<User>>, KeyboardDetector.KeyboardVisibilityListener {

    /**
     * Created in onCreate; onPause and onDestroy forward to it.
     */
    private DefaultLoginController mLoginViewController;

    private LoadingDialogHelper loadingProvider;

    private LinearLayout mRootView;
    private View mLogoContainer;
    private TextView mWaringText;
    private ImageView mImageLogo;
    private SimpleActionBar mSimpleActionBar;
    private ViewPager mViewPager;

    /**
     * Index at which addControllerView inserts the controller view, and the first child index that
     * onVisibilityChanged slides with the keyboard.
     */
    private final int POSITION_LOGIN_VIEW = 3;//当前登陆界面所在的位置

    private BroadcastReceiver mBroadcastReceiver;

    private static final String KILL_LOGIN_EVENT = "kill_login_event";

    private String login;

    private String tenant;

    private SystemBarTintManager mSystemBarTintManager;

    /**
     * The theme is applied before super.onCreate and setContentView so its attributes reach the
     * inflated views. A style resource of -1 skips setTheme and keeps the activity's declared
     * theme.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (ThemeHolder.theme.getStyleRes() != -1) {
            setTheme(ThemeHolder.theme.getStyleRes());
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.resolve(R.layout.epassport_v2_activity_login));
        initView();
        initViewAction();
        ViewUtils.setTranslucentStatus(this);
        //适配沉浸式状态栏
        mSystemBarTintManager = new SystemBarTintManager(this);
        mSystemBarTintManager.setStatusBarTintEnabled(true);
        mSystemBarTintManager.setStatusBarTintResource(R.color.epassport_status_bar_color);
        // The insets listener is added only when the root view fits system windows; it is built on
        // the tint manager.
        if (ViewCompat.getFitsSystemWindows(mRootView)) {
            ViewCompat.setOnApplyWindowInsetsListener(mRootView, new ViewUtils.WindowInsetsListener(mSystemBarTintManager));
        }
        // Created after initView so mRootView exists; setViewPagerListener must follow because it
        // registers on this controller.
        mLoginViewController = DefaultLoginController.create(this, mRootView);
        setViewPagerListener();
        initBroadcastReceiver();
    }
    /**
     *更改登陆或登陆页面上下方文字信息
     */
    private int pagerLastPosition = 0;

    /**
     * Keeps the warning text and pagerLastPosition in step with the selected page. When
     * getParttype() is 10 or more, the text is always the forgot-password one and the position is
     * pinned at 0. Otherwise page 1 shows the voice verification text and every other page shows
     * the forgot-password text, with pagerLastPosition following the page.
     */
    private void setViewPagerListener() {
        mLoginViewController.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                if (getParttype() >= 10) {
                    mWaringText.setText(R.string.epassport_login_forget_password);
                    pagerLastPosition = 0;
                } else {
                    if (position == 1) {
                        mWaringText.setText(R.string.epassport_login_mobile_yoda_voice);
                    } else {
                        mWaringText.setText(R.string.epassport_login_forget_password);
                    }
                    pagerLastPosition = position;


                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads the part type from the global account params only when
     * LoginTypeFlags.lacksBit10(mode()) is false; otherwise it returns 0, which sends the page
     * listener to its per-page branch.
     */
    private int getParttype() {
        int parttype = 0;
        if (!LoginTypeFlags.lacksBit10(mode())) {
            parttype = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        return parttype;
    }

    /**
     * 底部按钮点击事件操作
     */
    private void onSwitchClick() {
        // Acts on the last selected page: 0 opens the forgot account or password chooser, 1 opens
        // the voice fragment, and any other value, for example 2, does nothing. An
        // EpassportException from the voice fragment is only printed.
        if (pagerLastPosition == 0) {
            forgetAccOrPwd();
        }
        if (pagerLastPosition == 1) {
            try {
                YodaVoiceFragment.of(this, null);
            } catch (EpassportException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        mLogoContainer = findViewById(R.id.container_logo);
        mRootView = (LinearLayout) findViewById(R.id.root_activity_login);
        mWaringText = (TextView) findViewById(R.id.login_warning_tv);
        mImageLogo = (ImageView) findViewById(R.id.iv_app_logo);
        loadingProvider = new LoadingDialogHelper(this);
        mSimpleActionBar = (SimpleActionBar) findViewById(R.id.action_bar);

        // The detector reports keyboard changes to onVisibilityChanged, with this activity as
        // listener.
        KeyboardDetector listener = new KeyboardDetector();
        listener.setActivity((Activity) this);
        listener.setListener(this);
    }

    /**
     * When the keyboard opens, the logo and every child from POSITION_LOGIN_VIEW onward move up by
     * the logo container's height over 100 ms; when it closes, they return to 0. Example: a 200 px
     * container gives translationY -200.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        mImageLogo.animate().translationY(visible ? -mLogoContainer.getHeight() : 0).setDuration(100).start();
        for (int i = POSITION_LOGIN_VIEW; i < mRootView.getChildCount(); i++) {
            mRootView.getChildAt(i).animate().translationY(visible ? -mLogoContainer.getHeight() : 0).setDuration(100).start();
        }
    }

    /**
     * Keeps the inserted view's pager, which onSetResult later reads for the account page.
     */
    @Override
    public void addControllerView(View view) {
        mRootView.addView(view, POSITION_LOGIN_VIEW);
        mViewPager = (ViewPager) view.findViewById(R.id.login_controller_viewPager);
    }

    private void initViewAction() {
        mWaringText.setClickable(true);
        // A logo resource id above 0 makes the logo visible; otherwise the logo keeps its layout
        // visibility.
        if (ThemeHolder.theme.getLogo() > 0) {
            mImageLogo.setVisibility(View.VISIBLE);
            mImageLogo.setBackgroundResource(ThemeHolder.theme.getLogo());
        }
        mWaringText.setOnClickListener(V2LoginClickListener.create(this));
        mWaringText.setTextColor(ContextCompat.getColor(this, ThemeHolder.theme.getThemeColor()));
        mWaringText.setVisibility(ThemeHolder.theme.showWarnHint() ?
                View.VISIBLE : View.GONE);
        ViewUtils.setThemeBackground(mRootView);
        // The comparison is exact, so a launch carrying both flags plus any other flag also
        // removes the left image.
        if (getIntent().getFlags() != 268468224) {//非 FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK 方式启动
            mSimpleActionBar.setLeftImage(null);
        }
    }

    /**
     * Package-private and final so code in this package can route warning-text taps here.
     */
    final void onWarningClick(View view) {
        onSwitchClick();
    }


    /**
     * 弹出找回账号或者忘记密码选择框
     */
    public void forgetAccOrPwd() {
        FindAccountChoiceDialog.showDialog(getSupportFragmentManager());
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
        return this.getSupportFragmentManager();
    }

    /**
     * The flags are rebuilt on every call, and getParttype reads them through this method.
     */
    @Override
    public int mode() {
        return LoginTypeFlags.buildLoginFlags();
    }


    /**
     * A null response or a null user is dropped without calling either subclass callback;
     * otherwise the user is saved for the session before onSuccess runs.
     */
    @Override
    public void onPostSuccess(BizApiResponse<User> data) {
        if (data != null && data.getData() != null) {
            UserSessionStore.saveUser(getApplicationContext(), data.getData());
            onSuccess(data.getData());
        }
    }

    @Override
    public void onPostFailure(EpassportException ex) {
        onFailure(ex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLoginViewController.pause();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * for example when onCreate failed first. Catching it lets destroy finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoginViewController.destroy();
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles only request code 1 with RESULT_OK and a data intent; super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            login = data.getStringExtra("login");
            tenant = data.getStringExtra("tenant");
            onSetResult();
        }
    }

    /**
     * Fills the account page's tenant and login fields only when both values are non-empty. It
     * returns quietly if the adapter gives no account page or the page lacks either field, and it
     * needs mViewPager already set by addControllerView.
     */
    private void onSetResult() {
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(tenant)) {
            ViewGroup view = ((DefaultPagerAdapter) mViewPager.getAdapter()).getAccountPageView();
            if (view == null)
                return;

            EditText editLogin = (EditText) view.findViewById(R.id.username);
            EditText editTenant = (EditText) view.findViewById(R.id.tenant);

            if (editLogin == null || editTenant == null) {
                return;
            }

            editTenant.setText(tenant);
            editLogin.setText(login);
        }
    }

    /**
     * 收到 kill_login_event 广播时结束登陆页
     */
    private void initBroadcastReceiver() {
        // Finishes this activity when a "kill_login_event" broadcast arrives; the receiver is
        // registered from onCreate until onDestroy.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals(KILL_LOGIN_EVENT)) {
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KILL_LOGIN_EVENT);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Hands this activity to the controller-owner interface as a FragmentActivity.
     */
    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * 登陆成功
     */
    protected abstract void onSuccess(User data);

    /**
     * 登陆失败
     */
    protected abstract void onFailure(EpassportException ex);
}
