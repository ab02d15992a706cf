/*
 * Runs an SMS verification step: the user gives or sees a phone number with a country code, asks
 * for a code, types it in, and submits it. parseArguments fills the fields from the call package's
 * data map, and text watchers keep the send and verify buttons enabled or disabled as input
 * changes. Sending goes through info(), whose callback starts a countdown or hands off to an extra
 * verification that resends on success. Submitting goes through verify(), whose listener forwards
 * results to mFragmentSwitchListener. A country chooser reports back through setCountryCode, which
 * resets the tip view and the phone length rule.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.CallbackHost;
import com.meituan.android.yoda.callbacks.ResultCallback;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.CountryCodeReceiver;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.behavior.BehaviorHelper;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.CountDownHelper;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;
import com.meituan.android.yoda.widget.tool.DialogBuilder;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmsFragment extends BaseFragment implements CountryCodeReceiver {

    /**
     * Set to true by the first send and never reset in this class; showCannotGetCodeView shows
     * nothing until it is true.
     */
    private boolean hasSmsSent = false;
    private TextView mCountryCodeTextView;
    private BaseImageView mClearPhoneView;
    private BaseImageView mClearConfirmCodeView;
    private BaseTextView mCannotGetCodeView;
    private BaseEditText mPhoneEditText;
    /**
     * Package-private, unlike the other views.
     */
    BaseEditText mConfirmCodeEditText;
    private BaseButton mSendConfirmBtn;

    private String mCannotGetCodeStr;        // 收不到短信时展示该文案
    private AlertDialog mAlertDialog;
    private BaseTextView mChooseCountryCodeTextView;
    private BaseButton mVerifyBtn;
    /**
     * Null when no countdown exists; resetCountDown and recycle set it back to null, and the phone
     * watcher treats null as "not running".
     */
    private CountDownHelper mCountDownTimer;
    /**
     * Non-empty means the number came from the server's data map; the phone watcher,
     * invalidateVerifyBtn and info() all change behaviour on this.
     */
    private String mServerPhoneStr;

    /**
     * One listener is shared by every clickable view, and handleViewClick tells them apart by view
     * id.
     */
    private android.view.View.OnClickListener mOnClickListener = this::handleViewClick;

    static {
        PaladinResources.register("707945ea025291825f2fd39ea352897a");
    }

    /**
     * The listener and watcher are set directly on the instance, so only the request code goes
     * into the arguments Bundle.
     */
    public static Fragment instance(String requestCode, FragmentSwitchListener fragmentSwitchListener,
            StatusWatcher<Integer> parent) {
        SmsFragment fragment = new SmsFragment();
        Bundle args = new Bundle();
        fragment.mFragmentSwitchListener = fragmentSwitchListener;
        fragment.mStatusWatcher = parent;
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int getType() {
        return 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android does not allow a fragment nested in another fragment to be retained, so
        // retention is requested only for a top-level fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.yoda_fragment_sms_voice), container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before parseArguments, because it writes into them.
        initOnViewCreated(view);
        parseArguments();
        // clearInputFocus is handed over as a callback, so both input fields lose focus when that
        // view is used.
        processChooseOtherTypeView(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8", this::clearInputFocus);
    }

    @Override
    String getCid() {
        return "c_iw8mjqjd";
    }

    /**
     * Null checks let this run before the views have been found.
     */
    final void clearInputFocus() {
        if (mPhoneEditText != null) {
            mPhoneEditText.clearFocus();
        }
        if (mConfirmCodeEditText != null) {
            mConfirmCodeEditText.clearFocus();
        }
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    public void setBackground(int oldBackground) {

    }

    /**
     * 控件初始化   控件依赖对象:{@link com.meituan.android.yoda.fragment.SmsFragment}
     */
    private void initOnViewCreated(View view) {

        /* 选择国家码的布局初始化*/
        view.findViewById(R.id.yoda_sms_voice_choose_country_code_parent).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yoda_sms_voice_cuttingLine).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yoda_sms_voice_right_arrow_view).setBackground(new ArrowDrawable().asRightArrow().setStrokeWidth(1.5f).setColor(UiConfigManager.getConfig().getArrowColor()));
        mChooseCountryCodeTextView =
                (BaseTextView) view.findViewById(R.id.yoda_sms_voice_choose_country_code);
        mChooseCountryCodeTextView.setOnClickListener(mOnClickListener);
        mCountryCodeTextView = (TextView) view.findViewById(R.id.yoda_sms_voice_country_code);


        mClearPhoneView = (BaseImageView) view.findViewById(R.id.yoda_sms_voice_clear_phone);
        mPhoneEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_phone);
        viewBindData(mPhoneEditText, "b_41qfrkzg");

        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With a server-supplied number the send button's state is set in parseArguments,
                // so only a user-typed number drives it here.
                if (TextUtils.isEmpty(mServerPhoneStr)) {
                    if (mPhoneEditText.getText().length() > 0) {
                        // The clear button appears with the first typed character and is hidden
                        // again when the field becomes empty.
                        if (mClearPhoneView.getVisibility() == View.GONE) {
                            mClearPhoneView.setVisibility(View.VISIBLE);
                        }
                        //判断是否可以开启60s 倒计时
                        String mobileInterCode =
                                mCountryCodeTextView.getText().subSequence(1, mCountryCodeTextView.getText().length()).toString();
                        // The country code is the label with its first character dropped, so "+86"
                        // is checked as "86".
                        String mobileNum = mPhoneEditText.getText().toString();
                        boolean isMobilePhoneValid = DisplayUtils.isValidMobile(mobileInterCode, mobileNum);
                        if (isMobilePhoneValid) {
                            // A valid number enables sending only when no countdown is running, so
                            // typing during the countdown cannot re-enable the button early.
                            if (mCountDownTimer == null || !mCountDownTimer.isRunning()) {
                                invalidateSendConfirmCodeBtn(true);
                            }
                        } else {
                            if (mSendConfirmBtn.isEnabled()) {
                                invalidateSendConfirmCodeBtn(false);
                            }
                        }
                    } else {
                        mClearPhoneView.setVisibility(View.GONE);
                        if (mSendConfirmBtn.isEnabled()) {
                            invalidateSendConfirmCodeBtn(false);
                        }
                    }
                }
                // Runs for server and typed numbers alike, because the verify button also depends
                // on the phone field.
                invalidateVerifyBtn();
            }
        });

        mSendConfirmBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_send_code);
        mSendConfirmBtn.setText(R.string.yoda_sms_get_confirm_code);
        viewBindData(mSendConfirmBtn, "b_6c42l7x0");

        mConfirmCodeEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_code);
        viewBindData(mConfirmCodeEditText, "b_hxmpuuck");
        mConfirmCodeEditText.setCursorVisible(true);

        mConfirmCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button for the code is shown exactly while the field has text.
                if (!TextUtils.isEmpty(s.toString())) {
                    mClearConfirmCodeView.setVisibility(View.VISIBLE);
                } else {
                    mClearConfirmCodeView.setVisibility(View.GONE);
                }
                invalidateVerifyBtn();
            }
        });
        mClearConfirmCodeView = (BaseImageView) view.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_verify);
        viewBindData(mVerifyBtn, "b_2zo66yoa");
        mCannotGetCodeView = (BaseTextView) view.findViewById(R.id.yoda_sms_voice_cannot_get_code_tip_textView);
        mClearPhoneView.setOnClickListener(mOnClickListener);
        mSendConfirmBtn.setOnClickListener(mOnClickListener);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        mClearConfirmCodeView.setOnClickListener(mOnClickListener);
        mCannotGetCodeView.setOnClickListener(mOnClickListener);
    }


    /**
     * 控件数据初始化
     */
    private void parseArguments() {
        // The request code is read before the null check, so it is set even when there is no call
        // package.
        mRequestCode = getArguments().getString("request_code");
        // Without a call package the fields keep their layout defaults and no data is applied.
        if (mCallPackage == null) {
            return;
        }
        Map<String, Object> data = mCallPackage.yodaResult.data;
        Object mobileObject = data.get("mobile");
        if (mobileObject != null) {
            mServerPhoneStr = mobileObject.toString();
        }
        Object autoSendObject = data.get("autoSend");
        boolean autoSend = false;
        if (autoSendObject != null) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so "1" or "yes"
            // leave autoSend false.
            autoSend = Boolean.parseBoolean(autoSendObject.toString().trim());
        }
        Object interCodeObject = data.get("mobileInterCode");
        if (interCodeObject != null) {
            // The label is stored with a leading "+", and getCountryCode and the phone watcher
            // later strip it.
            mCountryCodeTextView.setText("+" + interCodeObject.toString());
        }
        Object choosenCountryObject = data.get("country");
        if (choosenCountryObject != null) {
            mChooseCountryCodeTextView.setText(choosenCountryObject.toString());
        }
        Object cannotGetCodeTipTextObject = data.get("switchText");
        if (cannotGetCodeTipTextObject != null) {
            mCannotGetCodeStr = cannotGetCodeTipTextObject.toString();
        }
        if (!TextUtils.isEmpty(mServerPhoneStr)) {
            //1.展示手机号字符串
            mPhoneEditText.setText(mServerPhoneStr);
            invalidateSendConfirmCodeBtn(true);
            // The country cannot be changed for a server number.
            mChooseCountryCodeTextView.setEnabled(false);
            // The tip is dropped for a server number with a non-86 code, so showCannotGetCodeView
            // finds no text. If no code is given, the tip stays.
            if (interCodeObject != null && !"86".equals(interCodeObject.toString())) {
                mCannotGetCodeStr = null;
            }
        } else {
            //2.采用空的手机号字符串处理
            if (interCodeObject != null) {
                // The length rule applies only to a typed number, and only when the data gives a
                // code.
                setPhoneEditTextRule(interCodeObject.toString());
            }
            invalidateVerifyBtn();
            invalidateSendConfirmCodeBtn(false);
            mPhoneEditText.setEnabled(true);
            // Focus and the keyboard are requested 300 ms later, after the view is laid out.
            mPhoneEditText.postDelayed(this::focusPhoneAndShowKeyboard, 300L);
        }
        if (autoSend) {
            // With autoSend the code is requested at once, and hasSmsSent is already true when the
            // tip check runs.
            info();
            showCannotGetCodeView();
        } else if (!TextUtils.isEmpty(mServerPhoneStr)) {
            // Repeats the enable from the server-number branch when there is no automatic send.
            invalidateSendConfirmCodeBtn(true);
        }
    }


    final void focusPhoneAndShowKeyboard() {
        mPhoneEditText.requestFocus();
        ActivityStateUtil.showSoftInput(mPhoneEditText);
    }

    final void handleViewClick(View v) {
        int resId = v.getId();
        if (resId == R.id.yoda_sms_voice_clear_phone) {  //清除手机号
            // Clearing fires the phone watcher, which hides the clear button and disables sending.
            mPhoneEditText.setText("");
        } else if (resId == R.id.yoda_sms_voice_btn_send_code) {  //点击发送短信验证码
            info();
            showCannotGetCodeView();
        } else if (resId == R.id.yoda_sms_voice_clear_confirm_code) {
            mConfirmCodeEditText.setText("");
        } else if (resId == R.id.yoda_sms_voice_btn_verify) {//提交手机验证码
            // The keyboard is hidden before the request, while the code field still has focus.
            ActivityStateUtil.hideSoftInput(mVerifyBtn);
            verify();
        } else if (resId == R.id.yoda_sms_voice_choose_country_code) {
            if (mFragmentSwitchListener != null) {
                // Registers with the host activity before switching, so the chosen country can
                // come back through setCountryCode.
                addSelfAsMessenger();
                Bundle bundle = new Bundle();
                bundle.putString("wenview_url", "http://verify.example/sms/regionalChoice.html");
                mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, bundle);
            }
        } else if (resId == R.id.yoda_sms_voice_cannot_get_code_tip_textView) {
            showDialogWhenCannotGetCode();
        }
    }


    /**
     * 发送短信
     */
    private void info() {
        // The flag is set first, so showCannotGetCodeView can pass its first check right after
        // this call.
        hasSmsSent = true;
        busy();
        // Sending stays disabled until the callback re-enables it or starts the countdown.
        invalidateSendConfirmCodeBtn(false);
        HashMap<String, String> params = new HashMap<>();
        // The typed number is sent only when the server gave none; for a server number the
        // "mobile" value is an empty string.
        params.put("mobile", TextUtils.isEmpty(mServerPhoneStr) ? mPhoneEditText.getText().toString() : "");
        // The code is sent without "+", for example "86".
        params.put("mobileInterCode", getCountryCode());
        info(params, new SendCodeCallback());
    }

    /** The answer to sending the code: the countdown starts and the code field takes the keyboard. */
    final class SendCodeCallback implements RequestCallback<YodaResult> {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult response) {
                idle();
                // Even on success, a finishing activity gets the default error message and no
                // countdown.
                if (isActivityFinishing()) {
                    DisplayUtils.showMessage(getActivity(), DisplayUtils.defaultError().message);
                } else {
                    DisplayUtils.showToast(getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
                    startCountDown();
                    mConfirmCodeEditText.requestFocus();
                    // The keyboard for the code field is shown 200 ms after focus is requested.
                    postDelayed(this::showKeyboardForConfirmCode, 200L);
                }
            }

            final void showKeyboardForConfirmCode() {
                ActivityStateUtil.showSoftInput(mConfirmCodeEditText);
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // processError returning true means the error was already dealt with, so nothing
                // else runs.
                if (processError(requestCode, error, true)) {
                    return;
                }
                if (isActivityFinishing()) {
                    return;
                }
                // A request code in the error starts a further verification round with that code;
                // otherwise the user may simply try sending again.
                if (!TextUtils.isEmpty(error.requestCode)) {
                    startExtraConfirm(error.requestCode);
                } else {
                    invalidateSendConfirmCodeBtn(true);
                }
            }
    }

    /**
     * 额外验证
     */
    final void startExtraConfirm(String requestCode) {
        if (isActivityFinishing()) {
            return;
        }
        // Each of the three outcomes calls idle() and removes its request code from
        // CallerRegistry, even when the activity is finishing.
        ResultCallback extraCallback = new ResultCallback(getActivity(), new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String response) {
                idle();
                if (!isActivityFinishing()) {
                    // Success of the extra verification resends the SMS with the same inputs.
                    info();  // auto resend
                }
                CallerRegistry.remove(requestCode);
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                if (!isActivityFinishing()) {
                    invalidateSendConfirmCodeBtn(true);
                }
                CallerRegistry.remove(requestCode);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // On an unhandled error the user may press send again.
                if (!processError(requestCode, error, true) && !isActivityFinishing()) {
                    invalidateSendConfirmCodeBtn(true);
                }
                CallerRegistry.remove(requestCode);
            }
        });
        // Nothing happens until this call starts the extra verification for the given code.
        extraCallback.verifyByType(requestCode);
    }


    /**
     * 准备获取短信验证码失败时  展示
     */
    private void showCannotGetCodeView() {
        // All four must hold: a send happened, tip text exists, the tip is not already shown, and
        // the code label is "+86".
        if (hasSmsSent
                && !TextUtils.isEmpty(mCannotGetCodeStr)
                && mCannotGetCodeView.getVisibility() != View.VISIBLE
                && "+86".equals(mCountryCodeTextView.getText())
                ) {
            // The text and colour are applied only the first time; later calls just make the view
            // visible again.
            if (mCannotGetCodeView.getText().length() == 0) {
                mCannotGetCodeView.setText(mCannotGetCodeStr);
                if (!UiConfigManager.getConfig().useDefaultTextColor()) {
                    mCannotGetCodeView.setTextColor(UiConfigManager.getConfig().getTipTextColor());
                }
            }
            mCannotGetCodeView.setVisibility(View.VISIBLE);
        }
    }

    private void hideCannotGetCodeView() {
        // The view is hidden only when tip text exists and it is currently shown.
        if (!TextUtils.isEmpty(mCannotGetCodeStr)
                && mCannotGetCodeView.getVisibility() == View.VISIBLE
                ) {
            mCannotGetCodeView.setVisibility(View.GONE);
        }
    }

    private void verify() {
        busy();
        // The button is disabled while the request runs; each listener path below re-enables it
        // except onYodaResponse.
        invalidVerifyButtonStatus(mVerifyBtn, false);
        HashMap<String, String> params = new HashMap<>();
        params.put("smscode", mConfirmCodeEditText.getText().toString());
        params.put("mobileInterCode", getCountryCode());
        verify(params, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode, int position, Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, position, args);
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onYodaResponse(String requestCode, String response) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, response);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int position, Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, position, args);
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            // An unhandled error also clears the typed code. That fires the code watcher, which
            // hides the clear button and disables verify again.
            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                if (!processError(requestCode, error, true)) {
                    invalidVerifyButtonStatus(mVerifyBtn, true);
                    mConfirmCodeEditText.setText("");
                }
            }
        });
    }


    final void startCountDown() {   //开始倒计时
        // Sending is disabled for the whole countdown; resetCountDown enables it again.
        invalidateSendConfirmCodeBtn(false);
        // An earlier timer is cancelled so that two countdowns never write to the button at once.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // 60000 ms in steps of 1000 ms, which matches the 60-second countdown; each step's text
        // goes to setSendButtonText, and resetCountDown is passed as the second callback.
        mCountDownTimer = CountDownHelper.create(60000L, 1000L,
                this::setSendButtonText,
                this::resetCountDown);
        mCountDownTimer.start();
    }

    final void setSendButtonText(String text) {
        mSendConfirmBtn.setText(text);
    }

    final void resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // The original label is restored only while the activity is alive, but the button is
        // enabled and the timer is cleared either way.
        if (!isActivityFinishing()) {
            mSendConfirmBtn.setText(DisplayUtils.getString(R.string.yoda_sms_get_confirm_code));
        }
        invalidateSendConfirmCodeBtn(true);
        mCountDownTimer = null;
    }

    private void showDialogWhenCannotGetCode() {
        // Show a dialog
        if (mAlertDialog == null) {
            mAlertDialog = DialogBuilder.with(getActivity())
                    .setItems(new String[]{
                            DisplayUtils.getString(R.string.yoda_sms_phone_num_is_in_use),
                            getResources().getString(R.string.yoda_sms_phone_num_is_deprecated)
                    }, this::onCannotGetCodeDialogClick)
                    .setTitle(DisplayUtils.getString(R.string.yoda_sms_cant_receive_code))
                    .setNegativeButton(getResources().getString(R.string.yoda_sms_dialog_negative_button), this::dismissDialog).create();
        }
        mAlertDialog.show();
        BehaviorHelper.watch(mAlertDialog);
    }

    final void onCannotGetCodeDialogClick(DialogInterface dialog, int which) {
        // 0 is the first item, which goes to the voice option, and 1 is the second, which goes to
        // the help page; other values are ignored.
        switch (which) {
            case 0:
                mAlertDialog.dismiss();
                jump2VoiceConfirm();
                break;
            case 1:
                mAlertDialog.dismiss();
                jump2OtherChoice();
                break;
            default:
                break;
        }
    }

    final void dismissDialog(View v) {
        mAlertDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Dismissed and dropped with the view, so the dialog does not outlive the view it was
        // shown over.
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        super.onDestroyView();
    }

    private void jump2VoiceConfirm() {
        if (mFragmentSwitchListener != null) {
            ArrayList<Integer> types = new ArrayList<>(1);
            types.add(Integer.valueOf(40));
            // Looks up a single-element list holding 40 in the type groups. If it is not found, the
            // click does nothing.
            int result = mCallPackage.typeChecker.indexOfGroup(types);
            if (result < 0) {
                return;
            }
            // The index from the group lookup is passed as the position, with no extra arguments.
            mFragmentSwitchListener.onListSwitch(mRequestCode, result, null);
        }
    }

    /**
     * Opens the help page through the same switch target that the country chooser uses.
     */
    private void jump2OtherChoice() {
        if (mFragmentSwitchListener != null) {
            Bundle args = new Bundle();
            args.putString("wenview_url", "http://verify.example/sms/smsHelp.html");
            mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, args);
        }
    }

    /**
     * Sets the enabled state and a matching text colour together, so the two always agree.
     */
    final void invalidateSendConfirmCodeBtn(boolean valid) {
        if (valid) {
            mSendConfirmBtn.setEnabled(true);
            mSendConfirmBtn.setTextColor(Color.parseColor("#666666"));
        } else {
            mSendConfirmBtn.setEnabled(false);
            mSendConfirmBtn.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    private void invalidateVerifyBtn() {
        // Verify is enabled only when the code field has text and either the number came from the
        // server or the typed number is valid for the code. For example, "+86" with "123" typed
        // keeps it disabled.
        if ((TextUtils.isEmpty(mServerPhoneStr) && !DisplayUtils.isValidMobile(
                mCountryCodeTextView.getText().subSequence(1, mCountryCodeTextView.getText().length()).toString(),
                mPhoneEditText.getText().toString()))
                || TextUtils.isEmpty(mConfirmCodeEditText.getText())) {
            invalidVerifyButtonStatus(mVerifyBtn, false);
        } else {
            invalidVerifyButtonStatus(mVerifyBtn, true);
        }
    }

    private void addSelfAsMessenger() {
        if (getActivity() instanceof CallbackHost) {
            ((CallbackHost) getActivity()).addMessenger(this);
        }
    }

    private void removeSelfAsMessenger() {
        if (getActivity() instanceof CallbackHost) {
            ((CallbackHost) getActivity()).removeMessenger(this);
        }
    }

    /**
     * The code is stripped of one leading "+", so "+852" gives "852"; a label without "+" is
     * returned as is.
     */
    private String getCountryCode() {
        String ret = mCountryCodeTextView.getText().toString();
        if (ret.startsWith("+")) {
            ret = ret.substring(1);
        }
        return ret;
    }

    /**
     * chooseCountryFragment 返回数据：
     * 选择国际区号的 WebView 在回传国际编码的时候会同时回传国家
     */
    @Override
    public void setCountryCode(JSONObject countryInfo) {
        // A null object is ignored.
        if (countryInfo != null) {
            try {
                // Both keys are read before any view changes. If either key is missing, getString
                // throws, the exception is only printed, and both labels stay as they were.
                String countryName = countryInfo.getString("name");
                String countryCode = countryInfo.getString("code");
                mChooseCountryCodeTextView.setText(countryName);
                mCountryCodeTextView.setText(countryCode);

                // The tip is reshown or hidden only for an editable phone field, and the check
                // expects a code with "+", such as "+86".
                if (mPhoneEditText.isEnabled()) {
                    if ("+86".equals(countryCode)) {
                        showCannotGetCodeView();
                    } else {
                        hideCannotGetCodeView();
                    }
                }
                setPhoneEditTextRule(countryCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * chooseCountryFragment 返回数据：   原生
     *
     * @param countryInfo 长度为2， 第0位为国家名，第1位为国家代码
     */
    public void setCountryCode(String[] countryInfo) {
        // Does the same work as the JSON version but without a null or length check; index 1 is
        // the code.
        mChooseCountryCodeTextView.setText(countryInfo[0]);
        mCountryCodeTextView.setText(countryInfo[1]);
        if (mPhoneEditText.isEnabled()) {
            if ("+86".equals(countryInfo[1])) {
                showCannotGetCodeView();
            } else {
                hideCannotGetCodeView();
            }
        }
        setPhoneEditTextRule(countryInfo[1]);
    }

    /**
     * 国家码为 86 时手机号最长 11 位，其余不限制
     */
    private void setPhoneEditTextRule(String rule) {
        // A null code leaves the current filters in place.
        if (rule == null) {
            return;
        }
        if (rule.startsWith("+")) {
            rule = rule.substring(1);
        }
        // Example: "+86" becomes "86" and gives an 11-digit limit; "+1" gives Integer.MAX_VALUE,
        // which means no practical limit.
        int maxLength = "86".equals(rule) ? 11 : Integer.MAX_VALUE;
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        // Replaces every existing filter on the phone field with this one length filter.
        mPhoneEditText.setFilters(filters);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            // A server-supplied number is kept, so only a user-editable phone field is cleared;
            // the code field is always cleared.
            if (mPhoneEditText.isEnabled()) {
                mPhoneEditText.setText("");
            }
            mConfirmCodeEditText.setText("");
        }
    }

    @Override
    void recycle() {
        // The timer is cancelled and dropped only while running. A finished timer was already
        // cleared by resetCountDown.
        if (mCountDownTimer != null && mCountDownTimer.isRunning()) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Matches the registration made before opening the country chooser.
        removeSelfAsMessenger();
        // Null checks cover a call made before the views were found. Only the send and verify
        // buttons lose their listeners here.
        if (mSendConfirmBtn != null) {
            mSendConfirmBtn.setOnClickListener(null);
        }
        if (mVerifyBtn != null) {
            mVerifyBtn.setOnClickListener(null);
        }
    }

}
