/*
 * Declares the contract for a row layout built on NovaLinearLayout: subclasses toggle a red alert
 * with info text, report whether the red mark shows, and supply a title.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.widget.view.NovaLinearLayout;

public abstract class UserProfileBaseItem extends NovaLinearLayout {
    public UserProfileBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setRedAlert(boolean isVisible, String info);

    public abstract boolean isRedMarkVisible();

    public abstract String getTitle();
}
