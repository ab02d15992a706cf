/*
 * Password prompt that slides up from the bottom over a half-transparent window. It forwards
 * digits from SafeKeyBoardView into SafePasswordView and keeps the latest password so it survives
 * state restore. Back or the cancel icon slides it down. When that animation ends, the view is
 * hidden, the window turns translucent, and the subclass's onExit runs. Subclasses supply
 * onRetrievePswClick for the forgot-password link and onExit, and may override getTitle.
 */
package com.meituan.android.paycommon.lib.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.paycommon.lib.widgets.SafeKeyBoardView;
import com.meituan.android.paycommon.lib.widgets.SafePasswordView;

/**
 * 密码验证Fragment
 *
 */
public abstract class PasswordVerifyFragment extends PayBaseFragment implements SafeKeyBoardView.SafeKeyBoardListener,
        SafePasswordView.SafePasswordListener,
        View.OnClickListener, Animation.AnimationListener {

    private static final String ARG_FINAL_PASSWORD = "finalPassword";

    private final static int ANIMATION_DURATION = 500;

    private TextView mRetrievePswTv;
    private ImageView mCancelIv;
    private SafeKeyBoardView mSafeKeyBoardView;
    private SafePasswordView mSafePasswordView;
    /**
     * Updated on every onPasswordChanged and saved only when non-empty.
     */
    private String mSavePassword;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mSavePassword)) {
            outState.putString(ARG_FINAL_PASSWORD, mSavePassword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.paycommon__password_verify_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isAdded()) {
            getActivity().getWindow().setBackgroundDrawableResource(R.color.paycommon__bg_half_transparent);
        }

        mSafeKeyBoardView = (SafeKeyBoardView) view.findViewById(R.id.safe_keyboard);

        mSafePasswordView = (SafePasswordView) view.findViewById(R.id.safe_password);

        mRetrievePswTv = (TextView) view.findViewById(R.id.forget_psw);

        mCancelIv = (ImageView) view.findViewById(R.id.cancel);

        mSafeKeyBoardView.setListener(this);
        mSafePasswordView.setListener(this);

        mRetrievePswTv.setOnClickListener(this);
        mCancelIv.setOnClickListener(this);

        // Cleared first, so the restored characters are added one at a time, through addLast, into
        // an empty view.
        mSafePasswordView.clearAll();

        if (savedInstanceState != null) {
            String psw = savedInstanceState.getString(ARG_FINAL_PASSWORD);
            if (!TextUtils.isEmpty(psw)) {
                for (int i = 0; i < psw.length(); i++) {
                    mSafePasswordView.addLast(String.valueOf(psw.charAt(i)));
                }
            }
        }

        ((TextView) view.findViewById(R.id.title)).setText(getTitle());

        enterAnimation();
    }

    public void clearPsw() {
        mSafePasswordView.clearAll();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forget_psw) {
            onRetrievePswClick();
        } else if (v.getId() == R.id.cancel) {
            onCancelClick();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The exit slide starts only while the activity window has focus. True is always returned,
        // so the activity never handles this back press itself; leaving happens through onExit
        // after the animation.
        if (isAdded() && getActivity().hasWindowFocus()) {
            exitAnimation();
        }

        return true;
    }

    /**
     * 进入动画
     */
    protected void enterAnimation() {
        if (isAdded()) {

            // If the view still has an animation attached, a slide is treated as running and is
            // not restarted.
            if (getView().getAnimation() != null) {
                return;
            }

            final Animation animation = getViewAnimation(true);

            if (animation != null) {
                // show view
                changeVisible(true);
                getView().startAnimation(animation);
            }
        }
    }

    /**
     * 退出
     */
    protected void exitAnimation() {
        if (getView().getAnimation() != null) {
            return;
        }

        final Animation animation = getViewAnimation(false);

        if (animation != null) {
            // Only the exit animation gets this listener, so onAnimationEnd and onExit run after a
            // slide-out and never after a slide-in.
            animation.setAnimationListener(this);
            getView().startAnimation(animation);
        }
    }

    /**
     * 获取显示Views的动画
     */
    protected Animation getViewAnimation(boolean isAnimIn) {
        TranslateAnimation animation = null;

        // The result is null when the fragment is not added, and then enter and exit do nothing.
        if (isAdded() && getActivity().getResources() != null) {

            final DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

            final int startY;
            final int endY;

            // set params
            if (isAnimIn) {
                // On a screen 1920 pixels high, the slide-in moves from y=1920 to 0 over 500 ms,
                // and the slide-out from 0 to 1920.
                startY = displayMetrics.heightPixels;
                endY = 0;
            } else {
                startY = 0;
                endY = displayMetrics.heightPixels;
            }

            animation = new TranslateAnimation(0, 0, startY, endY);
            animation.setDuration(ANIMATION_DURATION);
        }

        return animation;
    }

    /**
     * 修改view的状态
     */
    public void changeVisible(boolean isVisible) {
        if (isVisible) {
            getView().setVisibility(View.VISIBLE);
            // Half-transparent behind the prompt while it is shown, translucent once it is hidden.
            getActivity().getWindow().setBackgroundDrawableResource(R.color.paycommon__bg_half_transparent);
        } else {
            getView().setVisibility(View.INVISIBLE);
            getActivity().getWindow().setBackgroundDrawableResource(R.color.paycommon__translucent);
        }
    }

    public abstract void onRetrievePswClick();

    public void onCancelClick() {
        // Cancel takes the same path as the back key.
        onBackPressed();
    }

    @Override
    public void onPasswordChanged(String psw, boolean isComplete) {
        // isComplete is not used here; only the latest value is kept for saving state.
        mSavePassword = psw;
    }

    @Override
    public void onDigitClick(String digit) {
        mSafePasswordView.addLast(digit);
    }

    @Override
    public void onEraseClick() {
        mSafePasswordView.removeLast();
    }

    @Override
    public void onEraseLongClick() {
        mSafePasswordView.clearAll();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Checked because the fragment may have been detached during the 500 ms slide.
        if (isAdded()) {
            changeVisible(false);
            onExit();
        }
    }

    public abstract void onExit();

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public String getTitle() {
        return getString(R.string.paycommon__password_verify_title);
    }

}
