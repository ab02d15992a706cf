/*
 * Runs a phone verification step: the user picks a country code, enters a mobile number, requests
 * an SMS code and submits it. Input checks run inside the click lambdas, and the requests go to
 * SmsCodePresenter, which reports back through the SmsCodeContract.SmsCodeView callbacks
 * implemented here. The presenter is created in onCreate with the launch mode and the parameter
 * map, and views are bound in onViewCreated. A successful verification advances the caller's
 * StepCallback. onStart and onStop report page start and end to StatUtil under keys derived from
 * the mode.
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
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.libcore.utils.CountryCodes;
import com.meituan.epassport.modules.password.PasswordCodes;
import com.meituan.epassport.modules.password.contract.SmsCodeContract;
import com.meituan.epassport.modules.password.contract.StepCallback;
import com.meituan.epassport.modules.password.presenter.SmsCodePresenter;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;

import java.util.HashMap;
import java.util.Map;

//手机号验证
public class VerifySmsFragment extends BaseFragment implements SmsCodeContract.SmsCodeView {
    private EPassportDropDown mInterCodeTv;
    private InputClearText mMobileIct;
    private InputClearText mVerifyCodeIct;
    private CountdownButton mCountdownButton;
    private Button mCommitButton;
    private SmsCodePresenter mVerifySmsPresenter;
    /**
     * Created empty and passed to SmsCodePresenter in onCreate. setMap replaces this field's
     * reference, and getMap returns whatever it currently holds.
     */
    private Map<String, String> mMap = new HashMap<>();
    private StepCallback mOnStepCallBack;
    /**
     * Launch mode, which stays 1 unless the "launch_type" argument holds another value. It also
     * selects the StatUtil page keys.
     */
    private int mMode = 1;
    /**
     * Sent, as a string, as the country code in both the send and verify requests. It starts at
     * CountryCodes.defaultCode and is replaced by the chosen item's getIndex().
     */
    private int interCode;

    static {
        PaladinResources.register("096d68c3668d579ea23a6a1dff4c8351");
    }

    /**
     * Puts the mode in the arguments bundle, which Android restores when it re-creates the
     * fragment. onCreate reads the mode back from there.
     */
    public static VerifySmsFragment newInstance(int mode) {
        VerifySmsFragment fragment = new VerifySmsFragment();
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
        // The presenter must exist before the views are bound, because the click lambdas call it.
        // It is built once per fragment instance.
        mVerifySmsPresenter = new SmsCodePresenter(this, mMode, mMap);
        // Calls StatUtil.disableAutoPV for this page key; onStart and onStop then report page
        // start and end explicitly.
        StatUtil.disableAutoPV(PasswordCodes.getNumericKey(mMode, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_v2_fragment_verfiy_sms), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initListener uses the fields it binds.
        initView(view);
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        if (mVerifySmsPresenter != null) {
            mVerifySmsPresenter.detach();
        }
    }

    private void initListener() {
        // Shows the default code label and sets interCode to CountryCodes.defaultCode. A user who
        // never opens the list therefore still sends a code.
        mInterCodeTv.setData(CountryCodes.countries);
        mInterCodeTv.setText(getString(R.string.epassport_phone_inter_code_default));
        interCode = CountryCodes.defaultCode;
        mInterCodeTv.setOnClickListener(v -> {
            // A tap on an already selected drop-down only clears its selected state; otherwise the
            // popup is shown anchored to the drop-down itself.
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                mInterCodeTv.showPopupAtSelf();
            }
        });
        mInterCodeTv.setOnItemClickListener(item -> {
            // Items that are not a DropDownCodeItem are ignored, which leaves both the label and
            // interCode unchanged.
            if (item instanceof DropDownCodeItem) {
                DropDownCodeItem dropDownCodeItem = (DropDownCodeItem) item;
                mInterCodeTv.setText(dropDownCodeItem.getCode());
                interCode = dropDownCodeItem.getIndex();
            }
        });
        mCountdownButton.setOnClickListener(v -> {
            // Both checks run before any request. An empty number shows the phone hint, and a
            // number rejected by PhoneValidator shows the invalid-number message.
            String mobileIct = mMobileIct.getText().toString();
            if (TextUtils.isEmpty(mobileIct)) {
                ToastUtils.showToast(getContext(), getString(R.string.epassport_login_phone_hint));
                return;
            }
            if (!PhoneValidator.isValidPhone(mobileIct)) {
                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.epassport_validate_phone_input_effective));
                return;
            }
            // interCode is sent as a decimal string; for example, 5 becomes "5".
            mVerifySmsPresenter.requestSmsCode(String.valueOf(interCode), mobileIct);
        });
        mCommitButton.setOnClickListener(v -> {
            // Checks run in order: phone empty, phone invalid, then code empty. Only the first
            // problem found is toasted, and the presenter is called only when all three pass.
            String verifyCodeIct = mVerifyCodeIct.getText().toString();
            String mobileIct = mMobileIct.getText().toString();
            if (TextUtils.isEmpty(mobileIct)) {
                ToastUtils.showToast(getContext(), getString(R.string.epassport_login_phone_hint));
                return;
            }
            if (!PhoneValidator.isValidPhone(mobileIct)) {
                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.epassport_validate_phone_input_effective));
                return;
            }
            if (TextUtils.isEmpty(verifyCodeIct)) {
                ToastUtils.showToast(getContext(), getString(R.string.epassport_dialog_captcha_is_null));
                return;
            }
            mVerifySmsPresenter.verifyCode(String.valueOf(interCode), mobileIct, verifyCodeIct);
        });
    }

    private void initView(View view) {
        mInterCodeTv = (EPassportDropDown) view.findViewById(R.id.inter_code_tv);
        mMobileIct = (InputClearText) view.findViewById(R.id.phone_number_ict);
        mVerifyCodeIct = (InputClearText) view.findViewById(R.id.sms_code_ict);
        mCountdownButton = (CountdownButton) view.findViewById(R.id.send_verify_code_btn);
        // When the countdown finishes, the button is enabled again so another code can be
        // requested.
        mCountdownButton.setCompletionListener(() -> mCountdownButton.setButtonEnabled());
        mCommitButton = (Button) view.findViewById(R.id.commit_btn);
        mCommitButton.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
    }

    @Override
    public void sendSmsCodeFail(Throwable throwable) {
        // Returns early when LifecycleUtils reports the host activity finished, so no error is
        // shown on a closing screen.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showErrorMsg(throwable);
    }

    @Override
    public void countDown() {
        // The field stays null until initView runs, so a call before the views exist does nothing.
        if (mCountdownButton != null) {
            mCountdownButton.stopCountdown();
        }
    }

    @Override
    public void onVerifySuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // With no callback set, a success changes nothing on screen, so setOnStepCallBack must be
        // called for the flow to advance.
        if (mOnStepCallBack != null) {
            mOnStepCallBack.onNext();
        }
    }

    @Override
    public void onVerifyFail(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showErrorMsg(throwable);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Returns null while the fragment is not attached, as getActivity does.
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
     * Must be set before a verification succeeds, otherwise onVerifySuccess has nothing to call.
     */
    public void setOnStepCallBack(StepCallback mOnStepCallBack) {
        this.mOnStepCallBack = mOnStepCallBack;
    }

}
