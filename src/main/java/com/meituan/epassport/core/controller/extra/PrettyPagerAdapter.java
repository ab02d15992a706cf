/*
 * Adapts the default pager adapter to the pretty layouts: it swaps the titles and layouts, toggles
 * extra tenant views, and attaches its own click listeners. Mobile binding is fully replaced, so
 * the base class's country-code visibility and label setup do not run here. When the mobile login
 * info is built, the inter code is always parsed from the country code text.
 */
package com.meituan.epassport.core.controller.extra;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.StringUtils;

public class PrettyPagerAdapter extends DefaultPagerAdapter {

    static {
        PaladinResources.register("37aaadcc5c0dfd637edceba03955742c");
    }

    public PrettyPagerAdapter(PagerCallback callback) {
        super(callback);
        // super has already filled the shared title array, so these assignments replace both
        // entries; the account title gets four trailing spaces.
        pageTitles[0] = String.format("%s%s", StringUtils.getString(R.string.epassport_pretty_password_login), "    ");
        pageTitles[1] = StringUtils.getString(R.string.epassport_pretty_mobile_login);
    }

    @LayoutRes
    @Override
    protected int getAccountLayoutId() {
        return PaladinResources.resolveLayout(R.layout.epassport_pretty_account_login);
    }

    @LayoutRes
    @Override
    protected int getMobileLayoutId() {
        return PaladinResources.resolveLayout(R.layout.epassport_pretty_mobile_login);
    }

    @Override
    protected MobileLoginInfo buildMobileLoginInfo() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        // partType follows the same bit 10 rule as in the base class.
        int partType = LoginTypeFlags.lacksBit10(loginMode) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();
        mobileLoginInfo.setWaiMaiLogin(LoginTypeFlags.hasBit13(loginMode));
        // Drops the first character and parses the rest as an integer; for example, the text "+86"
        // becomes 86. Empty or non-numeric text throws instead of returning.
        mobileLoginInfo.setInterCode(Integer.parseInt(countryCodeView.getText().toString().substring(1)));
        mobileLoginInfo.setSmsCode(smsCodeInput.getText().toString());
        mobileLoginInfo.setMobile(phoneInput.getText().toString());
        mobileLoginInfo.setPartType(partType);
        return mobileLoginInfo;
    }

    @Override
    protected void bindAccountViews(LinearLayout accountLayout) {
        super.bindAccountViews(accountLayout);
        // Replaces the listener that super just attached, so account clicks go through this
        // class's listener.
        accountButton.setOnClickListener(PrettyPagerAltClickListener.create(this));
    }

    /**
     * Same package as the base, so this overrides the base handler; the gate, stat event and
     * callback match it.
     */
    void onAccountLoginClick(View v) {
        if (allowAccountClick()) {
            StatUtil.onClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
            loginCallback.loginWithAccount(buildAccountLoginInfo());
        }
    }

    @Override
    protected void bindMobileViews(LinearLayout mobileLayout) {
        // The country code view keeps whatever text its layout supplies, because the base binding
        // that sets its label and visibility is not called.
        mobileButton = (Button) mobileLayout.findViewById(R.id.mobile_controller_btn);
        countryCodeView = (TextView) mobileLayout.findViewById(R.id.international_code);
        smsCodeInput = (EditText) mobileLayout.findViewById(R.id.sms_code);
        phoneInput = (EditText) mobileLayout.findViewById(R.id.phone_number);
        mobileButton.setOnClickListener(PrettyPagerClickListener.create(this));
    }

    void onMobileLoginClick(View v) {
        if (allowMobileClick()) {
            StatUtil.onClick("40629608", "c_zh5uep1k", "b_ne4kyo73");
            loginCallback.loginWithMobile(buildMobileLoginInfo());
        }
    }

    @Override
    protected void setTenantVisible(ViewGroup accountLayout, int visible) {
        // Shows or hides the tenant_container and tenant_line views, using the same value as the
        // tenant input.
        accountLayout.findViewById(R.id.tenant_container).setVisibility(visible);
        accountLayout.findViewById(R.id.tenant_line).setVisibility(visible);
    }
}
