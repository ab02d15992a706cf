/*
 * Draws one character as a rolling odometer cell that steps its digit forward one at a time until
 * it reaches a target. scheduleDigit records what kind of character it shows and, after a delay,
 * sets the start and target digits. The redraw that follows posts animationRunnable, whose
 * animator drives animFraction; the end listener then advances currentDigit by one and redraws,
 * which starts the next step. When currentDigit equals targetDigit, endListener receives
 * callbackValue. onDraw shifts the canvas by animFraction times the height, so the next digit
 * above slides into the center slot.
 */
package com.dianping.picassocommonmodules.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dianping.richtext.StyleKeys;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.PaladinResources;

class ScrollNumber extends View {
    private Paint paint;
    private float textCenterX;
    /**
     * 0 at rest and 1 when the next digit has reached the center; it peaks at 1.3 during the final
     * overshoot step.
     */
    private float animFraction;
    private int textHeight;
    private Rect textBounds;
    private int currentDigit;
    private int nextDigit;
    private int previousDigit;
    private int targetDigit;
    private int textSize;
    private int textColor;
    private Interpolator interpolator;
    private MultiScrollNumber.OnScrollEndListener endListener;
    /**
     * Passed unchanged to endListener when the target is reached.
     */
    private int callbackValue = 0;
    private boolean animationEnabled;
    /**
     * True from the start of a step animation until its end; blocks new steps and scheduleDigit.
     */
    private boolean animating;
    /**
     * Multiplies step durations: 111 ms per ordinary step and 333 ms for the last one at scale 1.
     */
    private int durationScale;
    /**
     * False for anything other than a digit, '.' or '万'; such characters are drawn as themselves
     * in every slot.
     */
    private boolean validChar;
    private Typeface typeface;
    private Context context;
    private char character;
    private boolean isDot;
    private  boolean isTenThousand;
    private int verticalOffset;

    static {
        PaladinResources.register("833044cd4925559af161c16437a3158a");
    }

    public ScrollNumber(Context context) {
        this(context, null);
    }

    public ScrollNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.interpolator = new AccelerateDecelerateInterpolator();
        this.textBounds = new Rect();
        // The default text size is 16, passed through CameraLogTag.dipToPxFloat.
        this.textSize = (int) CameraLogTag.dipToPxFloat(getContext(), 16);
        this.textColor = 0XFF000000;
        this.callbackValue = 0;
        this.animationEnabled = true;
        this.animating = false;
        this.durationScale = 1;
        this.validChar = true;
        this.isDot = false;
        this.isTenThousand = false;
        this.context = context;
        this.verticalOffset = 0;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centered alignment makes textCenterX the horizontal middle of every drawn glyph.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        if(typeface != null) paint.setTypeface(typeface);

