/*
 * Builds a styled login panel: a ViewPager filled by a PrettyPagerAdapter that calls back into
 * this controller, with a TabIndicator shown only for modes that combine account and mobile login.
 * Login requests go to account and mobile presenters produced by LoginPresenterFactory from the
 * main owner, and a PrettySMSLoginOwner is created when a page asks for SMS login. The constructor
 * inflates the view, configures pager and indicator, then hands the view to the owner. On pause
 * the presenters only unsubscribe; onDestroy destroys them, the SMS owner if present, and drops
 * every reference.
 */
package com.meituan.epassport.core.controller.business;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.LifeCycleViewControllerOwner;
import com.meituan.epassport.core.business.sms.PrettySMSLoginOwner;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.controller.extra.PrettyPagerAdapter;
import com.meituan.epassport.core.presenter.AbsAccountPresenter;
import com.meituan.epassport.core.presenter.AbsMobilePresenter;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.extra.TabIndicator;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

/**
 * Des : 美观版
 */

public class PrettyLoginViewController extends BasicViewController implements DefaultPagerAdapter.PagerCallback {

    protected ViewControllerOwner<BizApiResponse<User>> mainOwner;
    protected View controllerView;

    protected TabIndicator mTabIndicator;
    protected ViewPager mLoginViewPager;

    protected LifeCycleViewControllerOwner sendSMSLoginOwner;

    /**
     * 登录模式，目前用来控制Tablayout显示
     * 取值范围：{@link com.meituan.epassport.theme.EPassportTheme.LoginType}
     */
    protected int viewMode;

    private AbsAccountPresenter accountPresenter;
    private AbsMobilePresenter mobilePresenter;

    static {
        b.a("0d0cc5f1a784096bb636b4bdd5052613");
    }

    /**
     * Same order as LoginViewController: viewMode is set before onCreate reads it, and onAttach
     * inflates the view that onCreate needs.
     */
    public PrettyLoginViewController(ViewControllerOwner<BizApiResponse<User>> mainOwner, ViewGroup viewGroup, int viewMode) {
        this.mainOwner = mainOwner;

        // The concrete presenter types are chosen by the factory; this class only relies on
        // execute, unSubscribe and onDestroy.
        accountPresenter = LoginPresenterFactory.produceAccountPresenter(mainOwner);
        mobilePresenter = LoginPresenterFactory.produceMobilePresenter(mainOwner);

        this.viewMode = viewMode;
        onAttach(viewGroup);
        onCreate();
        // The view goes to the owner only after pager and indicator are set up.
        this.mainOwner.addControllerView(controllerView);
    }

    @Override
    public void onCreate() {
        initChildView();
        initViewAction();
    }

    @Override
    public void onPause() {
        // Pausing unsubscribes the presenters but keeps them, so a login can still be started
        // after resuming.
        accountPresenter.unSubscribe();
        mobilePresenter.unSubscribe();
        if (sendSMSLoginOwner != null) {
            sendSMSLoginOwner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        accountPresenter.onDestroy();
        mobilePresenter.onDestroy();
        if (sendSMSLoginOwner != null) {
            sendSMSLoginOwner.onDestroy();
        }
        // Once these are null, onPause or a login call would dereference null, so onDestroy has to
        // be the last lifecycle call.
        accountPresenter = null;
        mobilePresenter = null;
        sendSMSLoginOwner = null;
        mainOwner = null;
    }

    @Override
    protected int resLayoutId() {
        return b.a(R.layout.epassport_pretty_controller_login);
    }

    private void initChildView() {
        mTabIndicator = (TabIndicator) controllerView.findViewById(R.id.login_controller_tab);
        mLoginViewPager = (ViewPager) controllerView.findViewById(R.id.login_controller_viewPager);
    }

    private void initViewAction() {
        initViewPagerAction();
        // Runs after the adapter is set, so the indicator is bound to a pager that already has its
        // pages.
        initTabLayoutAction(mLoginViewPager);
    }

    protected void initTabLayoutAction(@NonNull ViewPager viewPager) {
        // ACCOUNT and MOBILE hide the indicator; the two combined types show it; any other type
        // keeps the layout's own visibility.
        EPassportTheme.LoginType loginType = ParamMeasureSpec.getLoginType(viewMode);

        int themeColor = ContextCompat.getColor(controllerView.getContext(), BizThemeManager.THEME.getThemeColor());

        switch (loginType) {
            case ACCOUNT:
            case MOBILE:
                mTabIndicator.setVisibility(View.GONE);
                break;
            case MOBILE_ACCOUNT:
            case ACCOUNT_MOBILE:
                mTabIndicator.setVisibility(View.VISIBLE);
                // Only the indicator color comes from the theme; unlike the TabLayout version, no
                // tab text colors or tab mode are set here.
                mTabIndicator.setSelectedTabIndicatorColor(themeColor);
                mTabIndicator.setViewPager(viewPager);
                break;
            default:
                break;
        }
    }

    protected void initViewPagerAction() {
        // The pretty adapter still takes this as a DefaultPagerAdapter.PagerCallback. Its login
        // clicks and createSmsController calls land back here.
        mLoginViewPager.setAdapter(new PrettyPagerAdapter(this));
    }

    @Override
    public void loginWithMobile(MobileLoginInfo mobileLoginInfo) {
        // Reached from a pager page through PagerCallback; the factory-made presenter runs the
        // mobile login.
        mobilePresenter.execute(mobileLoginInfo);
    }

    @Override
    public void loginWithAccount(AccountLoginInfo accountLoginInfo) {
        accountPresenter.execute(accountLoginInfo);
    }

    @Override
    public int getMode() {
        // Returns the mode fixed at construction, not the owner's current mode.
        return viewMode;
    }

    @Override
    public void onAttach(ViewGroup viewGroup) {
        // Inflating with attachToRoot false only borrows the group's layout parameters; the owner
        // adds the view through addControllerView.
        controllerView = LayoutInflater.from(mainOwner.getActivity())
                .inflate(resLayoutId(), viewGroup, false);
        // The passport container in this layout starts hidden.
        controllerView.findViewById(R.id.passport_container).setVisibility(View.GONE);

    }

    @Override
    public void createSmsController(ViewGroup viewGroup) {
        // A later call replaces the stored owner; onPause and onDestroy act only on the latest
        // one.
        sendSMSLoginOwner = new PrettySMSLoginOwner(mainOwner, viewGroup);
    }

}
