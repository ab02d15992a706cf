package com.sankuai.xm.imui.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.SessionManager;
import com.sankuai.xm.imui.theme.PageTheme;
import com.sankuai.xm.imui.theme.ThemeManager;

/**
 * The IM UI's screens: they take the page theme of the open chat's channel.
 */
public class BaseActivity extends FragmentActivity {

    protected void initTheme() {
        SessionId session = SessionManager.getInstance().getCurrentSession();
        PageTheme pageTheme = ThemeManager.getInstance().getPageTheme(session != null ? session.getChannel() : 0);
        // No theme leaves the screen's look as its layout has it.
        if (pageTheme == null) return;
        onThemeChanged(pageTheme);
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onThemeChanged(PageTheme pageTheme) {
    }

    /** The screen's content, which the theme's backgrounds go on. */
    protected View getActivityContentView() {
        return findViewById(android.R.id.content);
    }
}
