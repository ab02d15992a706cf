/*
 * Holds per-instance resource ids, colors and a background drawable for a web title bar, each
 * starting from a default set when the object is created. Icons, progress background, error
 * layout, search box icon and background drawable can be replaced through setters before the title
 * bar reads them; the colors and the title shadow icon have only getters, so an instance keeps
 * their defaults. Getters return the stored values unchanged.
 */
package com.dianping.titans.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.dianping.dppos.R;
import com.dianping.titans.widget.BaseTitleBar;
import com.meituan.android.paladin.b;

/**
 * titlebar样式资源，可通过setter替换默认资源
 */
public class TitleBarStyle {
    // 通用的webview返回箭头icon
    private int backIcon = b.a(R.drawable.ic_web_back);
    // webview 分享icon
    private int shareIcon = b.a(R.drawable.icon_web_share);
    // webview 搜索icon
    private int searchIcon = b.a(R.drawable.ic_web_search);
    // webview 带文字的返回箭头
    private int backTextIcon = b.a(R.drawable.ic_web_back_text);
    // webview 带关闭icon
    private int closeIcon = b.a(R.drawable.ic_web_close);
    // webview 进度条背景图
    private int progressBg = b.a(R.drawable.webview_progress_bg);
    // webview 加载失败的时候展示的布局
    private int errorLayout = b.a(R.layout.titans_error_item);
    // webview 搜索框icon
    private int searchBoxIcon = b.a(R.drawable.search_box_icon);
    /**
     * parseColor on a six-digit "#RRGGBB" string yields an opaque color: "#999999" becomes
     * 0xFF999999 and "#f0f0f0" below becomes 0xFFF0F0F0.
     */
    private int textColor = Color.parseColor("#999999");
    private int backgroundColor = Color.parseColor("#f0f0f0");
    /**
     * Color.WHITE is 0xFFFFFFFF, the default for the title, subtitle, button, progress, shadow,
     * divider and tint colors alike.
     */
    private int titleColor = Color.WHITE;
    private int subtitleColor = Color.WHITE;
    private int buttonColor = Color.WHITE;
    private int progressColor = Color.WHITE;
    private int shadowColor = Color.WHITE;
    private int dividerColor = Color.WHITE;
    private int tintColor = Color.WHITE;
    /**
     * Stays null until setBackgroundDrawable is called, so callers of getBackgroundDrawable must
     * handle null.
     */
    private Drawable backgroundDrawable;
    private BaseTitleBar titleBar;
    private int titleShadowIcon = b.a(R.drawable.titans_title_shadow);

    static {
        b.a("174bc2887e75b7d694d5edae854f6752");
    }

    /**
     * Setters store the id as given, with no check that it names a resource of the expected kind.
     */
    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }

    public void setShareIcon(int shareIcon) {
        this.shareIcon = shareIcon;
    }

    public void setSearchIcon(int searchIcon) {
        this.searchIcon = searchIcon;
    }

    public void setBackTextIcon(int backTextIcon) {
        this.backTextIcon = backTextIcon;
    }

    public void setCloseIcon(int closeIcon) {
        this.closeIcon = closeIcon;
    }

    public void setProgressBg(int progressBg) {
        this.progressBg = progressBg;
    }

    /**
     * Replaces the layout resource id returned by getErrorLayout, whose default is
     * titans_error_item.
     */
    public void setErrorLayout(int errorLayout) {
        this.errorLayout = errorLayout;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public int getShareIcon() {
        return shareIcon;
    }

    public int getSearchIcon() {
        return searchIcon;
    }

    public int getBackTextIcon() {
        return backTextIcon;
    }

    public int getCloseIcon() {
        return closeIcon;
    }

    public int getProgressBg() {
        return progressBg;
    }

    public int getErrorLayout() {
        return errorLayout;
    }

    public int getSearchBoxIcon() {
        return searchBoxIcon;
    }

    public void setSearchBoxIcon(int searchBoxIcon) {
        this.searchBoxIcon = searchBoxIcon;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    /**
     * Passing null returns to the default state with no background drawable.
     */
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public BaseTitleBar getTitleBar() {
        return titleBar;
    }

    public int getTintColor() {
        return tintColor;
    }

    public int getTitleShadowIcon() {
        return titleShadowIcon;
    }
}
