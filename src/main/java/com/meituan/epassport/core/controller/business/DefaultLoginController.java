/*
 * Builds the login screen: it inflates a layout holding a tab strip and a pager, fills the pager
 * with a DefaultPagerAdapter that calls back into this controller, and passes each login request
 * to the account or mobile presenter. The constructor runs a fixed sequence: it creates the
 * presenters, stores the mode, inflates rootView in onAttach, binds and sets up the pager in
 * initViews, and only then hands rootView to the host. The open page is restored from AccountStore
 * at start and saved back on every page change. pause and destroy forward to both presenters and
 * to the SMS helper, and destroy then drops all references.
 */
package com.meituan.epassport.core.controller.business;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.BaseController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.SmsHelper;
import com.meituan.epassport.core.business.sms.TickerSmsCallback;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.core.presenter.LoginMethodProvider;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AccountStore;

public class DefaultLoginController extends BaseController implements DefaultPagerAdapter.PagerCallback {
    protected ViewControllerOwner<BizApiResponse<User>> controllerHost;
    protected View rootView;
    protected SmsHelper smsController;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    /**
     * Holds the pager index; initViews replaces this default with the last saved login type, and
     * the page listener keeps it and the store in step.
     */
    protected int currentPage = 0;//当前页，默认为0

    private LoginMethodProvider.Account accountPresenter;
    private LoginMethodProvider.Mobile mobilePresenter;

    /**
     * Bit flags that LoginTypeFlags turns into a LoginType, which decides whether tabs show and
     * how many pages the adapter reports.
     */
    protected int loginMode;

    static {
        PaladinResources.register("15e3471ed384a1e73e5cbe4e44afc6ab");
    }

    /**
     * loginMode must be set before onAttach and initViews, because updateTabs reads it and the
     * adapter reads it through getMode; rootView must exist before initViews looks up its
     * children.
     */
    protected DefaultLoginController(ViewControllerOwner<BizApiResponse<User>> biz, ViewGroup parent, int mode) {
        controllerHost = biz;

        accountPresenter = new LoginMethodProvider.Account(biz);
        mobilePresenter = new LoginMethodProvider.Mobile(biz);

        loginMode = mode;
        onAttach(parent);
        initViews();
        controllerHost.addControllerView(rootView);
    }

    /**
     * Takes the mode from the host itself, so callers only pass the host and the parent.
     */
    public static DefaultLoginController create(ViewControllerOwner<BizApiResponse<User>> biz, ViewGroup parent) {
        return new DefaultLoginController(biz, parent, biz.mode());
    }

    @Override
    public int getMode() {
        return loginMode;
    }

    @Override
    public void onAttach(ViewGroup parent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params and the host
        // attaches the view in addControllerView.
        rootView = LayoutInflater.from(controllerHost.getActivity()).inflate(getLayoutRes(), parent, false);
        rootView.findViewById(R.id.passport_container).setVisibility(View.GONE);
    }


    @Override
    protected int getLayoutRes() {
        return PaladinResources.resolveLayout(R.layout.epassport_v2_controller_login);
    }

    @Override
    public void createSmsController(ViewGroup parent) {
        smsController = new TickerSmsCallback(controllerHost, parent);
    }

    /**
     * The listener is only added once the adapter has been set in initViews; before that the call
     * is silently ignored.
     */
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    @Override
    public void loginWithMobile(MobileLoginInfo mobileLoginInfo) {
        mobilePresenter.invoke(mobileLoginInfo);
    }

    @Override
    public void loginWithAccount(AccountLoginInfo accountLoginInfo) {
        accountPresenter.invoke(accountLoginInfo);
    }

    @Override
    public void initViews() {
        // The saved login type is used directly as a pager index, and setupPager applies it only
        // when there is more than one page.
        currentPage = AccountStore.getLastLoginType(controllerHost.getActivity());
        bindViews();
        setupPager();
    }

    public void pause() {
        accountPresenter.onPause();
        mobilePresenter.onPause();
        if (smsController != null) {
            smsController.onPause();
        }
    }

    /**
     * All references are nulled after teardown, so calling pause or destroy again afterwards would
     * dereference null presenters.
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
        tabLayout = (TabLayout) rootView.findViewById(R.id.login_controller_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.login_controller_viewPager);
    }

    private void setupPager() {
        setPagerAdapter();
        // Runs after the adapter is set, so setupWithViewPager can read the adapter's page titles.
        updateTabs(viewPager);

        // In single-page modes the saved index is skipped and the pager stays on page 0; for
        // example, a saved value of 1 in ACCOUNT mode still shows page 0.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
            viewPager.setCurrentItem(currentPage);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Persisting every selection means the next initViews reopens the page the user
                // last chose.
                AccountStore.saveLastLoginType(viewPager.getContext(), currentPage);
            }
        });
    }

    /**
     * Two-page modes show the tabs, tint the indicator and the selected text with the theme color,
     * and link them to the pager; single-page modes hide the strip; any other type leaves it as
     * inflated.
     */
    protected void updateTabs(@NonNull ViewPager pager) {
        final EPassportTheme.LoginType type = LoginTypeFlags.getLoginType(loginMode);
        int color = ContextCompat.getColor(rootView.getContext(), ThemeHolder.theme.getThemeColor());
        switch (type) {
            case ACCOUNT_MOBILE:
            case MOBILE_ACCOUNT:
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setSelectedTabIndicatorColor(color);
                tabLayout.setTabTextColors(rootView.getContext().getResources().getColor(R.color.epassport_login_tab_normal)
                        , color);
                tabLayout.setupWithViewPager(pager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                break;
            case ACCOUNT:
            case MOBILE:
                tabLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses can override this to supply another adapter; it must set an adapter, because
     * updateTabs and the current-item check read it right after.
     */
    protected void setPagerAdapter() {
        viewPager.setAdapter(new DefaultPagerAdapter(this));
    }
}
