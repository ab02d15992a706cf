/*
 * Verifies an SMS code as the second step of the mode 1 flow. Once the view exists, it asks
 * SmsPasswordPresenter for the masked mobile number using the shared step map. It sends a code
 * when asked, and on commit it adds the entered code to the map and asks the presenter to verify
 * it. Presenter results come back through the MaskMobileView callbacks. A successful verification
 * advances the host with onNext. Page statistics use step key 1 of the mode.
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
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.modules.password.PasswordCodes;
import com.meituan.epassport.modules.password.contract.MaskMobileContract;
import com.meituan.epassport.modules.password.contract.StepCallback;
import com.meituan.epassport.modules.password.presenter.SmsPasswordPresenter;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.ToastUtils;

import java.util.Map;

public class VerifySmsCodeForAccountFragment extends BaseFragment implements MaskMobileContract.MaskMobileView {

    private Map<String, String> mMap;
    private StepCallback mOnStepCallBack;

    private SmsPasswordPresenter mPresenter;
    /**
     * Defaults to 1 when no launch_type argument is present.
     */
    private int mMode = 1;

    private TextView mHintTv;
    private InputClearText mSmsCodeIct;
    private CountdownButton mCountdownButton;
    private Button mCommitBtn;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public static VerifySmsCodeForAccountFragment newInstance(int mode) {
        VerifySmsCodeForAccountFragment fragment = new VerifySmsCodeForAccountFragment();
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
        mPresenter = new SmsPasswordPresenter(this);

        StatUtil.disableAutoPV(PasswordCodes.getNumericKey(mMode, 1));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_v2_fragment_verify_sms_for_account), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHintTv = view.findViewById(R.id.hint_tv);
        mSmsCodeIct = view.findViewById(R.id.sms_code_ict);

        mCountdownButton = view.findViewById(R.id.send_verify_code_btn);
        mCountdownButton.stopCountdown();
        mCountdownButton.setCompletionListener(this::onCountdownCompleted);
        mCountdownButton.setOnClickListener(this::onSendClick);

        mCommitBtn = view.findViewById(R.id.commit_btn);
        mCommitBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
        mCommitBtn.setOnClickListener(this::onCommitClick);

        // The map must already be set at this point. The host calls setMap in onNext before
        // showing this fragment, so the map is in place by the time the view is created.
        mPresenter.loadMaskMobile(mMap);
    }

    /**
     * When the countdown completes, the send button is re-enabled so another code can be
     * requested.
     */
    void onCountdownCompleted() {
        mCountdownButton.setButtonEnabled();
    }

    void onSendClick(View v) {
        // The code is requested with the same shared map, so the request carries what the previous
        // step gathered.
        mPresenter.sendSms(mMap);
    }

    void onCommitClick(View v) {
        String smsCode = mSmsCodeIct.getText().toString();

        // An empty code shows a toast and sends nothing.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showToast(getContext(), getString(R.string.epassport_sms_captcha));
            return;
        }

        // The code is stored in the shared map, so sms_code reaches the reset step, which receives
        // this map through onNext.
        mMap.put("sms_code", smsCode);
        mPresenter.verifySms(mMap);
    }

    @Override
    public void onSendSms() {
        mCountdownButton.stopCountdown();
    }

    @Override
    public void onSendSmsFail(Throwable e) {
        showErrorMsg(e);
    }

    @Override
    public void onRequestMaskMobile(String mobile) {
        // The masked number from the presenter is placed into the hint text format.
        mHintTv.setText(getString(R.string.epassport_phone_captcha, mobile));
    }

    @Override
    public void onRequestMaskMobileFail(Throwable e) {
        showErrorMsg(e);
    }

    @Override
    public void onVerifySuccess() {
        // Without a step callback, a successful verification changes nothing on screen.
        if (mOnStepCallBack != null) {
            mOnStepCallBack.onNext();
        }
    }

    @Override
    public void onVerifyFail(Throwable e) {
        showErrorMsg(e);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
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
        StatUtil.onPageStart(PasswordCodes.getNumericKey(mMode, 1), PasswordCodes.getStringKey(mMode, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(PasswordCodes.getNumericKey(mMode, 1), PasswordCodes.getStringKey(mMode, 1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }
}
