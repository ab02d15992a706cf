/*
 * Takes the new password as the last step of the mode 1 and mode 2 flows and submits it with the
 * accumulated step map. The host passes the map in through setMap. A commit adds the password
 * under newpassword and calls the presenter's resetPassword2, whose outcome comes back through
 * resetSuccess or resetFail. On success the fragment reports a view event and hands control to the
 * host's onFinish. Page statistics use step key 2 of the mode.
 */
package com.meituan.epassport.modules.password.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.PrettyPasswordInputText;
import com.meituan.epassport.modules.password.PasswordCodes;
import com.meituan.epassport.modules.password.contract.ResetContract;
import com.meituan.epassport.modules.password.contract.StepCallback;
import com.meituan.epassport.modules.password.presenter.ResetPasswordPresenter;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.ToastUtils;

import java.util.Map;

public class ResetPasswordFragment extends BaseFragment implements ResetContract.ResetView {

    private PrettyPasswordInputText mNewPasswordIct;
    /**
     * Defaults to 1 when no launch_type argument is present. It is read in onCreate, before any
     * statistic key is built from it.
     */
    private int mMode = 1;

    private ResetPasswordPresenter mPresenter;

    private Map<String, String> mMap;
    private StepCallback mOnStepCallBack;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public static ResetPasswordFragment newInstance(int mode) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();

        Bundle args = new Bundle();
        args.putInt("launch_type", mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMode = getArguments().getInt("launch_type", 1);
        }
        // The presenter takes only the view; the mode is used here just for statistics and the
        // success event.
        mPresenter = new ResetPasswordPresenter(this);

        StatUtil.disableAutoPV(PasswordCodes.getNumericKey(mMode, 2));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_v2_fragment_reset_password), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNewPasswordIct = view.findViewById(R.id.new_password_ict);

        View commitBtn = view.findViewById(R.id.commit_btn);
        commitBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());

        commitBtn.setOnClickListener(this::onCommitClick);
    }

    void onCommitClick(View v) {
        // With no map yet, a click does nothing. An empty password shows a toast and stops before
        // anything is sent.
        if (mMap != null) {
            String ic = mNewPasswordIct.getText().toString();
            if (TextUtils.isEmpty(ic)) {
                ToastUtils.showToast(getContext(), getString(R.string.epassport_sign_up_password));
                return;
            }
            // The map is shared with earlier steps, so the request also carries their keys, such
            // as login and part_key written by the account list in mode 2.
            mMap.put("newpassword", ic);
            mPresenter.resetPassword2(mMap);
        }
    }

    @Override
    public void resetSuccess() {
        if (mOnStepCallBack != null) {
            // The view event is sent only in modes 1 and 2. Without a step callback, neither the
            // event nor onFinish happens.
            if (mMode == 1 || mMode == 2) {
                StatUtil.sendView(PasswordCodes.getNumericKey(mMode, 2), PasswordCodes.getStringKey(mMode, 2), mMode == 1 ? "" : "");
            }
            mOnStepCallBack.onFinish();
        }
    }

    @Override
    public void resetFail(Throwable e) {
        showErrorMsg(e);
    }

    @Override
    public void setMap(Map<String, String> map) {
        mMap = map;
    }

    @Override
    public Map<String, String> getMap() {
        return mMap;
    }

    public void setOnStepCallBack(StepCallback callback) {
        this.mOnStepCallBack = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.onPageStart(PasswordCodes.getNumericKey(mMode, 2), PasswordCodes.getStringKey(mMode, 2));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(PasswordCodes.getNumericKey(mMode, 2), PasswordCodes.getStringKey(mMode, 2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }
}
