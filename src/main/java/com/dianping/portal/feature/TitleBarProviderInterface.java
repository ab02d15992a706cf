package com.dianping.portal.feature;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A host that owns a title bar and lets the page set its title, background and buttons.
 */
public interface TitleBarProviderInterface {
    void setBarTitle(CharSequence title);

    void setBarSubtitle(CharSequence subtitle);

    void setTitlebarBackground(Drawable drawable);

    void showTitlebar();

    void hideTitlebar();

    void addRightViewItem(View rightView, String tag, View.OnClickListener listener);

    void removeRightViewItem(String tag);

    void removeAllRightViewItem();

    View findRightViewItemByTag(String tag);

    void setTitleCustomView(View titleView);

    void setTitleCustomView(View titleView, boolean showLeftButton, boolean showRightButton);

    void setShowLeftButton(boolean isShowLeftButton);

    void setShowRightButton(boolean isShowRightButton);
}
