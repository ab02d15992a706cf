/*
 * Builds the login panel. It inflates a layout and hides its passport container, then fills a
 * ViewPager through a DefaultPagerAdapter that calls back into this controller. A themed TabLayout
 * is bound to that pager only when the mode offers both account and mobile login. Login requests
 * from the pages go to account or mobile presenters built from the main owner, and the SMS owner
 * is created only when a page asks for it. The constructor runs onAttach, then onCreate, then
 * hands the view to the owner. onDestroy releases the presenters, the SMS owner and the main
 * owner.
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
import com.meituan.android.paladin.b;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.LifeCycleViewControllerOwner;
import com.meituan.epassport.core.business.sms.SendSMSLoginOwner;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.presenter.LoginMethodProvider;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

/**
 * @des 登录面板相关View操作
 * 	1、采用ViewPager切换 Account和Mobile Fragment
 */
public class LoginViewController extends BasicViewController implements DefaultPagerAdapter.PagerCallback {

	protected ViewControllerOwner<BizApiResponse<User>> mainOwner;
	protected View controllerView;

	protected TabLayout mLoginTabLayout;
	protected ViewPager mLoginViewPager;

	protected LifeCycleViewControllerOwner sendSMSLoginOwner;
	/**
	 * 登录模式，目前用来控制Tablayout显示
	 * 取值范围：{@link com.meituan.epassport.theme.EPassportTheme.LoginType}
	 */
	protected int viewMode;

	private LoginMethodProvider.Account accountPresenter;
	private LoginMethodProvider.Mobile mobilePresenter;

	static {
		b.a("15e3471ed384a1e73e5cbe4e44afc6ab");
	}

	/**
	 * viewMode is stored before onCreate runs because the tab setup reads it through
	 * ParamMeasureSpec.
	 */
	protected LoginViewController(ViewControllerOwner<BizApiResponse<User>> mainOwner, ViewGroup viewGroup, int viewMode) {
		this.mainOwner = mainOwner;

		accountPresenter = new LoginMethodProvider.Account(mainOwner);
		mobilePresenter = new LoginMethodProvider.Mobile(mainOwner);

		this.viewMode = viewMode;
		// onAttach must come first: it inflates controllerView, which onCreate dereferences to
		// find the tab layout and the pager.
		onAttach(viewGroup);
		onCreate();
		// The owner receives the view only after the pager and tabs are configured, since
		// inflation does not attach it anywhere.
		this.mainOwner.addControllerView(controllerView);
	}

	/**
	 * The mode is read from the owner once, here; later changes in owner.mode() do not reach this
	 * controller.
	 */
	public static LoginViewController of(ViewControllerOwner<BizApiResponse<User>> owner, ViewGroup viewGroup) {
		return new LoginViewController(owner, viewGroup, owner.mode());
	}

	/**
	 * Lets the caller choose a mode that differs from the owner's own mode, for example showing
	 * only account login.
	 */
	public static LoginViewController of(ViewControllerOwner<BizApiResponse<User>> owner, ViewGroup viewGroup, int viewMode) {
		return new LoginViewController(owner, viewGroup, viewMode);
	}

	@Override
	public void onCreate() {
		initChildView();
		initViewAction();
	}

	@Override
	public void onPause() {
		// sendSMSLoginOwner exists only after createSmsController has run, so it may still be null here.
		accountPresenter.onPause();
		mobilePresenter.onPause();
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
		return b.a(R.layout.epassport_v2_controller_login);
	}

	private void initChildView() {
		mLoginTabLayout = (TabLayout) controllerView.findViewById(R.id.login_controller_tab);
		mLoginViewPager = (ViewPager) controllerView.findViewById(R.id.login_controller_viewPager);
	}

	private void initViewAction() {
		initViewPagerAction();
		// The adapter is set first because setupWithViewPager builds its tabs from the pager's
		// current adapter.
		initTabLayoutAction(mLoginViewPager);
	}

	public void setOnPagerChangedListener(final ViewPager.OnPageChangeListener listener) {
		// Without a pager or an adapter the listener is dropped silently; nothing is kept to be
		// added later.
		if (mLoginViewPager == null || mLoginViewPager.getAdapter() == null) {
			return;
		}
        /* 监听ViewPager */
		mLoginViewPager.addOnPageChangeListener(listener);
	}

	protected void initTabLayoutAction(@NonNull ViewPager viewPager) {
		// ACCOUNT and MOBILE each offer one method, so the tabs are hidden; the two combined types
		// show them; any other type keeps the layout's own visibility.
		EPassportTheme.LoginType loginType = ParamMeasureSpec.getLoginType(viewMode);

		int themeColor = ContextCompat.getColor(controllerView.getContext(), BizThemeManager.THEME.getThemeColor());

		switch (loginType) {
			case ACCOUNT:
			case MOBILE:
				mLoginTabLayout.setVisibility(View.GONE);
				break;
			case MOBILE_ACCOUNT:
			case ACCOUNT_MOBILE:
				mLoginTabLayout.setVisibility(View.VISIBLE);
				mLoginTabLayout.setSelectedTabIndicatorColor(themeColor);
				// Unselected tab text uses a fixed color resource, while the selected text and the
				// indicator share the theme color.
				mLoginTabLayout.setTabTextColors(controllerView.getContext().getResources().getColor(R.color.epassport_login_tab_normal), themeColor);
				mLoginTabLayout.setupWithViewPager(viewPager);
				// MODE_FIXED shows every tab at once and shares the width between them instead of
				// scrolling.
				mLoginTabLayout.setTabMode(TabLayout.MODE_FIXED);
				break;
			default:
				break;
		}
	}

	protected void initViewPagerAction() {
		mLoginViewPager.setAdapter(new DefaultPagerAdapter(this));
	}

	@Override
	public void loginWithMobile(MobileLoginInfo mobileLoginInfo) {
		// Reached from a pager page through PagerCallback; the presenter built from the main owner
		// does the work.
		mobilePresenter.invoke(mobileLoginInfo);
	}

	@Override
	public void loginWithAccount(AccountLoginInfo accountLoginInfo) {
		accountPresenter.invoke(accountLoginInfo);
	}

	@Override
	public void createSmsController(ViewGroup viewGroup) {
		// A later call replaces the stored owner; each new owner gets the same main owner this
		// controller holds.
		sendSMSLoginOwner = new SendSMSLoginOwner(mainOwner, viewGroup);
	}

	@Override
	public int getMode() {
		// Returns the mode fixed at construction, not the owner's current mode.
		return viewMode;
	}

	@Override
	public void onAttach(ViewGroup viewGroup) {
		// Inflating with attachToRoot false only borrows the group's layout parameters; the owner
		// puts the view on screen through addControllerView.
		controllerView = LayoutInflater.from(mainOwner.getActivity())
				.inflate(resLayoutId(), viewGroup, false);

		controllerView.findViewById(R.id.passport_container).setVisibility(View.GONE);
	}
}
