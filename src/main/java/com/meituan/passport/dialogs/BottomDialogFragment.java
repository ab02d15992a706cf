/*
 * Base for dialogs that slide up from the bottom. A subclass supplies its view through
 * createContentView, and that view is placed in a container inside a shared layout. The container
 * slides up while the background fades in. Cancelling the dialog (for example with the back key)
 * or tapping the background both lead to dimissWithAnimation, which plays the reverse slide and
 * fade and dismisses the fragment only when the slide ends. The hidding flag stops a request made
 * during that animation from starting another one.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dianping.dppos.R;

public abstract class BottomDialogFragment extends DialogFragment {

    /**
     * This field is set in onCreateView and read by onViewCreated and both animations, so those
     * run only after the view has been created.
     */
    private View rootView;

    private ViewGroup contentContainner;

    /**
     * The flag is true from the start of the exit animation until onDismissAnimationEnd, and it
     * blocks repeated dismiss requests.
     */
    private boolean hidding = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog built in onCreateDialog takes this style through getTheme().
        setStyle(STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    // Routes cancel() to the dismiss listener so the dialog can close with an animation
    private static class DismissListenerDialog extends Dialog {
        private DialogInterface.OnDismissListener dismissListener;

        DismissListenerDialog(@NonNull Context context,
                              @StyleRes int theme,
                              DialogInterface.OnDismissListener onDismissListener) {
            super(context, theme);
            this.dismissListener = onDismissListener;
        }

        @Override
        public void cancel() {
            // When a listener is set, cancel never closes the dialog directly; the listener
            // decides, and here it starts the animated exit.
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            } else {
                // With no listener, cancel behaves like a plain Dialog cancel.
                super.cancel();
            }
        }

    }

    void onDismissRequested(DialogInterface dialogInterface) {
        dimissWithAnimation();
    }

    @NonNull
    @Override
    public DismissListenerDialog onCreateDialog(Bundle savedInstanceState) {
        // The method reference adapts onDismissRequested to OnDismissListener, so a cancel becomes
        // an animated dismiss.
        DialogInterface.OnDismissListener onDismissListener = this::onDismissRequested;
        return new DismissListenerDialog(getContext(), getTheme(), onDismissListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.meituan.android.paladin.b.a(R.layout.passport_fragment_dialog_bottom), container, false);
        // The subclass content goes into passport_more_other_layout, which is the part that
        // slides; passport_more_other_bg is the part that fades.
        contentContainner = (ViewGroup) rootView.findViewById(R.id.passport_more_other_layout);
        View contentView = createContentView(inflater, contentContainner);
        contentContainner.addView(contentView);
        // The entry animation is started while the view is being built, so it plays as soon as the
        // view is first shown.
        showWithAnimation();
        return rootView;
    }

    @ColorInt
    protected int getBackgroundColor() {
        // The default is a translucent black (alpha 0x66 out of 0xFF). Subclasses can override it.
        return Color.parseColor("#66000000");
    }

    private void showWithAnimation() {
        // A from-Y delta of +1.0 relative to self starts the content one full height below its
        // place and slides it up to 0 over 200 ms.
        TranslateAnimation contentAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, +1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        contentAnimation.setDuration(200);
        // fillAfter keeps the final frame after the animation ends, so the content and background
        // stay in place.
        contentAnimation.setFillAfter(true);
        contentAnimation.setFillEnabled(true);
        contentAnimation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        contentContainner.startAnimation(contentAnimation);
        AlphaAnimation bgAnimation = new AlphaAnimation(0, 1);
        bgAnimation.setDuration(200);
        bgAnimation.setFillAfter(true);
        bgAnimation.setFillEnabled(true);
        rootView.findViewById(R.id.passport_more_other_bg).startAnimation(bgAnimation);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the same view returned by onCreateView, so the color covers the whole
        // dialog.
        rootView.setBackgroundColor(getBackgroundColor());
        view.findViewById(R.id.passport_more_other_bg).setOnClickListener(this::onBackgroundClicked);
    }

    void onBackgroundClicked(View view) {
        dimissWithAnimation();
    }

    /**
     * This hook is called on every dismiss request, even one ignored because an exit is already
     * running, since it runs before the hidding check.
     */
    @CallSuper
    protected void onDismissAnimationStart() {

    }

    /**
     * Runs when the exit slide ends. It removes the fragment even if state was saved, then clears
     * the flag. An override that skips super would leave the fragment showing.
     */
    @CallSuper
    protected void onDismissAnimationEnd() {
        super.dismissAllowingStateLoss();
        hidding = false;
    }

    public void dimissWithAnimation() {
        onDismissAnimationStart();
        // A second request during the exit animation returns here without restarting it.
        if (hidding) {
            return;
        }
        hidding = true;
        // The exit slide is the reverse of the entry: it moves from 0 to one full height down.
        TranslateAnimation contentAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, +1.0f);
        contentAnimation.setDuration(200);
        contentAnimation.setFillAfter(true);
        contentAnimation.setFillEnabled(true);
        contentContainner.startAnimation(contentAnimation);
        // Only the content slide's end triggers the dismissal. The background fade has the same
        // 200 ms duration and no listener.
        contentAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onDismissAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AlphaAnimation bgAnimation = new AlphaAnimation(1, 0);
        bgAnimation.setDuration(200);
        bgAnimation.setFillAfter(true);
        bgAnimation.setFillEnabled(true);
        rootView.findViewById(R.id.passport_more_other_bg).startAnimation(bgAnimation);
    }

    /**
     * The container is passed for layout parameters, and onCreateView adds the returned view
     * itself. A view that already has a parent would make addView throw.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup contentLayout);

    @Override
    public void show(FragmentManager manager, String tag) {
        // As in the other dialogs, a failed show is retried as a commit that allows state loss.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

}
