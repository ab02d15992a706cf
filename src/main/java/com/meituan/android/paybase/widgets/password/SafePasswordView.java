/*
 * Displays a six-digit password as six dot images and can shake them horizontally. Digits are held
 * in a list. Each add, delete or clear redraws the dots for the current count and reports the
 * joined string plus a completion flag to the PasswordListener. playFinishAnimation runs seven
 * short animators in sequence when six digits are present, each one moving all dots together, and
 * tells the AnimationFinishListener when the set ends. The update listeners are attached in
 * onLayout, so the shake reads the dot width of a laid-out view.
 */
package com.meituan.android.paybase.widgets.password;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.utils.MTPaySuppressFBWarnings;

import java.util.LinkedList;

public class SafePasswordView extends FrameLayout {

    /**
     * Holds at most six entries, a limit enforced by addDigit. Each entry is appended as given,
     * with no check that it is a single character.
     */
    private LinkedList<String> password;

    private PasswordListener listener;

    private ImageView[] dots;
    private ValueAnimator[] animators;
    private AnimatorSet animatorSet;
    private AnimationFinishListener animationFinishListener;
    /**
     * Both tables are in 56ths of a dot's width and are indexed by shake step. Step i moves from
     * SCALES[i] to SCALES[i] plus OFFSETS[i]/56. With 56-pixel dots the positions run 0, -14, 14,
     * -5, 5, -3, 3, 0 pixels: each step starts where the previous one ended, and the last returns
     * to rest.
     */
    private static final float[] SHAKE_OFFSETS = new float[] { -14, 28, -19, 10, -8, 6, -3 };
    private static final float[] SHAKE_SCALES = new float[] { 0, -14 / 56f, 14 / 56f, -5 / 56f, 5 / 56f, -3 / 56f, 3 / 56f };

    public SafePasswordView(Context context) {
        super(context);
        initViews();
    }

    public SafePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SafePasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @MTPaySuppressFBWarnings
    private void initViews() {

        inflate( getContext(), R.layout.paybase__safe_password, this );

        password = new LinkedList<String>();

        //声明数字显示控件
        dots = new ImageView[6];
        dots[0] = (ImageView) findViewById( R.id.password0 );
        dots[1] = (ImageView) findViewById( R.id.password1 );
        dots[2] = (ImageView) findViewById( R.id.password2 );
        dots[3] = (ImageView) findViewById( R.id.password3 );
        dots[4] = (ImageView) findViewById( R.id.password4 );
        dots[5] = (ImageView) findViewById( R.id.password5 );

        //初始化动画过程
        animators = new ValueAnimator[7];
        // Creates one 0-to-1 animator per shake step. The durations are 100, 100, 60, 60, 40, 40
        // and 20 ms, 420 ms in total, so later swings are shorter and quicker.
        for ( int i = 0; i < 7; i++ ) {
            animators[i] = ValueAnimator.ofFloat(0, 1);
            switch ( i ) {
                case 0:
                case 1:
                    animators[i].setDuration(100);
                    break;
                case 2:
                case 3:
                    animators[i].setDuration(60);
                    break;
                case 4:
                case 5:
                    animators[i].setDuration(40);
                    break;
                case 6:
                    animators[i].setDuration(20);
                    break;
            }
        }
    }

    @MTPaySuppressFBWarnings
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height is 15% of the inner width, rounded. For example, a 600 px width with no padding
        // gives 90.5, which truncates to 90.
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = (int) (width * 0.15 + 0.5);

        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        int childCount = getChildCount();
        // Each child gets the same height, so the dot row fills the forced exact height.
        for ( int i = 0; i < childCount; i++ ) {
            getChildAt( i ).getLayoutParams().height = height;
        }

        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < 7; i++) {
            final int index = i;
            // Removing the old listener first leaves one listener per animator, even though layout
            // runs many times.
            animators[i].removeAllUpdateListeners();
            animators[i].addUpdateListener(animation -> onShakeUpdate(index, animation));
        }
    }

    final void onShakeUpdate(int i, ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        // Offsets scale with the first dot's rendered width. Before layout that width is 0, so the
        // shake does not move anything.
        float baseLength = dots[0].getWidth();
        float axisTranslate = 0;
        if (i == 0) {
            axisTranslate = baseLength * fraction * SHAKE_OFFSETS[i] / 56f;
        } else {
            axisTranslate = baseLength * fraction * SHAKE_OFFSETS[i] / 56f + baseLength * SHAKE_SCALES[i];
        }
        // Lets Shake!
        for (int j = 0; j < 6; j++) {
            dots[j].setTranslationX(axisTranslate);
        }
    }

    public PasswordListener getListener() {
        return listener;
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public boolean addDigit(String digit) {
        // Once six digits are held, returns false and leaves both the list and the listener
        // untouched.
        if (password.size() >= 6) {
            return false;
        }
        this.password.addLast(digit);

        refreshDisplay();
        return true;
    }

    public boolean deleteDigit() {
        // On an empty list, returns false and sends no notification.
        if (password.size() > 0) {
            password.removeLast();
            refreshDisplay();
            return true;
        }
        return false;
    }

    public void clearPassword() {
        // Notifies the listener even when the list was already empty.
        password.clear();
        refreshDisplay();
        return;
    }

    /**
     * Dots are redrawn before the listener runs, so the display already matches when
     * onPasswordChanged fires.
     */
    protected void refreshDisplay() {
        updateDots();
        notifyPasswordChanged();
    }

    /**
     * 更新六个点的显示情况
     */
    protected void updateDots() {

        for (int i = 0; i < 6; i++) {
            if (i < password.size()) {
                dots[i].setImageResource(R.drawable.paybase__ic_password_dot);
            } else {
                // Resource id 0 clears the image, leaving an empty slot for each position not yet
                // entered.
                dots[i].setImageResource(0);
            }
        }
    }

    protected void notifyPasswordChanged() {
        if (listener != null) {
            StringBuffer pwd = new StringBuffer();

            for (int i = 0; i < password.size(); i++) {
                pwd.append(password.get(i));
            }
            // isComplete is true only at six digits. For example, entering 1, 2 and 3 reports
            // "123" and false.
            listener.onPasswordChanged(pwd.toString(), password.size() >= 6);
        }
    }

    public void playFinishAnimation(){
        // With fewer than six digits, nothing plays and no finish callback fires.
        if (password.size() == 6) {
            // Each call builds a new set around the same seven animators and replaces the
            // reference that isAnimating checks.
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animators);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The field is read when the set ends, so a listener set after the animation
                    // starts is still called.
                    if(null != animationFinishListener){
                        animationFinishListener.onAnimationFinish();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

            return;
        }
    }

    public void setOnAnimationFinish(AnimationFinishListener finishListener){
        this.animationFinishListener = finishListener;
    }

    public boolean isAnimating(){
        // Returns false before the first playFinishAnimation call, because animatorSet is still
        // null.
        return animatorSet != null && animatorSet.isRunning();
    }

    /**
     * 密码变化监听器
     */
    public interface PasswordListener {
        void onPasswordChanged(String password, boolean isComplete);
    }

    /**
     * 动画完成的监听器
     */
    public interface AnimationFinishListener{
        void onAnimationFinish();
    }
}
