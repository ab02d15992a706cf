/*
 * Runs the step that checks a login name, and optionally a tenant id, before requesting a password
 * SMS. A commit tap validates the input and calls PasswordSmsPresenter.sendPasswordSms, whose
 * results return through the VerifyContract.VerifyView callbacks here.
 * ThemeHolder.theme.isTenantEnabled() decides whether the tenant field is shown and whether it is
 * required; it is checked at layout time and again on each tap. The presenter is created in
 * onCreate, a success advances the caller's StepCallback, and onStart and onStop report page start
 * and end to StatUtil.
 */
package com.meituan.epassport.modules.password.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.modules.password.PasswordCodes;
import com.meituan.epassport.modules.password.contract.StepCallback;
import com.meituan.epassport.modules.password.contract.VerifyContract;
import com.meituan.epassport.modules.password.presenter.PasswordSmsPresenter;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录名以及tenant_id验证
 */
public class VerifyTenantAndAccountFragment extends BaseFragment implements VerifyContract.VerifyView {
    private Button mCommitButton;
    private InputClearText mTenantIct;
    private InputClearText mAccountIct;
    private StepCallback mOnStepCallBack;
    private PasswordSmsPresenter mPresenter;
    /**
     * Created empty and handed to PasswordSmsPresenter in onCreate. setMap replaces this field's
     * reference, and getMap returns the current one.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Launch mode, which stays 1 unless the "launch_type" argument holds another value. It also
     * selects the StatUtil page keys.
     */
    private int mMode = 1;

    static {
        PaladinResources.register("501750f639cc7f0b71d1f0848969a9ce");
    }

    /**
     * Stores the mode in the arguments bundle so that it is restored with the fragment. onCreate
     * reads it back from there.
     */
    public static VerifyTenantAndAccountFragment newInstance(int mode) {
        VerifyTenantAndAccountFragment fragment = new VerifyTenantAndAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMode = getArguments().getInt("launch_type", 1);
        }
        // Built before the views exist, because the commit lambda calls it.
        mPresenter = new PasswordSmsPresenter(this, mMode, mMap);
        StatUtil.disableAutoPV(PasswordCodes.getNumericKey(mMode, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_v2_fragment_verfiy_tenant_and_account), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTenantIct = (InputClearText) view.findViewById(R.id.tenant_ict);
        mAccountIct = (InputClearText) view.findViewById(R.id.account_ict);
        mCommitButton = (Button) view.findViewById(R.id.commit_btn);
        mCommitButton.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
        // With tenants disabled, both the tenant row and its divider are hidden. The tenant text
        // is still read on commit but is not required.
        if (!ThemeHolder.theme.isTenantEnabled()) {
            view.findViewById(R.id.tenant_divider).setVisibility(View.GONE);
            view.findViewById(R.id.tenant_container).setVisibility(View.GONE);
        }
        mCommitButton.setOnClickListener(v -> {
            String tenant = mTenantIct.getText().toString();
            String account = mAccountIct.getText().toString();
            // The account is checked first. The tenant is required only when the theme enables
            // tenants, so with tenants off an empty tenant string is passed to sendPasswordSms.
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(getContext(), getString(R.string.epassport_please_input_bus_acc));
                return;
            }
            if (ThemeHolder.theme.isTenantEnabled() && TextUtils.isEmpty(tenant)) {
                ToastUtils.showToast(getContext(), getString(R.string.epassport_please_input_bus_num));
                return;
            }
            mPresenter.sendPasswordSms(tenant, account);
        });
    }

    @Override
    public void onVerifySuccess() {
        // With no callback set, a success changes nothing on screen, so setOnStepCallBack must be
        // called for the flow to advance.
        if (mOnStepCallBack != null) {
            mOnStepCallBack.onNext();
        }
    }

    @Override
    public void onVerifyFail(Throwable throwable) {
        showErrorMsg(throwable);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void setMap(Map<String, String> params) {
        mMap = params;
    }

    @Override
    public Map<String, String> getMap() {
        return mMap;
    }

    /**
     * Must be set before a success arrives, otherwise onVerifySuccess has nothing to call.
     */
    public void setOnStepCallBack(StepCallback mOnStepCallBack) {
        this.mOnStepCallBack = mOnStepCallBack;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page start is reported by hand, because onCreate calls disableAutoPV for the same key.
        StatUtil.onPageStart(PasswordCodes.getNumericKey(mMode, 0), PasswordCodes.getStringKey(mMode, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(PasswordCodes.getNumericKey(mMode, 0), PasswordCodes.getStringKey(mMode, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the presenter's creation in onCreate. The null check covers a fragment
        // destroyed before onCreate assigned the presenter.
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }

}
