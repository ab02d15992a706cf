/*
 * Supplies the ViewPager with one or two pages, an account/password page and an SMS page;
 * LoginTypeFlags decodes the login mode to fix the page count and order. Each instantiated page is
 * inflated, its inputs are bound to fields, and it is stored in pageViews under its key;
 * destroyItem removes it again. Button clicks go through small listener classes to
 * onAccountLoginClick or onMobileLoginClick, which check a gate hook, log a stat event, build a
 * login info object from the inputs and pass it to PagerCallback. The input fields stay null until
 * their page has been instantiated. Subclasses change layouts, titles, binding, tenant views and
 * click gating through the protected hooks.
 */
package com.meituan.epassport.core.controller.extra;

import android.annotation.SuppressLint;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportManager;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * default pager adapter
 * control two layouts of account login , mobile code login
 * the two layout shares operations
 */
public class DefaultPagerAdapter extends PagerAdapter {

    /**
     * Implemented by the login controllers; the adapter reads getMode once, calls
     * createSmsController when the mobile page is built, and sends finished login info back
     * through the two login methods.
     */
    public interface PagerCallback {
        void loginWithMobile(MobileLoginInfo mobileLoginInfo);

        void loginWithAccount(AccountLoginInfo accountLoginInfo);

        void createSmsController(ViewGroup parent);

        int getMode();
    }

    /**
     * Indexed by page type minus one: entry 0 is the account title and entry 1 the SMS title. It
     * is a per-instance array, so subclasses can overwrite entries.
     */
    protected String[] pageTitles = new String[]{
            StringUtils.getString(R.string.epassport_login_use_account_and_password),
            StringUtils.getString(R.string.epassport_login_use_sms_validate)
    };
    public static final String[] PAGE_KEYS = {"account", "mobile"};
    /**
     * Page type codes returned by getPageType: 1 is the account page and 2 the mobile page.
     */
    private static final int[] PAGE_INDEXES = {1, 2};

    protected PagerCallback loginCallback;
    protected int loginMode;

    // view stuffs
    protected Map<String, ViewGroup> pageViews = new HashMap<>();

    //账号登录+密码
    protected Button accountButton;
    protected EditText usernameInput;
    protected EditText passwordInput;
    protected EditText tenantInput;
    //短信登录
    protected Button mobileButton;
    protected TextView countryCodeView;
    protected EditText smsCodeInput;
    protected EditText phoneInput;

    static {
        PaladinResources.register("206b440d006d64b5db61a1b9d583e3a4");
    }

    /**
     * The mode is copied once here, so later changes to the callback's mode are not seen.
     */
    public DefaultPagerAdapter(PagerCallback biz) {
        loginCallback = biz;
        loginMode = biz.getMode();
    }

