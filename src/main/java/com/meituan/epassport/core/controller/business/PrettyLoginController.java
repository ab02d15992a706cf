/*
 * Builds a variant of the login screen that uses a TabIndicator instead of a TabLayout, a
 * PrettyPagerAdapter, presenters from LoginPresenterFactory, and a PhoneSmsCallback SMS helper.
 * The constructor follows the same sequence as the default controller: presenters, mode, inflate,
 * bind and set up the pager, then hand the view to the host. No page is restored or saved here, so
 * the pager opens on its first page. Login requests from the adapter go straight to the
 * presenters' execute methods.
 */
package com.meituan.epassport.core.controller.business;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.BaseController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.PhoneSmsCallback;
import com.meituan.epassport.core.business.sms.SmsHelper;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.core.controller.extra.PrettyPagerAdapter;
import com.meituan.epassport.core.presenter.AbsAccountPresenter;
import com.meituan.epassport.core.presenter.AbsMobilePresenter;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.extra.TabIndicator;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;

public class PrettyLoginController extends BaseController implements DefaultPagerAdapter.PagerCallback {

    protected ViewControllerOwner<BizApiResponse<User>> controllerHost;
    protected View rootView;
    protected SmsHelper smsController;
    protected TabIndicator tabIndicator;
    protected ViewPager viewPager;

    protected int loginMode;

    private AbsAccountPresenter accountPresenter;
    private AbsMobilePresenter mobilePresenter;

    static {
        PaladinResources.register("0d0cc5f1a784096bb636b4bdd5052613");
    }

    /**
     * loginMode is assigned before onAttach and initViews because updateIndicator and the adapter
     * read it while the views are being set up.
     */
    public PrettyLoginController(ViewControllerOwner<BizApiResponse<User>> biz, ViewGroup parent, int mode) {
        controllerHost = biz;

        accountPresenter = LoginPresenterFactory.produceAccountPresenter(biz);
        mobilePresenter = LoginPresenterFactory.produceMobilePresenter(biz);

        loginMode = mode;
        onAttach(parent);
        initViews();

        controllerHost.addControllerView(rootView);
    }

    @Override
    public int getMode() {
        return loginMode;
    }

    @Override
    public void onAttach(ViewGroup parent) {
        // Inflated without attaching to the parent; the host adds rootView at the end of the
        // constructor.
        rootView = LayoutInflater.from(controllerHost.getActivity()).inflate(getLayoutRes(), parent, false);
        rootView.findViewById(R.id.passport_container).setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        bindViews();
        setupPager();
    }

    /**
     * Pausing unsubscribes both presenters instead of pausing them, and pauses the SMS helper only
     * if the mobile page has created one.
     */
    public void pause() {
        accountPresenter.unSubscribe();
        mobilePresenter.unSubscribe();
        if (smsController != null) {
            smsController.onPause();
        }
    }

    /**
     * After this every reference is null, so no other method of this controller may run
     * afterwards.
     */
    public void destroy() {
        accountPresenter.onDestroy();
        mobilePresenter.onDestroy();
        if (smsController != null) {
            smsController.onDestroy();
        }

        accountPresenter = null;
        mobilePresenter = null;
        smsController = null;
        controllerHost = null;
    }

    private void bindViews() {
        tabIndicator = (TabIndicator) rootView.findViewById(R.id.login_controller_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.login_controller_viewPager);
    }

    private void setupPager() {
        // The adapter is set first so the indicator can be linked to a populated pager.
        setPagerAdapter();
        updateIndicator(viewPager);
    }

    /**
     * Only two-page modes show the indicator in the theme color and link it to the pager;
     * single-page modes hide it, and other types leave it untouched.
     */
    protected void updateIndicator(@NonNull ViewPager pager) {
        final EPassportTheme.LoginType type = LoginTypeFlags.getLoginType(loginMode);
        int color = ContextCompat.getColor(rootView.getContext(), ThemeHolder.theme.getThemeColor());
        switch (type) {
            case ACCOUNT_MOBILE:
            case MOBILE_ACCOUNT:
                tabIndicator.setVisibility(View.VISIBLE);
                tabIndicator.setSelectedTabIndicatorColor(color);
                tabIndicator.setViewPager(pager);
                break;
            case ACCOUNT:
            case MOBILE:
                tabIndicator.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    protected void setPagerAdapter() {
        viewPager.setAdapter(new PrettyPagerAdapter(this));
    }

    /**
     * The adapter calls this each time it inflates the mobile page, replacing any earlier helper.
     */
    @Override
    public void createSmsController(ViewGroup parent) {
        smsController = new PhoneSmsCallback(controllerHost, parent);
    }

    @Override
    public void loginWithMobile(MobileLoginInfo mobileLoginInfo) {
        mobilePresenter.execute(mobileLoginInfo);
    }

    @Override
    public void loginWithAccount(AccountLoginInfo accountLoginInfo) {
        accountPresenter.execute(accountLoginInfo);
    }

    @Override
    protected int getLayoutRes() {
        return PaladinResources.resolveLayout(R.layout.epassport_pretty_controller_login);
    }
}
