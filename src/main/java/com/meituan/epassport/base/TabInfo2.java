/*
 * Holds one tab's fixed description as immutable values: a string and a drawable resource id,
 * marked for lint, and the fragment class to create.
 */
package com.meituan.epassport.base;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One tab of BaseTabActivity: its title, its icon and the fragment it shows.
 */
public class TabInfo2 {

    private final int titleRes;
    private final int iconRes;
    private final Class<?> fragmentClass;

    /**
     * Stores all three as given without checks, so a 0 id or a null class passes through.
     */
    public TabInfo2(@StringRes int titleRes, @DrawableRes int iconRes, Class<?> fragmentClass) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.fragmentClass = fragmentClass;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }
}