    @Override
    public int getCount() {
        // Single-type modes give one page; both combined orders and any other type give two.
        switch (LoginTypeFlags.getLoginType(loginMode)) {
            case ACCOUNT:
                return 1;
            case MOBILE:
                return 1;
            case MOBILE_ACCOUNT:
                return 2;
            case ACCOUNT_MOBILE:
                return 2;
            default:
                return 2;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout view;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // instantiate account/mobile page in a certain order
        if (getPageType(LoginTypeFlags.getLoginType(loginMode), position) == PAGE_INDEXES[0]) {
            // Inflated without a parent, which is why the InflateParams lint warning is
            // suppressed; the container adds the view below.
            view = (LinearLayout) inflater.inflate(getAccountLayoutId(), null);
            pageViews.put(PAGE_KEYS[0], view);

            bindAccountViews(view);
        } else {
            view = (LinearLayout) inflater.inflate(getMobileLayoutId(), null);
            // The callback builds its SMS helper inside this freshly inflated page before the
            // inputs are bound.
            loginCallback.createSmsController(view);
            bindMobileViews(view);

            pageViews.put(PAGE_KEYS[1], view);
        }
        container.addView(view);
        return view;
    }

    /**
     * Returns null until the account page has been instantiated, and again after it has been
     * destroyed.
     */
    public ViewGroup getAccountPageView() {
        return pageViews.get(PAGE_KEYS[0]);
    }

    @LayoutRes
    protected int getAccountLayoutId() {
        return PaladinResources.resolveLayout(R.layout.epassport_v2_account_login);
    }

    @LayoutRes
    protected int getMobileLayoutId() {
        return PaladinResources.resolveLayout(R.layout.epassport_v2_mobile_login);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // mobile/account pager title
        final int pageType = getPageType(LoginTypeFlags.getLoginType(loginMode), position % DefaultPagerAdapter.PAGE_INDEXES.length);
        return pageTitles[pageType - 1];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((LinearLayout) object));

        // Uses the same position-to-type mapping as instantiateItem, so the key removed matches
        // the key that was stored.
        if (getPageType(LoginTypeFlags.getLoginType(loginMode), position) == PAGE_INDEXES[0]) {
            pageViews.remove(PAGE_KEYS[0]);
        } else {
            pageViews.remove(PAGE_KEYS[1]);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    /**
     * The index is first reduced modulo 2. ACCOUNT_MOBILE maps 0 to 1 and 1 to 2; MOBILE_ACCOUNT
     * shifts by one, so 0 gives 2 and 1 gives 1; single types ignore the index; any other type
     * behaves like ACCOUNT_MOBILE.
     */
    protected int getPageType(EPassportTheme.LoginType loginType, int index) {
        int newIndex = index % PAGE_INDEXES.length;
        switch (loginType) {
            case ACCOUNT_MOBILE:
                return PAGE_INDEXES[newIndex];
            case MOBILE_ACCOUNT:
                return PAGE_INDEXES[(newIndex + 1) % PAGE_INDEXES.length];
            case ACCOUNT:
                return PAGE_INDEXES[0];
            case MOBILE:
                return PAGE_INDEXES[1];
            default:
                return PAGE_INDEXES[newIndex];
        }
    }

    protected void bindAccountViews(LinearLayout accountLayout) {
        accountButton = (Button) accountLayout.findViewById(R.id.account_controller_btn);
        tenantInput = (EditText) accountLayout.findViewById(R.id.tenant);
        usernameInput = (EditText) accountLayout.findViewById(R.id.username);
        passwordInput = (EditText) accountLayout.findViewById(R.id.password);

        // The tenant input shows only when bit 1 is set; setTenantVisible lets subclasses toggle
        // related views, and the last tenant id is filled in even when the field is hidden.
        int visible = (LoginTypeFlags.hasBit1(loginMode)) ? View.VISIBLE : View.GONE;
        tenantInput.setVisibility(visible);
        setTenantVisible(accountLayout, visible);
        tenantInput.setText(AccountStore.getLastTenantId(EpassportManager.context));

        List<String> loginHistory = AccountStore.getLoginHistory(EpassportManager.context);
        // Prefills the username with the first history entry when there is one.
        if (loginHistory != null && loginHistory.size() > 0) {
            usernameInput.setText(loginHistory.get(0));
        }

        accountButton.setOnClickListener(AccountClickListener.create(this));
    }

    /**
     * Package-private, so subclasses in this package override it, and the listener classes reach
     * whichever version the runtime type defines.
     */
    void onAccountLoginClick(View v) {
        if (allowAccountClick()) {
            StatUtil.onClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
            loginCallback.loginWithAccount(buildAccountLoginInfo());
        }
    }

    protected void bindMobileViews(LinearLayout mobileLayout) {
        mobileButton = (Button) mobileLayout.findViewById(R.id.mobile_controller_btn);
        countryCodeView = (TextView) mobileLayout.findViewById(R.id.international_code);
        smsCodeInput = (EditText) mobileLayout.findViewById(R.id.sms_code);
        phoneInput = (EditText) mobileLayout.findViewById(R.id.phone_number);

        // The country code view shows only when bit 4 is set; buildMobileLoginInfo reads its text
        // only under the same bit.
        int visible = LoginTypeFlags.hasBit4(loginMode) ? View.VISIBLE : View.GONE;
        countryCodeView.setVisibility(visible);

        mobileButton.setOnClickListener(MobileClickListener.create(this));
        countryCodeView.setText(InterCodeHelper.getCurrentInterCodeLabel());
    }

    void onMobileLoginClick(View v) {
        if (allowMobileClick()) {
            StatUtil.onClick("40629608", "c_zh5uep1k", "b_ne4kyo73");
            loginCallback.loginWithMobile(buildMobileLoginInfo());
        }
    }

    protected AccountLoginInfo buildAccountLoginInfo() {
        AccountLoginInfo accountLoginInfo = new AccountLoginInfo();
        // partType is 0 when bit 10 is absent. partKey is then "0", or the bound tenant id when
        // partType is nonzero, and a visible tenant input overrides both; for example, partType 0
        // with the tenant hidden gives partKey "0".
        int partType = LoginTypeFlags.lacksBit10(loginMode) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();
        String partkey = partType != 0 ? AccountStore.getBindedTenantId(EPassportSDK.getInstance().getContext()) : "0";
        // isShown also requires every ancestor to be visible, so a tenant field on a detached page
        // does not override partKey.
        if (tenantInput.isShown()) {
            partkey = tenantInput.getText().toString();
        }
        accountLoginInfo.setWaiMaiLogin(LoginTypeFlags.hasBit13(loginMode));
        accountLoginInfo.setLogin(usernameInput.getText().toString());
        accountLoginInfo.setPartKey(partkey);
        accountLoginInfo.setPassword(passwordInput.getText().toString());
        accountLoginInfo.setPartType(partType);
        return accountLoginInfo;
    }

    protected MobileLoginInfo buildMobileLoginInfo() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        int partType = LoginTypeFlags.lacksBit10(loginMode) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();

        if (LoginTypeFlags.hasBit4(loginMode)) {
            // Without bit 4 the inter code is never set and keeps MobileLoginInfo's own default.
            mobileLoginInfo.setInterCode(InterCodeHelper.parseInterCode(countryCodeView.getText().toString()));
        }
        mobileLoginInfo.setWaiMaiLogin(LoginTypeFlags.hasBit13(loginMode));
        mobileLoginInfo.setSmsCode(smsCodeInput.getText().toString());
        mobileLoginInfo.setMobile(phoneInput.getText().toString());
        mobileLoginInfo.setPartType(partType);
        return mobileLoginInfo;
    }

    protected void setTenantVisible(ViewGroup accountLayout, int visible) {
        // does nothing by default; subclasses show/hide extra tenant views here
    }

    /**
     * Checked before each account login; an override that returns false drops the click before any
     * stat event or callback.
     */
    protected boolean allowAccountClick() {
        //不限制重复点击
        return true;
    }

    protected boolean allowMobileClick() {
        //不限制重复点击
        return true;
    }
}
