/*
 * Shows the tenant, user name and password inputs of the password-login page and hands their
 * current text to the caller. The EditText fields stay null until onViewCreated binds them, so the
 * getters are meant for use once the view exists. EPassportLoginFragment reads them when the login
 * button is pressed on this page.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.theme.ThemeHolder;

@Deprecated
public class EPassportAccountLoginFragment extends BaseFragment {

    static {
        PaladinResources.register("9b9b89b1308cf513b520910cfd67255f");
    }

    private EditText mTenantTv;
    private EditText mUserNameTv;
    private EditText mPasswordTv;

    public static Fragment instance() {
        return new EPassportAccountLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_fragment_account_login), container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tenant row is hidden when the theme disables tenants, but the field is still bound.
        // checkAccountLoginParams in EPassportLoginFragment requires a tenant id only when tenants
        // are enabled.
        view.findViewById(R.id.tenant_container).setVisibility(
                ThemeHolder.theme.isTenantEnabled() ? View.VISIBLE : View.GONE);

        mTenantTv = (EditText) view.findViewById(R.id.tenant);
        mUserNameTv = (EditText) view.findViewById(R.id.username);
        mPasswordTv = (EditText) view.findViewById(R.id.password);
    }

    /**
     * Each getter returns the field text through ViewUtils.getTextOrEmpty. The login fragment then
     * tests these strings with TextUtils.isEmpty before submitting.
     */
    public String getTenantId() {
        return ViewUtils.getTextOrEmpty((TextView) mTenantTv);
    }

    public String getUserName() {
        return ViewUtils.getTextOrEmpty((TextView) mUserNameTv);
    }

    public String getPassword() {
        return ViewUtils.getTextOrEmpty((TextView) mPasswordTv);
    }
}
