/*
 * Shows a number as a row of ScrollNumber digit views in a horizontal container, with a small text
 * label above its right end that fades in and out after the digits settle. setNumber waits
 * numberAnimationBeginTime seconds, rebuilds one digit view per character and lets flagged digits
 * scroll in one after another. The last flagged digit carries scrollEndListener, which clears the
 * animating flag and runs the label fade. The styling and timing setters store values used for
 * digits built later, and some also push them to the digit views already present, so they are best
 * called before setNumber.
 */
package com.dianping.picassocommonmodules.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.richtext.StyleKeys;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class MultiScrollNumber extends RelativeLayout {
    private Context context;

    private LinearLayout numberContainer;
    private TextView increasementView;
    /**
     * One entry per character of the last setNumber text, with non-digits stored as 0; kept
     * index-aligned with scrollNumbers.
     */
    private List<Integer> digits;
    private List<ScrollNumber> scrollNumbers;

    private int textSize;
    private int numberTextColor;
    private String textFont;
    private Typeface typeface;

    private Interpolator interpolator;

    /**
     * Both begin times are in seconds and are multiplied by 1000 before use as milliseconds.
     */
    private int numberAnimationBeginTime;
    private int increasementAnimationBeginTime;

    /**
     * A multiplier rather than a duration: it scales each digit's scroll and the 220, 500 and 280
     * ms phases of the label fade.
     */
    private int digitAnimationDuration;

    private boolean isRunAnimate;

    /**
     * Set when setNumber starts and cleared only by scrollEndListener or when the text yields no
     * digits; while true, further setNumber calls are dropped, not queued.
     */
    private boolean animating;

    /**
     * One character per digit position, where '1' enables that digit's scroll. It must be non-null
     * before setNumber runs, since its length is read for every digit, and positions beyond its
     * end count as unflagged.
     */
    private String numberAnimationFlags;

    static {
        b.a("b0483a24c991052abeb46ee91def5bb0");
    }

    public MultiScrollNumber(Context context) {
        this(context, null);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.digits = new ArrayList<>();
        this.scrollNumbers = new ArrayList<>();
        this.textSize = 16;
        this.numberTextColor = 0xff000000;
        this.interpolator = new LinearInterpolator();
        this.numberAnimationBeginTime = 0;
        this.increasementAnimationBeginTime = 0;
        this.isRunAnimate = true;
        this.digitAnimationDuration = 1;
        this.animating = false;
        this.context = context;

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.numberContainer = new LinearLayout(this.getContext());
        this.increasementView = new TextView(this.getContext());

        numberContainer.removeAllViews();
        numberContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        numberContainer.setOrientation(LinearLayout.HORIZONTAL);
        numberContainer.setGravity(Gravity.CENTER);

        addView(numberContainer);

        increasementView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        increasementView.setAlpha(0f);

        addView(increasementView);
    }

    /**
     * Sizes the view to the digit row plus 4 dp of width, and to the digits plus the label plus 1
     * dp of height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(numberContainer.getMeasuredWidth() + CameraLogTag.dip2px(getContext(), 4f),
                numberContainer.getMeasuredHeight() + increasementView.getMeasuredHeight() + CameraLogTag.dip2px(getContext(), 1f));
    }

    /**
     * Places the label on the top row with its right edge at the measured width, and pushes the
     * digit row down by the label's height so the two do not overlap.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (numberContainer != null && numberContainer.getLayoutParams() instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) numberContainer.getLayoutParams();
            params.topMargin = increasementView.getMeasuredHeight();
            numberContainer.setLayoutParams(params);
        }
        if (increasementView != null && increasementView.getLayoutParams() instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) increasementView.getLayoutParams();
            params.leftMargin = numberContainer.getMeasuredWidth() + CameraLogTag.dip2px(getContext(), 4f) - increasementView.getMeasuredWidth();
            increasementView.setLayoutParams(params);
        }
    }

    /**
     * Returns at once if a previous run has not finished; the digit views are rebuilt only inside
     * the posted runnable, so the old digits stay visible during the begin delay.
     */
    public void setNumber(final String text) {
        if (animating) {
            return;
        }
        animating = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearNumbers();

                char[] chars = text.toCharArray();
                for (int index = 0; index < chars.length; ++index) {
                    if (Character.isDigit(chars[index])) {
                        digits.add(chars[index] - '0');
                    } else {
                        digits.add(0);
                    }
                }

                // Digits flagged with '1' scroll in from an offset value, each starting 80 ms after the previous one
                int runNumberCounter = 0, installedIndex = 0;
                for (int index = 0; index < digits.size(); ++index) {
                    ScrollNumber scrollNumber = new ScrollNumber(context);
                    scrollNumber.setTextColor(numberTextColor);
                    scrollNumber.setTextSize(textSize);
                    scrollNumber.setInterpolator(interpolator);
                    scrollNumber.setVerticalOffset(increasementView.getMeasuredHeight());

                    boolean installAnimationFlag = index < numberAnimationFlags.length()
                            && numberAnimationFlags.charAt(index) == '1';
                    scrollNumber.setAnimationEnabled(isRunAnimate && installAnimationFlag);
                    scrollNumber.setDurationScale(digitAnimationDuration);

                    if (!TextUtils.isEmpty(textFont)) {
                        scrollNumber.setTypeface(textFont);
                    }

                    // A flagged digit scrolls from the value five steps round the dial to its real
                    // value, e.g. 7 starts at (7 + 5) % 10 = 2. The third flagged digit starts
                    // after 80 × 2 = 160 ms, while unflagged digits show their value with no
                    // delay. The raw character is passed alongside the numeric value.
                    scrollNumber.scheduleDigit(
                            (isRunAnimate && installAnimationFlag)
                                    ? (digits.get(index) + 5) % 10
                                    : digits.get(index),
                            digits.get(index),
                            (isRunAnimate && installAnimationFlag)
                                    ? (1000 - 200) / 10 * runNumberCounter
                                    : 0L,
                            chars[index]);
                    // installedIndex ends at the last flagged digit; with none flagged it stays 0,
                    // so the first digit gets the end listener.
                    if (isRunAnimate && installAnimationFlag) {
                        ++runNumberCounter;
                        installedIndex = index;
                    }
                    scrollNumbers.add(scrollNumber);
                    numberContainer.addView(scrollNumber);
                }
                // Empty text would leave nothing to fire the end listener, so the flag is cleared
                // here instead.
                if (scrollNumbers.isEmpty()) {
                    animating = false;
                    return;
                }
                scrollNumbers.get(installedIndex).setCallbackValue(increasementAnimationBeginTime * 1000);
                scrollNumbers.get(installedIndex).setEndListener(scrollEndListener);
            }
        }, numberAnimationBeginTime * 1000);
    }

    private void clearNumbers() {
        digits.clear();
        scrollNumbers.clear();
        if (numberContainer != null) {
            numberContainer.removeAllViews();
        }
    }

    public void setNumberAnimationBeginTime(int numberAnimationBeginTime) {
        this.numberAnimationBeginTime = numberAnimationBeginTime;
    }

    public void setIncreasementAnimationBeginTime(int increasementAnimationBeginTime) {
        this.increasementAnimationBeginTime = increasementAnimationBeginTime;
    }

    public void setDigitAnimationDuration(int digitAnimationDuration) {
        this.digitAnimationDuration = digitAnimationDuration;
    }

    public void setIsRunAnimate(boolean isRunAnimate) {
        this.isRunAnimate = isRunAnimate;
    }

    /**
     * Each character found as a key in StyleKeys.digitIcons is replaced by its mapped string;
     * other characters are kept.
     */
    public void setIncreasementString(String text) {
        if (increasementView != null) {
            char[] chars = text.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (char c : chars) {
                if (StyleKeys.digitIcons.containsKey(String.valueOf(c))) {
                    builder.append(StyleKeys.digitIcons.get(String.valueOf(c)));
                } else {
                    builder.append(c);
                }
            }
            increasementView.setText(builder.toString());
        }
    }

    public void setNumberAnimationFlags(String numberAnimationFlags) {
        this.numberAnimationFlags = numberAnimationFlags;
    }

    public void setNumberTextColor(String textColor) {
        try {
            numberTextColor = Color.parseColor(textColor);
            for (ScrollNumber scrollNumber : scrollNumbers) {
                scrollNumber.setTextColor(numberTextColor);
            }
        } catch (Exception e) {
            for (ScrollNumber scrollNumber : scrollNumbers) {
                scrollNumber.setTextColor(0xFF000000);
            }
        }
    }

    /**
     * Non-positive sizes are ignored and leave the current size in place.
     */
    public void setTextSize(int textSize) {
        if (textSize <= 0) {
            return;
        }
        this.textSize = textSize;
        for (ScrollNumber scrollNumber : scrollNumbers) {
            scrollNumber.setTextSize(textSize);
        }
    }

    public void setIncreasementTextColor(String textColor) {
        try {
            int color = Color.parseColor(textColor);
            if (increasementView != null) {
                increasementView.setTextColor(color);
            }
        } catch (Exception e) {
            if (increasementView != null) {
                increasementView.setTextColor(0xFF000000);
            }
        }
    }

    public void setIncreasementTextSize(int textSize) {
        if (increasementView != null) {
            increasementView.setTextSize(textSize);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        if (interpolator == null) {
            return;
        }
        this.interpolator = interpolator;
        for (ScrollNumber scrollNumber : scrollNumbers) {
            scrollNumber.setInterpolator(interpolator);
        }
    }

    /**
     * The digits receive the font name, which also applies to digits built later. The label needs
     * a Typeface loaded from that asset path, and if loading throws or returns null the label
     * keeps its current typeface.
     */
    public void setTextFont(String textFont) {
        if (TextUtils.isEmpty(textFont)) {
            return;
        }
        this.textFont = textFont;
        for (ScrollNumber scrollNumber : scrollNumbers) {
            scrollNumber.setTypeface(textFont);
        }
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), textFont);
        } catch (RuntimeException e) {
            return;
        }
        if (typeface == null) {
            return;
        }
        increasementView.setTypeface(typeface);
    }

    /**
     * Fires with a delay in milliseconds. The label fade starts after that delay, but the busy
     * flag is cleared at once, so setNumber is accepted again even before the fade ends.
     */
    private OnScrollEndListener scrollEndListener = new OnScrollEndListener() {
        @Override
        public void onScrollEnd(int delay) {
            animating = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fades the label in, holds it fully visible, then fades it out; with a scale
                    // of 2 that is 440 + 1000 + 560 = 2000 ms in all.
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(increasementView, "alpha", new float[]{0, 1});
                    objectAnimator.setDuration(220 * digitAnimationDuration);
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(increasementView, "alpha", new float[]{1, 1});
                    objectAnimator1.setDuration(500 * digitAnimationDuration);
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(increasementView, "alpha", new float[]{1, 0});
                    objectAnimator2.setDuration(280 * digitAnimationDuration);
                    animatorSet.playSequentially(objectAnimator, objectAnimator1, objectAnimator2);
                    animatorSet.start();
                }
            }, delay);
        }
    };

    public interface OnScrollEndListener {
        void onScrollEnd(int delay);
    }
}
