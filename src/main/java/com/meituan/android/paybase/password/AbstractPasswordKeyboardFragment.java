/*
 * Hosts a password-entry page with top and sub message texts, a secure keyboard and a password
 * view, and hands the finished password to a subclass through onPasswordInserted. onViewCreated
 * binds the views and registers this fragment as keyboard and password listener; keyboard taps
 * then edit the password view, and a full password triggers the hook. One tip view serves two
 * kinds of message: a lasting warning set by showWarnDes and a passing error from showErrorTip.
 * hideErrorTip falls back to the warning instead of hiding the view when one is stored.
 */
package com.meituan.android.paybase.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.fragment.PayBaseFragment;
import com.meituan.android.paybase.utils.MTPaySuppressFBWarnings;
import com.meituan.android.paybase.widgets.keyboard.SafeKeyBoardView;
import com.meituan.android.paybase.widgets.password.SafePasswordView;

/**
 * 带有键盘的密码输入Fragment，提供了默认的布局和实现
 *
 */
public abstract class AbstractPasswordKeyboardFragment extends PayBaseFragment implements View.OnClickListener,
        SafeKeyBoardView.KeyboardListener, SafePasswordView.PasswordListener {

    /**
     * Bound in onViewCreated and left for subclasses to fill; this class sets no text on either
     * view.
     */
    @MTPaySuppressFBWarnings
    protected TextView topMessage;
    @MTPaySuppressFBWarnings
    protected TextView subMessage;
    private SafeKeyBoardView mSafeKeyBoardView;
    private SafePasswordView mSafePasswordView;
    private TextView errorTipView;
    /**
     * Lasting warning that hideErrorTip puts back after an error tip is cleared.
     */
    private String warnDes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.paybase__password_keyboard, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topMessage = (TextView) view.findViewById(R.id.top_message);
        subMessage = (TextView) view.findViewById(R.id.sub_message);
        mSafeKeyBoardView = (SafeKeyBoardView) view.findViewById(R.id.safe_keyboard);
        mSafePasswordView = (SafePasswordView) view.findViewById(R.id.safe_password);
        errorTipView = (TextView) view.findViewById(R.id.error_tip);

        mSafeKeyBoardView.setListener(this);
        mSafePasswordView.setListener(this);
    }

    /**
     * Empty: this class registers no click listener, so a subclass that attaches one handles the
     * clicks by overriding this method.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 完成校验时
     *
     * @param password 校验的密码
     */
    protected abstract void onPasswordInserted(String password);

    @Override
    public void onPasswordChanged(String password, boolean isFull) {
        if (isFull) {
            onPasswordInserted(password);
        }
    }

    @Override
    public void onDigitClick(String digit) {
        // Input is ignored while the password view animates; clearing the tip first puts back the
        // warning text, if any, before the digit is added.
        if (!mSafePasswordView.isAnimating()) {
            hideErrorTip();
            mSafePasswordView.addDigit(digit);
        }
    }

    @Override
    public void onEraseClick() {
        if (!mSafePasswordView.isAnimating()) {
            hideErrorTip();
            mSafePasswordView.deleteDigit();
        }
    }

    public void onEraseLongClick() {
        if (!mSafePasswordView.isAnimating()) {
            hideErrorTip();
            mSafePasswordView.clearPassword();
        }
    }

    /**
     * 重置密码框
     */
    public void resetPassword() {
        mSafePasswordView.clearPassword();
    }

    /**
     * 播放完成动画
     */
    public void startErrorTipAnimation() {
        mSafePasswordView.playFinishAnimation();
    }

    /**
     * 展示提示信息
     * @param warnDes   提示信息
     */
    public void showWarnDes(String warnDes) {
        // The text is stored even when empty, which clears the fallback for later hides without
        // hiding a tip already shown.
        this.warnDes = warnDes;
        if (errorTipView != null && !TextUtils.isEmpty(warnDes)) {
            errorTipView.setText(this.warnDes);
            errorTipView.setTextColor(getResources().getColor(R.color.paybase__text_color_3));
            errorTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 输入错误时用以显示提示（提示本次输入错误）
     *
     * @param tip 错误信息
     */
    public void showErrorTip(String tip) {
        // Empty tips are skipped, so the current tip stays; the serious-error colour marks this as
        // an error rather than a warning.
        if (errorTipView != null && !TextUtils.isEmpty(tip)) {
            errorTipView.setText(tip);
            errorTipView.setTextColor(getResources().getColor(R.color.paybase__serious_error_text_color));
            errorTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除数字或者更改密码错误时都应该隐藏提示
     */
    public void hideErrorTip() {
        if (errorTipView != null && errorTipView.getVisibility() == View.VISIBLE) {
            // Example: after showWarnDes("Limit near") and showErrorTip("Wrong"), the next digit
            // puts "Limit near" back in the plain colour; with no warning stored, the view is set
            // to GONE.
            if (TextUtils.isEmpty(warnDes)){
                errorTipView.setVisibility(View.GONE);
            } else {
                errorTipView.setText(warnDes);
                errorTipView.setTextColor(getResources().getColor(R.color.paybase__text_color_3));
            }

        }
    }

    /**
     * 设置动画结束完成监听
     */
    public void setOnAnimationFinish(SafePasswordView.AnimationFinishListener animationFinishListener){
        mSafePasswordView.setOnAnimationFinish(animationFinishListener);
    }
}