        updateTextBounds();
    }

    public void setCallbackValue(int val) {
        this.callbackValue = val;
    }

    public void setVerticalOffset( int verticalOffset){
        this.verticalOffset = verticalOffset;
    }

    public void setAnimationEnabled(boolean animationEnable) {
        this.animationEnabled = animationEnable;
    }

    public void scheduleDigit(final int digit, final int target, long delay, char c) {
        // Ignored while a step is running, so a new schedule cannot interrupt an animation.
        if(animating) return;

        character = c;
        if(!Character.isDigit(c) && c != '.' && c != '万') {
            validChar = false;
        } else {
            if(c == '.') {
                isDot = true;
            } else {
                isDot = false;
            }
            if(c == '万') {
                isTenThousand = true;
            } else {
                isTenThousand = false;
            }
            validChar = true;
        }

        // After the delay, the start digit is shown and the target set; setTargetDigit's
        // invalidate leads to onDraw, which starts the stepping.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollNumber.this.showDigit(digit);
                ScrollNumber.this.setTargetDigit(target);
            }
        }, delay);
    }

    public void setTextSize(int sp) {
        // Bounds are re-measured and layout requested because the measured width and height depend
        // on text size.
        this.textSize = (int)CameraLogTag.dipToPxFloat(getContext(), (float)sp);
        this.paint.setTextSize((float)this.textSize);
        this.updateTextBounds();
        this.requestLayout();
        this.invalidate();
    }

    public void setEndListener(MultiScrollNumber.OnScrollEndListener listener) {
        this.endListener = listener;
    }

    public void setDurationScale(int durationScale) {
        this.durationScale = durationScale;
    }

    public void setTypeface(String name) {
        // An empty name, or an asset that throws while loading, leaves the current typeface in
        // place.
        if (TextUtils.isEmpty(name)) {
            return ;
        }
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
        } catch (RuntimeException e) {
            return;
        }
        if(typeface == null) return;
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.paint.setColor(color);
        this.invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    private void updateTextBounds() {
        // Measures the first character of the current digit's text; textHeight is refreshed from
        // those bounds.
        this.paint.getTextBounds("" + this.currentDigit, 0, 1, this.textBounds);
        this.textHeight = this.textBounds.height();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
        // The horizontal center of the content area between the paddings, used as the x for every
        // drawText.
        this.textCenterX = (float)(this.getPaddingLeft() + (this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // 1073741824 is MeasureSpec.EXACTLY and takes the given size; Integer.MIN_VALUE (AT_MOST)
        // and 0 (UNSPECIFIED) measure the glyph '0', with AT_MOST capped at the given size.
        if(mode != Integer.MIN_VALUE && mode != 0) {
            if(mode == 1073741824) {
                result = size;
            }
        } else {
            this.paint.getTextBounds("0", 0, 1, this.textBounds);
            result = this.textBounds.height();
        }

        if(mode == Integer.MIN_VALUE) {
            result = Math.min(result, size);
        }

        // Padding plus an extra 8 passed through CameraLogTag.dipToPxFloat are always added, even
        // to an exact size.
        return result + this.getPaddingTop() + this.getPaddingBottom() + (int) CameraLogTag.dipToPxFloat(getContext(), (float)8);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if(mode != Integer.MIN_VALUE && mode != 0) {
            if(mode == 1073741824) {
                result = size;
            }
        } else {
            // Every digit is measured as '8', so all digit cells share one width; other characters
            // are measured as themselves.
            if(Character.isDigit(character)) {
                paint.getTextBounds("8", 0, 1, textBounds);
            } else {
                paint.getTextBounds(String.valueOf(character), 0, 1, textBounds);
            }
            result = textBounds.width();
        }

        if(mode == Integer.MIN_VALUE) {
            result = Math.min(result, size);
        }

        return result + this.getPaddingLeft() + this.getPaddingRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With animation disabled, only the current digit is drawn, with no shift and no stepping.
        if(!this.animationEnabled) {
            this.drawCenterDigit(canvas);
        } else {
            // Shifting down by fraction times height moves the upper slot from -0.2h to 0.8h at
            // fraction 1, exactly the center baseline, while the center digit slides to the lower
            // slot at 1.8h.
            canvas.translate(0.0F, this.animFraction * (float)this.getMeasuredHeight());
            this.drawCenterDigit(canvas);
            this.drawUpperDigit(canvas);
            this.drawLowerDigit(canvas);
            // Starts the next step whenever the target is not yet reached and nothing is running;
            // each step's end invalidates and comes back here.
            if(this.currentDigit != this.targetDigit && !this.animating) {
                this.postDelayed(this.animationRunnable, 0L);
            }

        }
    }

    private void showDigit(int digit) {
        // Digits outside 0..9 are ignored, leaving the previous digit shown.
        if(digit >= 0 && digit <= 9) {
            this.setCurrentDigit(digit);
            this.animFraction = 0.0F;
        }

    }

    /**
     * Wraps -1 to 9 and 10 to 0 and sets the neighbours, e.g. 9 gives previous 8 and next 0, and 0
     * gives previous 9 and next 1.
     */
    private void setCurrentDigit(int digit) {
        if(digit == -1) {
            digit = 9;
        }

        if(digit == 10) {
            digit = 0;
        }

        this.currentDigit = digit;
        this.previousDigit = digit - 1;
        if(this.previousDigit == -1) {
            this.previousDigit = 9;
        }

        this.nextDigit = digit + 1;
        if(this.nextDigit == 10) {
            this.nextDigit = 0;
        }

    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Animated values run from 0 to 100, or up to 130 on the last step, so dividing by 100
            // gives the fraction used for the canvas shift.
            ScrollNumber.this.animFraction = ((Float)animation.getAnimatedValue()).floatValue() / 100.0F;
            ScrollNumber.this.invalidate();
        }
    };

    private AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            ScrollNumber.this.animating = false;
            ScrollNumber.this.animFraction = 0.0F;
            // Advances by one after each step; the wrap from 9 to 0 happens in setCurrentDigit.
            ScrollNumber.this.setCurrentDigit(ScrollNumber.this.currentDigit + 1);
            ScrollNumber.this.invalidate();
            // The callback fires only once stepping has landed on targetDigit.
            if(ScrollNumber.this.currentDigit == ScrollNumber.this.targetDigit && ScrollNumber.this.endListener != null) {
                ScrollNumber.this.endListener.onScrollEnd(ScrollNumber.this.callbackValue);
            }

        }
    };
    private boolean isNearTarget() {
        // True when one more step reaches the target, e.g. current 9 and target 0.
        return (this.currentDigit + 1) % 10 == this.targetDigit;
    }
    //Animate Runnable
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Intermediate steps run 0 to 100; the final step overshoots to 130 and settles back
            // to 100, with the end listener on the settling animator so the digit advances only
            // afterwards. E.g. current 7 and target 0: steps 7→8 and 8→9 are short, and 9→0 uses
            // the overshoot.
            if(!ScrollNumber.this.isNearTarget()) {
                ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 100.0F});
                animator.setInterpolator(ScrollNumber.this.interpolator);
                animator.addUpdateListener(ScrollNumber.this.updateListener);
                animator.addListener(ScrollNumber.this.animationEndListener);
                animator.setDuration((long)(111 * ScrollNumber.this.durationScale)).start();
            } else {
                AnimatorSet animSet = new AnimatorSet();
                ValueAnimator flightAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 130.0F});
                flightAnimator.setInterpolator(ScrollNumber.this.interpolator);
                flightAnimator.addUpdateListener(ScrollNumber.this.updateListener);
                ValueAnimator arriveAnimator = ValueAnimator.ofFloat(new float[]{130.0F, 100.0F});
                arriveAnimator.setInterpolator(ScrollNumber.this.interpolator);
                arriveAnimator.addUpdateListener(ScrollNumber.this.updateListener);
                arriveAnimator.addListener(ScrollNumber.this.animationEndListener);
                animSet.setDuration((long)(333 * ScrollNumber.this.durationScale));
                animSet.playSequentially(new Animator[]{flightAnimator, arriveAnimator});
                animSet.start();
            }

            // Set right after starting, so onDraw calls during the animation do not post another
            // step.
            ScrollNumber.this.animating = true;
        }
    };

    private void drawUpperDigit(Canvas canvas) {
        // The upper slot shows the next digit one full height above the center baseline (0.8h −
        // 1h).
        float upperDigitYPos = (float)((double)this.getMeasuredHeight() * -0.2);
        if(validChar) {
            if(isDot) {
                canvas.drawText(StyleKeys.digitIcons.get("."), this.textCenterX, upperDigitYPos, this.paint);
            } else if(isTenThousand) {
                canvas.drawText(StyleKeys.digitIcons.get("万"), this.textCenterX, upperDigitYPos, this.paint);
            } else {
                canvas.drawText(StyleKeys.digitIcons.get("" + this.nextDigit), this.textCenterX, upperDigitYPos, this.paint);
            }
        } else {
            canvas.drawText(String.valueOf(character), textCenterX, upperDigitYPos, paint);
        }


    }

    private void drawLowerDigit(Canvas canvas) {
        // The lower slot shows the previous digit one full height below the center baseline.
        float lowerDigitYPos = (float)((double)this.getMeasuredHeight() * 1.8);
        if(validChar) {
            if(isDot) {
                canvas.drawText(StyleKeys.digitIcons.get("."), this.textCenterX, lowerDigitYPos, this.paint);
            } else if(isTenThousand) {
                canvas.drawText(StyleKeys.digitIcons.get("万"), this.textCenterX, lowerDigitYPos, this.paint);
            } else {
                canvas.drawText(StyleKeys.digitIcons.get("" + this.previousDigit), this.textCenterX, lowerDigitYPos, this.paint);
            }
        } else {
            canvas.drawText(String.valueOf(character), textCenterX, lowerDigitYPos, paint);
        }
    }

    private void drawCenterDigit(Canvas canvas) {
        // Baseline at 0.8 of the measured height; digit glyphs come from StyleKeys.digitIcons
        // keyed by the digit as a string.
        float centerDigitYPos = (float)((double)this.getMeasuredHeight() * 0.8);
        if(validChar) {
            if(isDot) {
                canvas.drawText(StyleKeys.digitIcons.get("."), this.textCenterX, centerDigitYPos, this.paint);
            } else if(isTenThousand) {
                canvas.drawText(StyleKeys.digitIcons.get("万"), this.textCenterX, centerDigitYPos, this.paint);
            } else {
                canvas.drawText(StyleKeys.digitIcons.get("" + this.currentDigit), this.textCenterX, centerDigitYPos, this.paint);
            }
        } else {
            canvas.drawText(String.valueOf(character), textCenterX, centerDigitYPos, paint);
        }

    }

    public void setTargetDigit(int digit) {
        // Invalidating here lets onDraw start stepping toward the new target.
        this.targetDigit = digit;
        this.invalidate();
    }
}
