/*
 * Full-screen login activity that hosts the same layout and pager as the embeddable fragment.
 * onCreate applies the theme style before super.onCreate, then sets the content view and reads the
 * behavior from the intent extras. It then sets up the toolbar, views, keyboard listener,
 * broadcast receiver and behavior in that order; initBehavior must follow findView because it uses
 * the adapter made there. While the keyboard is shown, the logo and main containers slide up by
 * the logo's height. A broadcast with the kill action finishes the activity, and onDestroy
 * unregisters the receiver.
 */
package com.meituan.epassport.modules.login.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.BaseTabActivity;
import com.meituan.epassport.base.BaseToolbarActivity;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.KeyboardDetector;

@Deprecated
public class LoginActivity extends BaseTabActivity implements KeyboardDetector.KeyboardVisibilityListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * 登录页面
     */
    private LoginPagerAdapter mPageAdapter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewGroup mRoot;

    /**
     * 包含LOGO的container
     */
    private ViewGroup mVGLogo;

    /**
     * 包含主页面的container
     */
    private ViewGroup mVGMain;

    private KeyboardDetector mKeyboardDetector;
    private ImageView mIvAppLogo;

    /**
     * Registered in onCreate and unregistered in onDestroy. It finishes this activity when the
     * kill broadcast arrives.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * 用于判断是否是登录流程
     */
    int mBehaviorMark = 0;

    /**
     * "登录"  "注册" 结束当前界面的标志
     */
    private static final String KILL_LOGIN_EVENT = "kill_login_event";

    static {
        PaladinResources.register("0ea3d1be8a0e3a79c939ff1d357a87fe");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and before the content view is set for the style
        // to apply; -1 means the theme has no style.
        if (ThemeHolder.theme.getStyleRes() != -1) {
            setTheme(ThemeHolder.theme.getStyleRes());
        }
        super.onCreate(savedInstanceState);


        initContentView(PaladinResources.resolveResource(R.layout.epassport_login_view), true);

        Bundle bundle = getIntent().getExtras();
        // Without extras the behavior mark keeps its default of 0.
        if (bundle != null) {
            mBehaviorMark = bundle.getInt("Behavior", 0);
        }

        initToolBar();
        findView();
        initListener();
        initBroadcastReceiver();
        initBehavior();
    }

    private void initBehavior() {
        // Relies on findView having already created mPageAdapter.
        mPageAdapter.setUserBehavior(mBehaviorMark);
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The null check avoids calling equals on an intent that has no action.
                if (intent.getAction() != null && intent.getAction().equals(KILL_LOGIN_EVENT)) {
                    finish();
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KILL_LOGIN_EVENT);

        // Registered on this activity and removed again in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void setBackground(ViewGroup viewGroup) {
        int statusColor = ThemeHolder.theme.getStatusColor();
        if (statusColor != -1) {
            viewGroup.setBackgroundColor(ContextCompat.getColor(this, statusColor));
        }
    }

    @Override
    protected BaseToolbarActivity.UIParams.Builder builder() {
        // Toolbar defaults for the base class: a title size of 18 in the normal tab color.
        return new BaseToolbarActivity.UIParams.Builder().setTitleSize(18).setTextColor(R.color.epassport_login_tab_normal);
    }

    private void initToolBar() {
        setToolbarTitle(R.string.epassport_account_login);
        setToolbarTitleSize(18.0F);
        // The back button is set unless the launch flags include both NEW_TASK and CLEAR_TASK.
        if ((getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            // For example, when launched with only NEW_TASK, the masked value is NEW_TASK alone.
            // That differs from the pair, so the back icon is set.
            setBackButtonImage(ThemeHolder.theme.getBackIcon());
        }

        // -1 means the theme supplies no right-side title.
        if (ThemeHolder.theme.getTitleRes() != -1) {
            setRightViewText(ThemeHolder.theme.getTitleRes());
        }
        setRightViewTextColor(ThemeHolder.theme.getThemeColor());
        setRightViewTextSize(18);

        View.OnClickListener listener = ThemeHolder.theme.getLeftClickListener();
        if (listener != null) {
            // The theme's left click listener is attached to the right view, and only when one is
            // set.
            setRightClickListener(listener);
        }
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        mKeyboardDetector = new KeyboardDetector();
        // The detector watches this activity and reports keyboard visibility changes to
        // onVisibilityChanged.
        mKeyboardDetector.attach(this);
        mKeyboardDetector.setVisibilityListener(this);
    }

    private void findView() {
        mRoot = ((ViewGroup) findViewById(R.id.root_login));
        setBackground(mRoot);

        mVGLogo = ((ViewGroup) findViewById(R.id.biz_container_logo));
        mVGMain = ((ViewGroup) findViewById(R.id.biz_container_main));
        mIvAppLogo = ((ImageView) findViewById(R.id.biz_iv_app_logo));

        // logo
        if (ThemeHolder.theme.getLogo() > 0) {
            // Unlike the fragment, this activity decides logo visibility from the theme's logo id
            // alone; the behavior is not checked.
            mVGLogo.setVisibility(View.VISIBLE);
            mIvAppLogo.setBackgroundResource(ThemeHolder.theme.getLogo());
        } else {
            mVGLogo.setVisibility(View.GONE);
        }
        // The pager's pages live in this activity's support fragment manager.
        mPageAdapter = new LoginPagerAdapter(getSupportFragmentManager(), this);
        mViewPager = (ViewPager) findViewById(R.id.biz_login_viewpager);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.biz_login_tab);

        EPassportTheme.LoginType type = ThemeHolder.theme.getLoginType();
        // Single-page login types hide the tab strip. The two-page types show it in theme colors
        // and bind it to the pager for its titles.
        if (type == EPassportTheme.LoginType.ACCOUNT || type == EPassportTheme.LoginType.MOBILE) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, ThemeHolder.theme.getThemeColor()));
            mTabLayout.setTabTextColors(getResources().getColor(R.color.epassport_login_tab_normal), ContextCompat.getColor(this, ThemeHolder.theme.getThemeColor()));
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        // When the keyboard appears, both containers move up by the logo's height; for example, a
        // 120px logo gives translationY -120 to each over 100 ms. When it hides, both return to 0.
        // Moving them by the same amount keeps the main container directly below the logo.
        mVGLogo.animate().translationY(visible ? -mVGLogo.getHeight() : 0).setDuration(100);
        mVGMain.animate().translationY(visible ? -mVGLogo.getHeight() : 0).setDuration(100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Throws when the receiver was never registered; the exception is
            // ignored so destruction completes.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            // ignore
        }
    }
}
