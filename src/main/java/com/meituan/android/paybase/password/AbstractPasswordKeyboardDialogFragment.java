/*
 * Shows a password-entry panel with a secure number keyboard. It slides the keyboard up and fades
 * in the background and window, and leaves checking the password, cancel and retrieve actions to
 * subclasses. onViewCreated wires the keyboard and password-view callbacks back into this
 * fragment, restores saved digits and builds both animator sets; onResume then uses the status
 * field either to play the enter animation or to set the panels visible or invisible directly.
 * Keyboard taps feed digits into the password view, and once it reports itself full,
 * onPasswordInserted receives the whole string. Subclasses close the panel through exitAnimation,
 * whose callback runs after the slide-out ends.
 */
package com.meituan.android.paybase.password;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.activity.BaseActivity;
import com.meituan.android.paybase.common.fragment.PayBaseFragment;
import com.meituan.android.paybase.utils.MTPayNeedToPersist;
import com.meituan.android.paybase.widgets.keyboard.SafeKeyBoardView;
import com.meituan.android.paybase.widgets.password.SafePasswordView;

/**
 * 带有键盘的密码核对Fragment，提供了默认的布局和实现
 *
 */
public abstract class AbstractPasswordKeyboardDialogFragment extends PayBaseFragment
        implements View.OnClickListener, SafeKeyBoardView.KeyboardListener, SafePasswordView.PasswordListener {

    /**
     * Saved-state key read in onViewCreated; each character of the stored string is replayed into
     * the password view as one digit.
     */
    private static final String ARG_FINAL_PASSWORD = "finalPassword";
    /**
     * Animation phase: NORMAL means the enter animation has not run yet, ENTER means the panel is
     * showing, EXIT means it was sent off-screen.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_ENTER = 1;
    private static final int STATUS_EXIT = 2;
    private AnimatorSet enterAnim;
    private AnimatorSet exitAnim;
    /**
     * One listener shared by both animator sets; its callback is swapped on each start so that
     * only the exit run can report a finish.
     */
    private FinishAnimatorListener animatorListener;

    @MTPayNeedToPersist
    private int status = STATUS_NORMAL;

    protected TextView mRetrievePswTv;
    protected ImageView mCancelIv;
    protected SafeKeyBoardView mSafeKeyBoardView;
    protected SafePasswordView mSafePasswordView;
    private TextView errorTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.paybase__password_verify_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSafeKeyBoardView = (SafeKeyBoardView) view.findViewById(R.id.safe_keyboard);
        mSafePasswordView = (SafePasswordView) view.findViewById(R.id.safe_password);
        mRetrievePswTv = (TextView) view.findViewById(R.id.forget_psw);
        mCancelIv = (ImageView) view.findViewById(R.id.cancel);
        errorTipView = (TextView) view.findViewById(R.id.error_tip);

        mSafeKeyBoardView.setListener(this);
        mSafePasswordView.setListener(this);
        mRetrievePswTv.setOnClickListener(this);
        mCancelIv.setOnClickListener(this);

        if (savedInstanceState != null) {
            String password = savedInstanceState.getString(ARG_FINAL_PASSWORD);
            if (!TextUtils.isEmpty(password)) {
                for (int i = 0; i < password.length(); i++) {
                    mSafePasswordView.addDigit(String.valueOf(password.charAt(i)));
                }
            }
        }

        // getTitle and getTip are hooks; an empty result leaves the matching layout view
        // untouched.
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(title);
        }

        String tip = getTip();
        if (!TextUtils.isEmpty(tip)) {
            TextView tipView = (TextView) view.findViewById(R.id.tip);
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
        }
        // Builds the animators here so that onResume, which follows, can start them.
        initAnim();
    }

    /**
     * Requires the host activity to be a BaseActivity with a support action bar, since the cast
     * and the hide call assume both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forget_psw) {
            onRetrievePswClick();
        } else if (v.getId() == R.id.cancel) {
            onCancelClick();
        }
    }

    /**
     * Does nothing if initAnim could not build the animators. Clearing the callback means the end
     * of the enter run triggers nothing, even if an exit callback was set before.
     */
    public void enterAnimation() {
        if (enterAnim == null) {
            return;
        }
        status = STATUS_ENTER;
        animatorListener.setCallback(null);
        enterAnim.start();
    }

    /**
     * The callback runs once the slide-out ends, and only while the fragment is still added; if no
     * animators were built the call returns at once and the callback never runs.
     */
    protected void exitAnimation(OnFinishCallback callback) {
        if (exitAnim == null) {
            return;
        }
        status = STATUS_EXIT;
        animatorListener.setCallback(callback);
        exitAnim.start();
    }

    /**
     * 完成校验时
     *
     * @param password 校验的密码
     */
    protected abstract void onPasswordInserted(String password);

    /**
     * 取消时
     */
    public abstract void onCancelClick();

    /**
     * 找回密码
     */
    public abstract void onRetrievePswClick();

    /**
     * The subclass hook fires only when the password view reports the input is full; partial input
     * is ignored here.
     */
    @Override
    public void onPasswordChanged(String password, boolean isFull) {
        if (isFull) {
            onPasswordInserted(password);
        }
    }

    @Override
    public void onDigitClick(String digit) {
        // Taps are dropped while the password view is animating, so digits cannot change
        // mid-animation; any shown error tip is cleared before the digit is added.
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

    /**
     * A long press on erase wipes every digit at once, under the same animation guard as single
     * deletes.
     */
    public void onEraseLongClick() {
        if (!mSafePasswordView.isAnimating()) {
            hideErrorTip();
            mSafePasswordView.clearPassword();
        }
    }

    public String getTitle() {
        return getString(R.string.paybase__password_verify_title);
    }

    /** Whether the page may be left now; a subclass that is busy says no. */
    public boolean canClickExit() {
        return true;
    }

    public String getTip() {
        return null;
    }

    /**
     * Re-applies the phase on each resume: on the first resume status is NORMAL and the enter
     * animation plays, which sets ENTER, so later resumes just show the panels without replaying
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        upStatus(status);
    }

    /**
     * 播放完成动画
     */
    protected void startErrorTipAnimation() {
        mSafePasswordView.playFinishAnimation();
    }

    protected void setOnAnimationFinish(SafePasswordView.AnimationFinishListener animationFinishListener) {
        mSafePasswordView.setOnAnimationFinish(animationFinishListener);
    }

    /**
     * 重置密码框
     */
    public void resetPassword() {
        mSafePasswordView.clearPassword();
    }

    /**
     * 输入错误时用以显示提示
     *
     * @param tip 错误信息
     */
    public void showErrorTip(String tip) {
        // errorTipView is null until onViewCreated runs, so calls made earlier are ignored.
        if (errorTipView != null) {
            errorTipView.setText(tip);
            errorTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除数字或者更改密码错误时都应该隐藏提示
     */
    public void hideErrorTip() {
        if (errorTipView != null && errorTipView.getVisibility() == View.VISIBLE) {
            errorTipView.setVisibility(View.GONE);
        }
    }

    public interface OnFinishCallback {
        void onFinish();
    }


    /**
     * Makes the three animated views visible as either set starts, so they can fade or slide in
     * from a hidden state.
     */
    private class FinishAnimatorListener implements Animator.AnimatorListener {

        OnFinishCallback callback;

        public void setCallback(OnFinishCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (getView() != null) {
                getView().findViewById(R.id.verify_psw_bg).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.verify_psw_window).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.safe_keyboard).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Comparing the animation with exitAnim keeps the end of the enter set from firing a
            // callback; isAdded stops the callback from reaching a detached fragment.
            if (isAdded() && exitAnim == animation && callback != null) {
                callback.onFinish();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Builds matching enter and exit sets over the same three views: the background and window
     * fade over 200 ms while the keyboard slides over 300 ms, all with one fast-out-slow-in
     * interpolator.
     */
    private void initAnim() {
        if (getView() == null) {
            return;
        }
        FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();

        View bgView = getView().findViewById(R.id.verify_psw_bg);
        View npWindow = getView().findViewById(R.id.verify_psw_window);
        final View keyboardView = getView().findViewById(R.id.safe_keyboard);
        // Measuring with UNSPECIFIED gives the keyboard's natural height before layout, which is
        // used as the slide distance; for a 600 px keyboard it enters from translationY 600 to 0
        // and exits from 0 back to 600.
        keyboardView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        getView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int top = keyboardView.getMeasuredHeight();

        enterAnim = new AnimatorSet();
        enterAnim.playTogether(
                ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(npWindow, "alpha", 0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(keyboardView, "translationY", top, 0).setDuration(300)
        );
        animatorListener = new FinishAnimatorListener();
        enterAnim.addListener(animatorListener);
        enterAnim.setInterpolator(interpolator);


        exitAnim = new AnimatorSet();
        exitAnim.playTogether(
                ObjectAnimator.ofFloat(bgView, "alpha", 1f, 0f).setDuration(200),
                ObjectAnimator.ofFloat(npWindow, "alpha", 1f, 0f).setDuration(200),
                ObjectAnimator.ofFloat(keyboardView, "translationY", 0, top).setDuration(300)
        );
        exitAnim.addListener(animatorListener);
        exitAnim.setInterpolator(interpolator);
    }

    /**
     * Returns when there is no view; the STATUS_EXIT case hides the panels with INVISIBLE, so they
     * keep their layout space.
     */
    private void upStatus(int status) {
        if (getView() == null) {
            return;
        }
        switch (status) {
            case STATUS_NORMAL:
                enterAnimation();
                break;
            case STATUS_ENTER:
                getView().findViewById(R.id.verify_psw_bg).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.verify_psw_window).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.safe_keyboard).setVisibility(View.VISIBLE);
                break;
            case STATUS_EXIT:
                getView().findViewById(R.id.verify_psw_bg).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.verify_psw_window).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.safe_keyboard).setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Stores the phase without applying it; it takes effect at the next onResume, and setting
     * STATUS_NORMAL there makes the enter animation play again.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
