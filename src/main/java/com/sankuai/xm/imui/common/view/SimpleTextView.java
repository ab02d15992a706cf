/*
 * Wraps a TextView that is never added to the view hierarchy. Text setters go straight to it, and
 * layout params, enabled state, layout bounds, measure specs and drawing are forwarded so that it
 * renders onto this view's canvas. The inner TextView is built from the same attributes and style,
 * so text settings in XML apply to it.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.paladin.PaladinResources;

/**
 * View that delegates text measuring, layout and drawing to an inner TextView
 */
public class SimpleTextView extends View {
    private TextView textView;

    static {
        PaladinResources.register("d69422ccc5441a853ea57d35460f3d7f");
    }

    public SimpleTextView(Context context) {
        this(context, null);
    }

    public SimpleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new TextView(context, attrs, defStyleAttr);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setTextSize(float textSize) {
        textView.setTextSize(textSize);
    }

    public void setTextSize(int unit, float textSize) {
        textView.setTextSize(unit, textSize);
    }

    public void setTextColor(@ColorInt int textColor) {
        textView.setTextColor(textColor);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        textView.setLayoutParams(params);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // The inner view gets the same bounds, so its size matches this view's when it draws.
        textView.layout(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view's own measured size comes from View's default handling of the specs. The inner
        // TextView is measured with the same specs so that its text layout is ready before it
        // draws.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inner view renders onto this view's canvas, which is why the measure and layout
        // forwarding above has to happen first.
        textView.draw(canvas);
    }
}
