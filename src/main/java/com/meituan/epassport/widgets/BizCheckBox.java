/*
 * Image view used as a checkable box that shows its state through its background; the checked and
 * unchecked backgrounds come from theme resource ids read once at construction. setChecked stores
 * the state and swaps the background, adding a check-mark image when both backgrounds are plain
 * colors. The listener is told only when the box becomes checked, whether through toggle() or a
 * direct setChecked(true).
 */
package com.meituan.epassport.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.meituan.epassport.R;
import com.meituan.epassport.theme.BizThemeManager;

public class BizCheckBox extends AppCompatImageView implements Checkable {

    /**
     * Theme drawable ids, with 0 meaning none. The setters change only these ids, not the
     * drawables already loaded from them, so the box keeps drawing the drawables loaded at
     * construction.
     */
    @DrawableRes
    private int mCheckedBackgroundRes = 0;
    @DrawableRes
    private int mUnCheckedBackgroundRes = 0;

    private Drawable mUnCheckedBackgroundDrawable;
    private Drawable mCheckedBackgroundDrawable;
    private boolean mChecked;

    private OnCheckBoxClickListener mOnCheckBoxClickListener;

    public BizCheckBox(Context context) {
        this(context, null);
    }

    public BizCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BizCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBizCheckBox();
    }

    public OnCheckBoxClickListener getOnCheckBoxClickListener() {
        return mOnCheckBoxClickListener;
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
        this.mOnCheckBoxClickListener = listener;
    }

    public int getCheckedBackgroundRes() {
        return mCheckedBackgroundRes;
    }

    public void setCheckedBackgroundRes(@DrawableRes int checkedBackground) {
        mCheckedBackgroundRes = checkedBackground;
    }

    public int getUnCheckedBackgroundRes() {
        return mUnCheckedBackgroundRes;
    }

    public void setUnCheckedBackgroundRes(@DrawableRes int uncheckedBackground) {
        mUnCheckedBackgroundRes = uncheckedBackground;
    }

    /**
     * Loads both drawables once; an id of 0 leaves the drawable null. The box starts showing the
     * unchecked background, matching mChecked being false.
     */
    private void initBizCheckBox() {
        mUnCheckedBackgroundRes = BizThemeManager.THEME.getUncheckedColor();
        mCheckedBackgroundRes = BizThemeManager.THEME.getCheckedColor();
        mUnCheckedBackgroundDrawable = mUnCheckedBackgroundRes == 0 ? null : ContextCompat.getDrawable(getContext(), mUnCheckedBackgroundRes);
        mCheckedBackgroundDrawable = mCheckedBackgroundRes == 0 ? null : ContextCompat.getDrawable(getContext(), mCheckedBackgroundRes);
        setBackgroundResource(mUnCheckedBackgroundRes);
    }

    public boolean isColorDrawable() {
        return mUnCheckedBackgroundDrawable instanceof ColorDrawable && mCheckedBackgroundDrawable instanceof ColorDrawable;
    }

    /**
     * A solid color alone shows no tick, so the check-mark icon is added only when both
     * backgrounds are ColorDrawables; other drawables are shown as they are.
     */
    public void setCheckedBackground() {
        if (isColorDrawable()) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.biz_ic_checked));
        }
        setBackgroundDrawable(mCheckedBackgroundDrawable);
    }

    public void setUncheckedBackground() {
        setBackgroundDrawable(mUnCheckedBackgroundDrawable);
        // Clears any check-mark image added by setCheckedBackground.
        setImageDrawable(null);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mChecked) {
            setCheckedBackground();
            // Fires on every call with true, even when the box was already checked; unchecking
            // never notifies.
            if (getOnCheckBoxClickListener() != null) {
                mOnCheckBoxClickListener.OnClick();
            }
        } else {
            setUncheckedBackground();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public interface OnCheckBoxClickListener {
        void OnClick();
    }
}
