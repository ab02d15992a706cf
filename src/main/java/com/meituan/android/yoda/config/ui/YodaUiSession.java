/*
 * Answers each look setting from the caller's config when it set one, and from the inherited
 * defaults otherwise; where the config has two getters for one setting, the first is asked before
 * the second. Empty text and -1 count as not set, except for the business name, which only null
 * leaves unset. After destroy() every setting falls back to the defaults.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The look of one verification: what the caller set (title, theme, extras) over the defaults.
 * Ends with {@link #destroy()}.
 */
public class YodaUiSession extends UiConfig.DefaultUiConfig {

    /**
     * Cleared by destroy(); each getter reads it once into a local, so a clear in between cannot
     * turn a checked config into a null dereference.
     */
    private BaseUiConfig config;

    public YodaUiSession(Context context, BaseUiConfig config) {
        this.config = config;
    }

    @Override
    public String getTitle() {
        BaseUiConfig c = config;
        if (c != null && !TextUtils.isEmpty(c.getTitle())) {
            return c.getTitle();
        }
        return super.getTitle();
    }

    @Override
    public String getDescription() {
        BaseUiConfig c = config;
        if (c != null && !TextUtils.isEmpty(c.getSubtitle())) {
            return c.getSubtitle();
        }
        // Reached only when the subtitle is null or empty.
        if (c != null && !TextUtils.isEmpty(c.getDescription())) {
            return c.getDescription();
        }
        return super.getDescription();
    }

    @Override
    public int getThemeRes() {
        BaseUiConfig c = config;
        if (c != null && c.getStyleRes() != -1) {
            return c.getStyleRes();
        }
        if (c != null && c.getThemeRes() != -1) {
            return c.getThemeRes();
        }
        return super.getThemeRes();
    }

    @Override
    public String getBizName() {
        BaseUiConfig c = config;
        if (c != null && c.getBizName() != null) {
            return c.getBizName();
        }
        return super.getBizName();
    }

    @Override
    public JSONObject getExtraJson() {
        BaseUiConfig c = config;
        if (c != null && c.getExtras() != null) {
            return c.getExtras();
        }
        if (c != null && c.getExtraJson() != null) {
            return c.getExtraJson();
        }
        return super.getExtraJson();
    }

    /** The session ends: the caller's config is let go. */
    public void destroy() {
        config = null;
    }
}
