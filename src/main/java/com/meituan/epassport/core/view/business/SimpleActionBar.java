/*
 * Action bar styled from ThemeHolder.theme. Each constructor applies the theme's bar color, text
 * colors, optional right-side listener and optional right-side text. setLeftImage installs the
 * back icon with either the caller's click listener or one that finishes the hosting activity.
 */
package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.basis.PassportActionBar;
import com.meituan.epassport.theme.ThemeHolder;

public class SimpleActionBar extends PassportActionBar {

    static {
        b.a("f7953acab3e52595921b39e8f5af98fa");
    }

    public SimpleActionBar(Context context) {
        super(context);
        applyTheme();
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    private void applyTheme() {
        setBarBackground(ThemeHolder.theme.getThemeColor());
        setTitleColor(ThemeHolder.theme.getTextColor());
        setRightViewColor(ThemeHolder.theme.getTextColor());
        View.OnClickListener rightListener = ThemeHolder.theme.getRightClickListener();
        // The right listener is only replaced when the theme supplies one, so a null keeps the
        // bar's default.
        if (rightListener != null) {
            setRightClickListener(rightListener);
        }
        // A value of -1 means the theme sets no right text, and the existing text is kept.
        if (ThemeHolder.theme.getRightViewText() != -1) {
            setRightViewText(ThemeHolder.theme.getRightViewText());
        }
    }

    public void setLeftImage(final OnClickListener onClickListener) {
        int leftColor = ThemeHolder.theme.getBackIcon();
        // A back icon of -1 falls back to the built-in back drawable.
        setLeftViewColor(leftColor == -1 ? b.a(R.drawable.epassport_back) : leftColor);
        // A null listener means the left button finishes the hosting activity.
        if (onClickListener == null) {
            setLeftClickListener(FinishActivityClickListener.getInstance());
        } else {
            setLeftClickListener(onClickListener);
        }
    }

    static void finishActivity(final View view) {
        FragmentActivity activity = ViewUtils.findFragmentActivity(view);
        // When no FragmentActivity hosts the view, the click does nothing.
        if (activity != null) {
            activity.finish();
        }
    }
}
