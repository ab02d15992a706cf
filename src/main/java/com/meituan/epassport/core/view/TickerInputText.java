/*
 * Combines a phone number input and a countdown code button, inflated from one layout, and ties
 * the button's enabled state to whether the number is valid. Text changes, the end of a countdown
 * and button clicks each go through a method here. A valid number enables the button only when no
 * countdown is running, an invalid one disables it at once, and clicks go to a caller-set
 * listener. Subclasses choose the layout through getLayoutId.
 */
package com.meituan.epassport.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.utils.PhoneValidator;

/**
 * 带查验码的电话号码输入框
 */
public class TickerInputText extends LinearLayout {

    private CountdownButton getCodeButton;
    private InputClearText phoneNumberInput;
    private LinearLayout rootLayout;


    private ButtonClickListener buttonClickListener;

    static {
        PaladinResources.register("6c1bf381e0c323d6ce2b738fb594fa02");
    }

    public TickerInputText(Context context) {
        super(context);
        initViews();
    }

    public TickerInputText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }


    public TickerInputText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TickerInputText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();

    }

    private void initViews() {
        // Inflating with this as root attaches the layout's views to this LinearLayout and returns
        // this view itself, so the cast holds.
        rootLayout = (LinearLayout) inflate(getContext(), getLayoutId(), this);
        getCodeButton = (CountdownButton) rootLayout.findViewById(R.id.button_getCode);
        phoneNumberInput = (InputClearText) rootLayout.findViewById(R.id.phone_number);

        // The listeners are wired only after both lookups, since each one uses a view found above.
        phoneNumberInput.setTextChangedListener(this::onPhoneNumberChanged);

        getCodeButton.setCompletionListener(this::updateButtonState);

        getCodeButton.setOnClickListener(this::onButtonClicked);
    }


    void onPhoneNumberChanged(Editable editable) {
        //发验证码的按钮的可用状态也要改变
        if (!TextUtils.isEmpty(editable.toString()) && PhoneValidator.isValid(editable.toString())) {
            setButtonEnabled();
        } else {
            getCodeButton.setEnabled(false);
        }
    }


    /**
     * 检查一下验证码的获取按钮的状态。
     */
    final void updateButtonState() {
        // Runs when a countdown finishes and only ever enables, since a number that became invalid
        // has already disabled the button in onPhoneNumberChanged.
        if (!TextUtils.isEmpty(phoneNumberInput.getText().toString()) && PhoneValidator.isValid(phoneNumberInput.getText().toString())) {
            setButtonEnabled();
        }
    }

    void onButtonClicked(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (null != buttonClickListener) {
            buttonClickListener.onClick(v);
        }
    }

    public String getText() {
        // String.valueOf keeps the result non-null.
        return String.valueOf(phoneNumberInput.getText());
    }

    public void setOnButtonClickListener(ButtonClickListener clickListener) {
        this.buttonClickListener = clickListener;
    }

    public void setButtonEnabled() {
        getCodeButton.setButtonEnabled();
    }

    public void stopCountdown() {
        getCodeButton.stopCountdown();
    }

    public void setCountDownButtonText(@StringRes int resId) {
        setCountDownButtonText(getContext().getString(resId));
    }

    public void setCountDownButtonText(String string) {
        // Writes the button's label directly. CountdownButton records its label only at the first
        // countdown start, so text set before that becomes the label restored after each
        // countdown, while text set later is replaced at the next finish.
        getCodeButton.setText(string);
    }

    /**
     * Called during construction, before subclass fields are set, so overrides should return a
     * constant.
     */
    @LayoutRes
    protected int getLayoutId() {
        return PaladinResources.mapResource(R.layout.epassport_ticker_input_text);
    }

    public interface ButtonClickListener {
        void onClick(View v);
    }
}
