/*
 * Runs a birthday verification screen: the user types into one field, and the verify button is
 * enabled only when the text is exactly 8 characters long. A tap sends the text to the verify
 * request under the key "birthday". The text watcher and the network callbacks share the
 * isVerifyRunning flag, so edits made while a request is in flight do not touch the button. On
 * creation the screen also sends an info request through CompleteBirthdayInfoCallback, which
 * focuses the field and opens the keyboard on success.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;

public class CompleteBirthdayFragment extends BaseFragment {

    /**
     * Package-private so that CompleteBirthdayInfoCallback can focus this field after the info
     * request succeeds.
     */
    BaseEditText mBirthdayEditText;
    private View mClearInputView;
    private BaseButton mVerifyBtn;
    /**
     * Set by enableVerifyBtnDue2Network(false) and cleared by enableVerifyBtnDue2Network(true);
     * while it is set, invalidVerifyBtnDue2Input changes nothing.
     */
    private boolean isVerifyRunning = false;

    static {
        PaladinResources.register("46d9777b16b6580140fac8b59225cbde");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolveId(R.layout.yoda_fragment_completebirthday), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBirthdayEditText = (BaseEditText) view.findViewById(R.id.yoda_completebirthday_editText);
        viewBindData(mBirthdayEditText, "b_e6zw369p");
        mClearInputView = view.findViewById(R.id.yoda_completebirthday_clear_phone);
        // Every edit re-evaluates the clear icon and the button, including setText calls made by
        // the code itself.
        mBirthdayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidVerifyBtnDue2Input();
            }
        });
        mClearInputView.setOnClickListener(this::clearBirthdayInput);

        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_completebirthday_verify_next);
        mVerifyBtn.setOnClickListener(this::onVerifyClicked);
        viewBindData(mVerifyBtn, "b_2zo66yoa");


        // The callback drops focus from the birthday field when the user picks another
        // verification type.
        processChooseOtherTypeView(view, R.id.yoda_completebirthday_choose_other_type,
                "b_eidl1in8", this::clearBirthdayFocus);
        info();
    }

    final void clearBirthdayInput(View view) {
        mBirthdayEditText.setText("");
    }

    final void onVerifyClicked(View ignored) {
        verify();
    }

    final void clearBirthdayFocus() {
        if (mBirthdayEditText != null) {
            mBirthdayEditText.clearFocus();
        }
    }

    private void info() {
        info(null, new CompleteBirthdayInfoCallback(this));
    }

    private void verify() {
        // Marks the screen busy and locks the field and button before sending, so the birthday
        // cannot be changed or resubmitted while the request runs.
        busy();
        enableVerifyBtnDue2Network(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("birthday", mBirthdayEditText.getText().toString());
        verify(params, new FragmentSwitchListener() {

            @Override
            public void onListSwitch(String type, int verifyType, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(type, verifyType, data);
                }
                enableVerifyBtnDue2Network(true);
            }

            @Override
            public void onFragmentSwitch(String type, int verifyType, Bundle args) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(type, verifyType, args);
                }
                enableVerifyBtnDue2Network(true);
            }

            // Unlike the other outcomes, a final response leaves the field and button locked.
            @Override
            public void onYodaResponse(String type, String yodaResponse) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(type, yodaResponse);
                }
            }

            @Override
            public void onCancel(String type) {
                idle();
                enableVerifyBtnDue2Network(true);
            }

            @Override
            public void onError(String type, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // When processError handles the error, the field and button stay locked. Otherwise
                // they are unlocked first and then cleared. Because isVerifyRunning is already
                // false by then, the watcher sees the empty text, hides the clear icon and
                // disables the button.
                if (!processError(type, error, true)) {
                    enableVerifyBtnDue2Network(true);
                    mBirthdayEditText.setText("");
                }
            }
        });
    }

    private void invalidVerifyBtnDue2Input() {
        if (isVerifyRunning) {
            return;
        }
        if (mBirthdayEditText.getText().length() > 0) {
            mClearInputView.setVisibility(View.VISIBLE);
        } else {
            mClearInputView.setVisibility(View.GONE);
        }
        // Only the length is checked: "19900101" enables the button, while 7 or 9 characters leave
        // it disabled.
        if (mBirthdayEditText.getText().length() == 8) {
            invalidVerifyButtonStatus(mVerifyBtn, true);
        } else {
            invalidVerifyButtonStatus(mVerifyBtn, false);
        }

    }

    private void enableVerifyBtnDue2Network(boolean enable) {
        isVerifyRunning = !enable;
        invalidVerifyButtonStatus(mVerifyBtn, enable);
        mBirthdayEditText.setEnabled(enable);
    }

    @Override
    void recycle() {

    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Each time the screen becomes visible the field is emptied, which through the watcher
        // also hides the clear icon and disables the button.
        if (visible) {
            mBirthdayEditText.setText("");
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return "c_9wa9xv1c";
    }

    @Override
    int getType() {
        return 89;
    }
}
