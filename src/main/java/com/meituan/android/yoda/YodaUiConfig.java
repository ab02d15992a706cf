/*
 * A UI configuration for BaseUiConfig, built through create and then chained setters that each
 * change and return the same instance. Values that are never set keep their defaults: style
 * resource -1, a null title and subtitle, and an empty JSON extras object.
 */
package com.meituan.android.yoda;

import android.support.annotation.StyleRes;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.config.ui.BaseUiConfig;

import org.json.JSONObject;

public final class YodaUiConfig implements BaseUiConfig {

    static {
        PaladinResources.register("ac7f8f5fa084c94a75432162898e5731");
    }

    private int type = 1;
    /**
     * -1 means no style resource was chosen; YodaConfirm.buildUiConfig uses the same -1 test on
     * its own style value.
     */
    private int styleRes = -1;
    private String title = null;
    private String subtitle = null;
    private JSONObject extras = new JSONObject();

    private YodaUiConfig() {
        // do nothing
    }

    public static YodaUiConfig create() {
        return new YodaUiConfig();
    }

    public YodaUiConfig setStyleRes(@StyleRes int styleRes) {
        this.styleRes = styleRes;
        return this;
    }

    public YodaUiConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public YodaUiConfig setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    @Override
    public int getStyleRes() {
        return styleRes;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Replaces the whole extras object and does not merge it; passing null makes getExtras return
     * null.
     */
    public YodaUiConfig setExtras(JSONObject extras) {
        this.extras = extras;
        return this;
    }

    @Override
    public JSONObject getExtras() {
        return extras;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
