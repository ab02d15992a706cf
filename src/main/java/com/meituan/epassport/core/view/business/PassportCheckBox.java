/*
 * Image-view checkbox that shows its state by swapping background drawables. The checked and
 * unchecked resource ids are read from ThemeHolder.theme and loaded when the view is constructed.
 * When both drawables are plain colors, a check icon image is also drawn in the checked state.
 * toggle and setChecked both route through the same pair of background setters.
 */
package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.theme.ThemeHolder;

public class PassportCheckBox extends AppCompatImageView implements Checkable {

    private boolean checked;
    @DrawableRes
    private int checkedBackgroundRes = 0;
    @DrawableRes
    private int uncheckedBackgroundRes = 0;
    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;

    static {
        b.a("aed803ee296bb0d9717067534a1feffb");
    }

    /**
     * The other constructors chain to this one, so the drawables are always loaded from the theme.
     */
    public PassportCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDrawables();
    }

    public PassportCheckBox(Context context) {
        this(context, null);
    }

    public PassportCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @DrawableRes
    public int getCheckedBackgroundRes() {
        return checkedBackgroundRes;
    }

    /**
     * Only the id is stored. setChecked keeps using the drawables loaded by initDrawables.
     */
    public void setCheckedBackgroundRes(@DrawableRes final int checkedBackgroundRes) {
        this.checkedBackgroundRes = checkedBackgroundRes;
    }

    @DrawableRes
    public int getUnCheckedBackgroundRes() {
        return uncheckedBackgroundRes;
    }

    public void setUnCheckedBackgroundRes(@DrawableRes final int checkedBackgroundRes) {
        this.uncheckedBackgroundRes = checkedBackgroundRes;
    }

    private void initDrawables() {
        uncheckedBackgroundRes = ThemeHolder.theme.getUncheckedColor();
        checkedBackgroundRes = ThemeHolder.theme.getCheckedColor();
        uncheckedDrawable = uncheckedBackgroundRes == 0 ? null : ContextCompat.getDrawable(getContext(), uncheckedBackgroundRes);
        checkedDrawable = checkedBackgroundRes == 0 ? null : ContextCompat.getDrawable(getContext(), checkedBackgroundRes);

        // The view starts with the unchecked background, matching the checked field's default of
        // false.
        setBackgroundResource(uncheckedBackgroundRes);
    }

    public boolean hasColorDrawables() {
        // Both drawables must be ColorDrawables. If either is another kind, the checked state is
        // marked by the background alone.
        return uncheckedDrawable instanceof ColorDrawable && checkedDrawable instanceof ColorDrawable;
    }

    public void setCheckedBackground() {
        if (hasColorDrawables()) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), b.a(R.drawable.epassport_ic_checked)));
        }
        // A null checked drawable removes the background entirely.
        setBackgroundDrawable(checkedDrawable);
    }

    public void setUncheckedBackground() {
        setBackgroundDrawable(uncheckedDrawable);
        // Clearing the image removes any check icon left over from the checked state.
        setImageDrawable(null);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;

        if (checked) {
            setCheckedBackground();
        } else {
            setUncheckedBackground();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
