package com.dianping.titans.ui;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONObject;

/**
 * What a page's bridge calls may change on its screen's title bar.
 */
public interface TitleBarHost {
    void setWebTitle(String title);

    void setTitleContentParams(JSONObject params);

    /** The colour of the page's loading progress line (0 hides it). */
    void setProgressColor(int color);

    /** Shows or hides the page's loading progress. */
    void showProgressBar(boolean show);

    /** The page's buttons left (LL, LR) and right (RL, RR) of the title: a word, an icon, a tap. */
    void setLLButton(String text, String icon, boolean disable, View.OnClickListener listener);

    void setLRButton(String text, String icon, boolean disable, View.OnClickListener listener);

    void setRLButton(String text, String icon, boolean disable, View.OnClickListener listener);

    void setRRButton(String text, String icon, boolean disable, View.OnClickListener listener);

    /** A button showing the page's picture. */
    void setLLButton(Bitmap icon, View.OnClickListener listener);

    void setLRButton(Bitmap icon, View.OnClickListener listener);

    void setRLButton(Bitmap icon, View.OnClickListener listener);

    void setRRButton(Bitmap icon, View.OnClickListener listener);

    /** The bar's background colour (a page's setNavigationBar). */
    void setBackgroundColor(int color);

    /** Shows or hides the bar itself. */
    void showTitleBar(boolean show);

    /** The bar's title content, which takes the page's title settings (its colour, ...). */
    com.dianping.titans.widget.BaseTitleBar.ITitleContent getTitleContentV2();
}
