/*
 * A button that disables itself and shows a formatted countdown while a CountdownHandler runs,
 * then restores its earlier label and calls a completion listener. Styled attributes supply the
 * countdown text format, the disabled color and the theme flag. init builds the handler, whose
 * onStart, onTick and onFinish callbacks drive the text and color. The text color switches between
 * unableColor during the countdown and a resource color otherwise, but only when needThemeColor is
 * set. setButtonEnabled re-enables the button only after the countdown has finished.
 */
package com.meituan.epassport.core.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.view.extra.CountdownHandler;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.StringUtils;

import java.util.Locale;

/**
 * 倒计时按钮
 */
@SuppressLint("AppCompatCustomView")
public class CountdownButton extends Button {

    private CountdownHandler timer;
    /**
     * Label restored on finish. It is captured at the first onStart while still empty, so later
     * label changes are not picked up.
     */
    private String originalText;
    /**
     * Format string for the countdown text, given one long argument. It falls back to
     * epassport_timer_retry when empty.
     */
    String unableText;
    /**
     * A color int, not a resource id, used while counting down. A value of 0 is replaced with the
     * grey resource in init.
     */
    @ColorInt
    int unableColor;
    /**
     * 可点击状态的文字颜色（颜色资源 id）
     */
    int textEnableColor = -1;
    /**
     * 是否使用主题色
     */
    boolean needThemeColor;

    private CompletionListener completionListener;

    static {
        PaladinResources.register("6c16b8b1d183d38e41ff2ff27428e031");
    }

    public CountdownButton(Context context) {
        super(context);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
        init();
    }

    /**
     * Runs only from the constructors that receive an AttributeSet. Indices 3, 1 and 2 must match
     * positions in the int array below.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        if (null == attrs) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.enabled_color,
                R.attr.needThemeColor,
                R.attr.unabled_color,
                R.attr.unabled_text});
        unableText = typedArray.getString(3);
        needThemeColor = typedArray.getBoolean(1, false);
        unableColor = typedArray.getColor(2, getResources().getColor(R.color.epassport_color_grey));
        typedArray.recycle();
    }

    protected void init() {
        // Covers the one-argument constructor, which skips loadAttributes, and an attribute that
        // resolves to 0. Both become grey.
        if (0 == unableColor) {
            unableColor = getResources().getColor(R.color.epassport_color_grey);
        }
        timer = new CountdownHandler(new CountdownHandler.CountdownCallback() {
            @Override
            public void onStart(long millisUntilFinished) {
                // When the button has no text, the epassport_retrieve_code string becomes the
                // label to restore.
                if (TextUtils.isEmpty(originalText)) {
                    originalText = TextUtils.isEmpty(CountdownButton.this.getText()) ? getResources().getString(R.string.epassport_retrieve_code) : CountdownButton.this.getText().toString();
                }

                CountdownButton.this.setEnabled(false);

                unableText = TextUtils.isEmpty(unableText) ? StringUtils.getString(R.string.epassport_timer_retry) : unableText;
                applyUnableColor();
                // Example: with unableText "%ds" and an argument of 60, the button reads "60s". A
                // specifier that cannot take a long, such as %f, throws
                // IllegalFormatConversionException.
                CountdownButton.this.setText(String.format(Locale.getDefault(), unableText, millisUntilFinished));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                unableText = TextUtils.isEmpty(unableText) ? StringUtils.getString(R.string.epassport_timer_retry) : unableText;
                applyUnableColor();
                CountdownButton.this.setText(String.format(Locale.getDefault(), unableText, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The listener runs before the label is restored, so any text it sets is replaced
                // by originalText.
                if (null != completionListener) {
                    completionListener.onCompleted();
                }
                CountdownButton.this.setText(originalText);

                // Restores only the enabled text color. The enabled state comes back only through
                // setButtonEnabled.
                applyThemeColor();
            }
        });

        // Applies the theme color once at construction, so needThemeColor must already be set from
        // attributes to take effect here.
        applyThemeColor();
    }

    /**
     * 激活倒计时按钮进入允许发送短信状态
     */
    public void setButtonEnabled() {
        // Does nothing while the countdown is still running or when the button is already enabled.
        if (!timer.isFinished() || isEnabled()) {
            return;
        }
        this.setEnabled(true);
    }

    private void applyThemeColor() {
        if (needThemeColor && (-1 != ThemeHolder.theme.getThemeColor())) {
            // textEnableColor is treated as a color resource id. The default -1 falls through to
            // the theme's color, which is also passed as a resource id.
            if (textEnableColor > 0) {
                setTextColor(ContextCompat.getColor(getContext(), textEnableColor));
            } else {
                setTextColor(ContextCompat.getColor(getContext(), ThemeHolder.theme.getThemeColor()));
            }
        }
    }

    private void applyUnableColor() {
        // Checks only needThemeColor, not the theme color as applyThemeColor does.
        if (needThemeColor) {
            setTextColor(unableColor);
        }
    }

    public void stopCountdown() {
        // Calls start on the handler. The text and enabled state change only through the handler's
        // callbacks set up in init.
        timer.start();
    }

    /**
     * 完成计时的监听。
     */
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public int getTextEnableColor() {
        return textEnableColor;
    }

    public void setTextEnableColor(int textEnableColor) {
        this.textEnableColor = textEnableColor;
        applyThemeColor();
    }

    public void setNeedThemeColor(boolean needThemeColor) {
        // Takes effect at the next applyThemeColor or applyUnableColor call, not immediately.
        this.needThemeColor = needThemeColor;
    }

    public interface CompletionListener {
        void onCompleted();
    }
}
