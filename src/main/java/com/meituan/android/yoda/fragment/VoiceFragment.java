/*
 * Drives a voice-code verification screen: the user types a mobile number or is given one, asks
 * for a spoken code, then submits that code. View binding and argument parsing run in a task
 * posted from onViewCreated. Text watchers on the phone and code fields keep the send and verify
 * buttons enabled only while the inputs allow them. Sending goes through a confirmation dialog and
 * then info() with a VoiceSendCodeCallback, which on success starts a 60-second countdown that
 * holds the send button disabled. Verification posts the typed code and passes each outcome on to
 * mFragmentSwitchListener.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.callbacks.ResultCallback;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.CountDownHelper;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

import java.util.HashMap;

public class VoiceFragment extends BaseFragment {

    private BaseEditText mPhoneEditText;
    /**
     * Package-private so that VoiceSendCodeCallback can focus this field and show the keyboard for
     * it after a code is sent.
     */
    BaseEditText mConfirmCodeEditText;

    private BaseButton mVerifyBtn;
    private BaseButton mSendConfirmBtn;

    private BaseImageView mClearConfirmCodeView;
    private BaseImageView mClearPhoneView;
    private View mTipAfterCodeSendView;
    private AlertDialog mConfirmSendDialog;

    /**
     * Non-null from startCountDown until resetCountDown or recycle clears it; the phone watcher
     * re-enables the send button only while this is null or not running.
     */
    private CountDownHelper mCountDownTimer;

    /**
     * Mobile number taken from the server result. When it is non-empty the field is prefilled, the
     * phone watcher skips its send-button logic and sendVoiceCode leaves out the "mobile"
     * parameter.
     */
    private String mServerPhoneStr;

    private View.OnClickListener mOnClickListener = this::onButtonClick;

    static {
        com.meituan.android.paladin.b.a("08f49fe425dbcf2295bf12cfea158dcf");
    }

    /**
     * The request code travels in the arguments bundle and parseArguments reads it back; the two
     * listeners are assigned straight to inherited fields.
     */
    public static Fragment instance(String requestCode, FragmentSwitchListener fragmentSwitchListener,
                                    StatusWatcher<Integer> statusWatcher) {
        VoiceFragment fragment = new VoiceFragment();
        Bundle bundle = new Bundle();

        fragment.mFragmentSwitchListener = fragmentSwitchListener;
        fragment.mStatusWatcher = statusWatcher;
        bundle.putString("request_code", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android refuses to retain fragments nested in another fragment, so the instance is
        // retained only when it is attached directly to an activity.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.yoda_fragment_sms_voice), container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs on a later message-loop pass, so the bound view fields are still null until
        // then; clearInputFocus checks for null for this reason.
        post(() -> setupViewsOnCreated(view));
        processChooseOtherTypeView(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8",
                this::clearInputFocus);
    }

    final void setupViewsOnCreated(View view) {
        initOnViewCreated(view);
        parseArguments();
    }

    final void clearInputFocus() {
        if (null != mPhoneEditText) {
            mPhoneEditText.clearFocus();
        }
        if (null != mConfirmCodeEditText) {
            mConfirmCodeEditText.clearFocus();
        }
    }

    private void initOnViewCreated(View view) {
        mTipAfterCodeSendView = view.findViewById(R.id.yoda_sms_voice_tip_after_send);
        mClearPhoneView = (BaseImageView) view.findViewById(R.id.yoda_sms_voice_clear_phone);
        viewBindData(mClearPhoneView, "");

        mPhoneEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_phone);
        // Caps the typed phone number at 11 characters.
        mPhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        viewBindData(mPhoneEditText, "b_20j2aot6");
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a server-supplied number the send button was already enabled by
                // parseArguments, so this watcher only refreshes the verify button.
                if (TextUtils.isEmpty(mServerPhoneStr)) {
                    if (mPhoneEditText.getText().length() > 0) {
                        if (mClearPhoneView.getVisibility() == View.GONE) {
                            mClearPhoneView.setVisibility(View.VISIBLE);
                        }

                        if (DisplayUtils.isValidMobile("86", mPhoneEditText
                                .getText().toString())) {
                            // A valid number enables sending only when no countdown is running, so
                            // edits made during the 60-second wait cannot re-enable the button
                            // early.
                            if (null == mCountDownTimer || !mCountDownTimer.isRunning()) {
                                invalidateSendConfirmCodeBtn(true);
                            }
                        } else if (mSendConfirmBtn.isEnabled()) {
                            invalidateSendConfirmCodeBtn(false);
                        }
                    } else {
                        mClearPhoneView.setVisibility(View.GONE);
                        if (mSendConfirmBtn.isEnabled()) {
                            invalidateSendConfirmCodeBtn(false);
                        }
                    }
                }
                // Runs after every edit, including the prefill and the clears done by setText.
                invalidateVerifyBtn();
            }
        });

        mSendConfirmBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_send_code);
        mSendConfirmBtn.setText(DisplayUtils.getString(R.string.yoda_voice_query_code));
        viewBindData(mSendConfirmBtn, "b_06ucgp03");
        mConfirmCodeEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_code);
        viewBindData(mConfirmCodeEditText, "b_7o8pvkaz");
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
                // The clear icon is visible only while the code field holds text.
                if (!TextUtils.isEmpty(s.toString())) {
                    mClearConfirmCodeView.setVisibility(View.VISIBLE);
                } else {
                    mClearConfirmCodeView.setVisibility(View.GONE);
                }
                invalidateVerifyBtn();
            }
        });

        mClearConfirmCodeView = (BaseImageView) view.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        viewBindData(mClearConfirmCodeView, "");
        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_verify);
        viewBindData(mVerifyBtn, "b_2zo66yoa");

        // All four clickable views share one listener, and onButtonClick tells them apart by view
        // id.
        mClearPhoneView.setOnClickListener(mOnClickListener);
        mSendConfirmBtn.setOnClickListener(mOnClickListener);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        mClearConfirmCodeView.setOnClickListener(mOnClickListener);
    }

    private void parseArguments() {
        mRequestCode = getArguments().getString("request_code");
        // With no result data the method returns before the phone field or buttons are touched, so
        // they keep their layout state.
        if (null == mCallPackage || null == mCallPackage.yodaResult) {
            return;
        }

        Object mobile = mCallPackage.yodaResult.data.get("mobile");
        if (mobile != null) {
            mServerPhoneStr = mobile.toString();
        }
        if (!TextUtils.isEmpty(mServerPhoneStr)) {
            mPhoneEditText.setText(mServerPhoneStr);
            // A known number can be sent to at once. The field is not enabled here, so
            // onVisibleChanged will not clear it unless the layout made it editable.
            invalidateSendConfirmCodeBtn(true);
        } else {
            invalidateVerifyBtn();
            invalidateSendConfirmCodeBtn(false);
            mPhoneEditText.setEnabled(true);
            // The 300 ms delay gives the view time to settle before it takes focus and shows the
            // soft keyboard.
            mPhoneEditText.postDelayed(this::focusPhoneInput, 300L);
        }
    }

    final void focusPhoneInput() {
        mPhoneEditText.requestFocus();
        ActivityStateUtil.showSoftInput(mPhoneEditText);
    }

    final void onButtonClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.yoda_sms_voice_clear_phone) {
            mPhoneEditText.setText("");
        } else if (viewId == R.id.yoda_sms_voice_btn_send_code) {
            // Sending is not immediate: the dialog's "convenient" button calls sendVoiceCode.
            showConfirmDialog();
        } else if (viewId == R.id.yoda_sms_voice_clear_confirm_code) {
            mConfirmCodeEditText.setText("");
        } else if (viewId == R.id.yoda_sms_voice_btn_verify) {
            ActivityStateUtil.hideSoftInput(mVerifyBtn);
            verify();
        }
    }

    /**
     * Called by VoiceSendCodeCallback after a successful send. Any earlier timer is cancelled
     * first so that two timers never write the button label. Each one-second tick sets the label
     * through setSendButtonText, and the end of the countdown runs resetCountDown.
     */
    final void startCountDown() {
        invalidateSendConfirmCodeBtn(false);

        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }

        // 60 s countdown, ticking every second
        mCountDownTimer = CountDownHelper
                .create(60000L,
                        1000L, this::setSendButtonText,
                        this::resetCountDown);
        mCountDownTimer.start();
    }

    final void setSendButtonText(String text) {
        mSendConfirmBtn.setText(text);
    }

    /**
     * Marks the fragment busy and disables sending until the callback either starts the countdown
     * or re-enables the button. A server-known number is not sent back; only a typed one goes in
     * "mobile".
     */
    private void sendVoiceCode() {
        if (isActivityFinishing()) {
            return;
        }
        busy();
        invalidateSendConfirmCodeBtn(false);
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(mServerPhoneStr)) {
            params.put("mobile", mPhoneEditText.getText().toString());
        }
        info(params, new VoiceSendCodeCallback(this));
    }

    /**
     * Runs an extra verification for the request code taken from a send error. On success it
     * retries sendVoiceCode, on cancel it re-enables sending, and on an error it lets processError
     * handle it first. Every path removes the request code from CallerRegistry.
     */
    final void startExtraConfirm(String requestCode) {
        if (isActivityFinishing()) {
            return;
        }
        new ResultCallback(getActivity(), new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String response) {
                idle();
                if (!isActivityFinishing()) {
                    sendVoiceCode();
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
                // In this branch idle runs only while the activity is still alive; the success and
                // cancel branches call it unconditionally.
                if (!isActivityFinishing()) {
                    idle();
                    if (!processError(requestCode, error, true)) {
                        invalidateSendConfirmCodeBtn(true);
                    }
                }
                CallerRegistry.remove(requestCode);
            }
        }).verifyByType(requestCode);
    }

    /**
     * The verify button stays disabled while the request is in flight. The list-switch,
     * fragment-switch, cancel and unhandled-error outcomes re-enable it, but a final yoda response
     * leaves it disabled.
     */
    private void verify() {
        if (isActivityFinishing()) {
            return;
        }
        busy();
        invalidVerifyButtonStatus(mVerifyBtn, false);
        HashMap<String, String> params = new HashMap<>();
        params.put("voicecode", mConfirmCodeEditText.getText().toString());
        verify(params, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode, int type, Bundle data) {
                idle();
                if (null != mFragmentSwitchListener) {
                    mFragmentSwitchListener.onListSwitch(requestCode, type, data);
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onYodaResponse(String requestCode, String response) {
                idle();
                if (null != mFragmentSwitchListener) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, response);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle data) {
                idle();
                if (null != mFragmentSwitchListener) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, type, data);
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // Trace: the button is enabled, then setText("") fires the code watcher, which
                // finds the field empty and disables it again. The user therefore has to type a
                // new code before retrying.
                if (!processError(requestCode, error, true)) {
                    invalidVerifyButtonStatus(mVerifyBtn, true);
                    mConfirmCodeEditText.setText("");
                }
            }
        });
    }

    /**
     * Finish action of the countdown, also usable on its own. It restores the original label,
     * enables sending and nulls the timer so that the phone watcher's running check passes again.
     */
    final void resetCountDown() {
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        if (!isActivityFinishing()) {
            mSendConfirmBtn.setText(DisplayUtils.getString(R.string.yoda_voice_query_code));
        }
        invalidateSendConfirmCodeBtn(true);
        mCountDownTimer = null;
    }

    /**
     * The text colour follows the enabled state: darker grey when enabled, light grey when
     * disabled.
     */
    final void invalidateSendConfirmCodeBtn(boolean enabled) {
        if (enabled) {
            mSendConfirmBtn.setEnabled(true);
            mSendConfirmBtn.setTextColor(Color.parseColor("#666666"));
        } else {
            mSendConfirmBtn.setEnabled(false);
            mSendConfirmBtn.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    /**
     * Enables verify only when a phone number exists (server-supplied or a valid typed one) and
     * the code field is non-empty. For example, a typed "123" fails the mobile check, so verify
     * stays disabled whatever code is entered.
     */
    private void invalidateVerifyBtn() {
        if (!(!TextUtils.isEmpty(mServerPhoneStr) || DisplayUtils
                .isValidMobile("86", mPhoneEditText.getText().toString()))) {
            invalidVerifyButtonStatus(mVerifyBtn, false);
            return;
        }

        if (TextUtils.isEmpty(mConfirmCodeEditText.getText())) {
            invalidVerifyButtonStatus(mVerifyBtn, false);
        } else {
            invalidVerifyButtonStatus(mVerifyBtn, true);
        }
    }

    /**
     * The dialog is built once and reused on later clicks; onDestroyView drops it so that the next
     * view builds a fresh one against the current activity.
     */
    private void showConfirmDialog() {
        if (isActivityFinishing()) {
            return;
        }
        if (null == mConfirmSendDialog) {
            FragmentActivity context = getActivity();
            int padding = (int) DisplayUtils.dpToPx(20);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView text1 = new TextView(context);
            text1.setText(DisplayUtils.getString(R.string.yoda_voice_user_tips1));
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            text1.setTextColor(Color.BLACK);
            text1.setPadding(padding, padding, padding, padding);
            linearLayout.addView(text1);

            LinearLayout.LayoutParams lps;

            // Half the outer padding is used vertically on the buttons, so 20 dp outer gives 10 dp
            // top and bottom.
            int vPadding = padding >> 1;
            LinearLayout llButtons = new LinearLayout(context);
            llButtons.setOrientation(LinearLayout.HORIZONTAL);

            TextView button1 = (TextView) LayoutInflater.from(context).inflate(
                    com.meituan.android.paladin.b.a(R.layout.yoda_button_effective_other_confirm), null);
            button1.setTextColor(UiConfigManager.getConfig().getThemeColor());
            button1.setPadding(padding, vPadding, padding, vPadding);
            button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button1.setText(DisplayUtils.getString(R.string.yoda_voice_user_tips3_inconvenient));
            button1.setOnClickListener(this::dismissConfirmDialog);
            llButtons.addView(button1);

            TextView button2 = (TextView) LayoutInflater.from(context).inflate(
                    com.meituan.android.paladin.b.a(R.layout.yoda_button_effective_other_confirm), null);
            button2.setTextColor(UiConfigManager.getConfig().getThemeColor());
            button2.setPadding(padding, vPadding, padding, vPadding);
            button2.setText(DisplayUtils.getString(R.string.yoda_voice_user_tips2_convenient));
            button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button2.setOnClickListener(this::dismissConfirmDialogAndSend);
            llButtons.addView(button2);

            lps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lps.gravity = Gravity.RIGHT;
            lps.bottomMargin = vPadding;
            linearLayout.addView(llButtons, lps);

            mConfirmSendDialog =
                    new AlertDialog.Builder(context).setView(linearLayout).create();
            // Touches outside the dialog do not close it, so the user has to pick one of the two
            // buttons.
            mConfirmSendDialog.setCanceledOnTouchOutside(false);
        }

        mConfirmSendDialog.show();
    }

    /**
     * Closes the dialog without sending, so the send button stays enabled.
     */
    final void dismissConfirmDialog(View view) {
        mConfirmSendDialog.dismiss();
    }

    final void dismissConfirmDialogAndSend(View view) {
        mConfirmSendDialog.dismiss();
        sendVoiceCode();
    }

    /**
     * Shown by VoiceSendCodeCallback after a successful send; nothing here hides it again.
     */
    final void displayTip() {
        mTipAfterCodeSendView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes away, and nulled so that showConfirmDialog rebuilds the
        // dialog for the next view.
        if (null != mConfirmSendDialog) {
            mConfirmSendDialog.dismiss();
            mConfirmSendDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Each time the fragment becomes visible the inputs are cleared; the phone field is
        // cleared only when it is editable, which keeps a server-supplied number.
        if (!visible) {
            return;
        }
        if (mPhoneEditText.isEnabled()) {
            mPhoneEditText.setText("");
        }
        mConfirmCodeEditText.setText("");
    }

    @Override
    void recycle() {
        // Only a running timer is cancelled and dropped; a finished one was already nulled by
        // resetCountDown.
        if (null != mCountDownTimer && mCountDownTimer.isRunning()) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    String getCid() {
        return "c_c177hug3";
    }

    @Override
    int getType() {
        return 40;
    }
}
