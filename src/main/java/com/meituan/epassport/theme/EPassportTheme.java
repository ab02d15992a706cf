/*
 * Holds the look and login options of the SDK screens: colours, drawables, texts, click listeners
 * and feature switches. A Builder collects the options with defaults, and build copies them into a
 * new theme through the constructor. After build, only agreementChecked, smsEnabled and the
 * options that have a setter in the later block can change. The other fields in that later block
 * never take a value from the Builder, so a theme always reports their initial values for them.
 */
package com.meituan.epassport.theme;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

@Deprecated
public class EPassportTheme {

    // theme
    private int themeColor;
    private int buttonBackground;
    private int logo;
    /**
     * Copied from the Builder, where it defaults to ACCOUNT_MOBILE.
     */
    private LoginType loginType;
    private boolean showRegister;
    private int titleRes;
    private int backIcon;
    private int listSelectedIcon;
    private View.OnClickListener leftClickListener;

    /**
     * Defaults to -1 in the Builder when setStyleRes is not called.
     */
    private int styleRes;
    private boolean smsEnabled;
    private boolean guideEnabled;
    private boolean accountLoginEnabled;

    /**
     * Not copied from the Builder, so every new theme starts with false here until
     * setAgreementChecked is called.
     */
    private boolean agreementChecked;
    private boolean showSmsTab;
    private String footerText;
    private View.OnClickListener rightClickListener;

    //top status color
    private int statusColor = -1;

    @DrawableRes
    private int checkedColor;
    @DrawableRes
    private int uncheckedColor;

    private int tabNormalColor;
    private int textColor;
    private int dividerColor;
    /**
     * The constructor overwrites this initializer with the Builder's value. The Builder has no
     * setter for it, so it is always true.
     */
    private boolean titleVisible = true;

    static {
        b.a("9079102d932da3b2572cd830da00fb45");
    }

    /**
     * Copies the options field by field. A field added to the Builder must also be copied here;
     * otherwise the theme keeps its own initial value.
     */
    public EPassportTheme(Builder builder) {
        themeColor = builder.themeColor;
        buttonBackground = builder.buttonBackground;
        logo = builder.logo;
        loginType = builder.loginType;
        showRegister = builder.showRegister;
        titleRes = builder.titleRes;
        backIcon = builder.backIcon;
        listSelectedIcon = builder.listSelectedIcon;
        leftClickListener = builder.leftClickListener;
        styleRes = builder.styleRes;

        // The Builder has no setters for showSmsTab, footerText or rightClickListener. As a result
        // every theme shows the SMS tab, has a null footer text and has no right click listener.
        showSmsTab = builder.showSmsTab;
        footerText = builder.footerText;
        rightClickListener = builder.rightClickListener;

        // The colour fields from here to dividerColor also have no Builder setters except
        // statusColor, so they always carry the Builder defaults.
        statusColor = builder.statusColor;
        uncheckedColor = builder.uncheckedColor;
        checkedColor = builder.checkedColor;
        tabNormalColor = builder.tabNormalColor;
        textColor = builder.textColor;
        dividerColor = builder.dividerColor;
        guideEnabled = builder.guideEnabled;
        accountLoginEnabled = builder.accountLoginEnabled;
        titleVisible = builder.titleVisible;

        // setSmsEnabled can still change this value after build.
        smsEnabled = builder.smsEnabled;
    }

    public boolean isAccountLoginEnabled() {
        return accountLoginEnabled;
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTabNormalColor() {
        return tabNormalColor;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public int getUncheckedColor() {
        return uncheckedColor;
    }

    public boolean isAgreementChecked() {
        return agreementChecked;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public boolean isSmsEnabled() {
        return smsEnabled;
    }

    /**
     * This makes a built theme mutable. A change is seen by every holder of this instance,
     * ThemeHolder.theme included when it points here.
     */
    public void setAgreementChecked(boolean agreementChecked) {
        this.agreementChecked = agreementChecked;
    }

    public boolean isShowSmsTab() {
        return showSmsTab;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public boolean isShowRegister() {
        return showRegister;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getListSelectedIcon() {
        return listSelectedIcon;
    }

    public int getButtonBackground() {
        return buttonBackground;
    }

    public int getLogo() {
        return logo;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public int getStyleRes() {
        return styleRes;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public String getFooterText() {
        return footerText;
    }

    public View.OnClickListener getRightClickListener() {
        return rightClickListener;
    }

    public View.OnClickListener getLeftClickListener() {
        return leftClickListener;
    }

    // Settings the screens of the later SDK read. They start at these defaults; the ones with a
    // setter are switched at run time (tenant login, part mode, WeChat login and bind).
    private boolean interCodeEnabled;
    /**
     * Read through isTenantEnabled and written through setShowTenant.
     */
    private boolean showTenant;
    private boolean partMode;
    private boolean wxBindMode;
    private boolean wxLoginEnabled;
    private boolean keepPassword;
    private boolean warnHint;
    private boolean waimaiHint;
    private boolean showWaimaiSignUp;
    private boolean showMobileLoginWarning;
    private boolean registerWarningEnabled;
    /**
     * This is the only field in the group that starts as true. It has no setter, so
     * isAccountCacheEnabled always returns true.
     */
    private boolean accountCacheEnabled = true;
    private boolean keepTenantInput;
    private boolean erpAccountErrorEnabled;
    /**
     * Starts at -1, and getBackgroundColorResId returns that value because nothing assigns it.
     */
    @ColorRes
    private int backgroundColorResId = -1;
    /**
     * Starts at 0, which Android does not use as a resource id.
     */
    @DrawableRes
    private int backgroundResId;
    /**
     * Starts at -1 with no assignment, like backgroundColorResId.
     */
    @StringRes
    private int rightViewText = -1;
    /**
     * Stays null together with anotherWayListener, because neither field is assigned.
     */
    private String anotherWayText;
    private View.OnClickListener anotherWayListener;

    public boolean isInterCodeEnabled() {
        return interCodeEnabled;
    }

    public boolean isTenantEnabled() {
        return showTenant;
    }

    public void setShowTenant(boolean showTenant) {
        this.showTenant = showTenant;
    }

    public void setPartMode(boolean partMode) {
        this.partMode = partMode;
    }

    public void setWxBindMode(boolean wxBindMode) {
        this.wxBindMode = wxBindMode;
    }

    public void setWxLoginEnabled(boolean wxLoginEnabled) {
        this.wxLoginEnabled = wxLoginEnabled;
    }

    /**
     * Returns false, because keepPassword starts false and has no setter. The same holds for the
     * other getters in this group whose field has no setter.
     */
    public boolean showKeepPassword() {
        return keepPassword;
    }

    public boolean showWarnHint() {
        return warnHint;
    }

    public boolean showWaimaiHint() {
        return waimaiHint;
    }

    public boolean isShowWaimaiSignUp() {
        return showWaimaiSignUp;
    }

    public boolean isShowMobileLoginWarning() {
        return showMobileLoginWarning;
    }

    public boolean isRegisterWarningEnabled() {
        return registerWarningEnabled;
    }

    public boolean isAccountCacheEnabled() {
        return accountCacheEnabled;
    }

    public boolean isKeepTenantInput() {
        return keepTenantInput;
    }

    public boolean isErpAccountErrorEnabled() {
        return erpAccountErrorEnabled;
    }

    public int getBackgroundColorResId() {
        return backgroundColorResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getRightViewText() {
        return rightViewText;
    }

    public String getAnotherWayText() {
        return anotherWayText;
    }

    public View.OnClickListener getAnotherWayListener() {
        return anotherWayListener;
    }

    /**
     * Each setter stores one value and returns this for chaining. Calling build more than once
     * gives separate themes that share the same listener objects.
     */
    public static class Builder {
        /**
         * Holds a colour resource id, and that id is what getThemeColor returns, not a resolved
         * colour.
         */
        private int themeColor = R.color.epassport_theme_color;
        private int buttonBackground = b.a(R.drawable.epassport_default_btn_bg);
        /**
         * Defaults to -1 when setLogo is not called.
         */
        private int logo = -1;
        private LoginType loginType = LoginType.ACCOUNT_MOBILE;
        private boolean showRegister = false;
        private boolean smsEnabled = false;

        private boolean showSmsTab = true;
        private boolean guideEnabled = false;

        /**
         * Defaults to -1 when setTitleRes is not called.
         */
        private int titleRes = -1;
        private int backIcon = b.a(R.drawable.epassport_back);
        private int listSelectedIcon = b.a(R.drawable.epassport_list_item_selected);
        private int styleRes = -1;

        private View.OnClickListener leftClickListener;

        private String footerText;
        private View.OnClickListener rightClickListener;

        /**
         * Defaults to -1; setStatusColor is the only way to change it.
         */
        private int statusColor = -1;

        private int checkedColor = R.color.epassport_checked;
        private int uncheckedColor = R.color.epassport_unchecked;

        private int tabNormalColor = R.color.epassport_login_tab_normal;
        private int textColor = R.color.epassport_white;
        /**
         * Starts at 0, which Android does not use as a resource id, and has no setter.
         */
        private int dividerColor = 0;
        private boolean accountLoginEnabled = false;
        private boolean titleVisible = true;


        /**
         * top status color
         */
        public Builder setStatusColor(@ColorRes int statusColor) {
            this.statusColor = statusColor;
            return this;
        }

        public Builder setThemeColor(@ColorRes int color) {
            this.themeColor = color;
            return this;
        }

        public Builder setGuideEnabled(boolean enabled) {
            this.guideEnabled = enabled;
            return this;
        }

        public Builder setButtonBackground(@DrawableRes int res) {
            this.buttonBackground = res;
            return this;
        }

        public Builder setLogo(@DrawableRes int res) {
            this.logo = res;
            return this;
        }

        /**
         * Does not check for null, so a null value reaches getLoginType unchanged.
         */
        public Builder setLoginType(LoginType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setShowRegister(boolean show) {
            this.showRegister = show;
            return this;
        }

        /**
         * 开启 短信登录
         *
         * @param enabled 默认false
         * @return this
         */
        public Builder setSmsEnabled(boolean enabled) {
            this.smsEnabled = enabled;
            return this;
        }

        public Builder setTitleRes(@StringRes int resId) {
            this.titleRes = resId;
            return this;
        }

        public Builder setListSelectedIcon(@DrawableRes int listSelectedIcon) {
            this.listSelectedIcon = listSelectedIcon;
            return this;
        }

        public Builder setStyleRes(@StyleRes int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        public Builder setLeftClickListener(View.OnClickListener leftClickListener) {
            this.leftClickListener = leftClickListener;
            return this;
        }

        public Builder setBackIcon(@DrawableRes int backIcon) {
            this.backIcon = backIcon;
            return this;
        }

        /**
         * 开启 账号登录
         *
         * @param enabled 默认false
         * @return this
         */
        public Builder setAccountLoginEnabled(boolean enabled) {
            this.accountLoginEnabled = enabled;
            return this;
        }

        /**
         * Passes this Builder to the constructor, which reads its fields directly.
         */
        public EPassportTheme build() {
            return new EPassportTheme(this);
        }
    }

    /**
     * The Builder uses ACCOUNT_MOBILE when setLoginType is not called.
     */
    public enum LoginType {
        ACCOUNT,
        MOBILE,
        ACCOUNT_MOBILE,
        MOBILE_ACCOUNT
    }
}
