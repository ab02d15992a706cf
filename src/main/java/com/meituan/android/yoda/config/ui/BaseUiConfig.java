package com.meituan.android.yoda.config.ui;

import org.json.JSONObject;

/**
 * What a caller may set of the verification's look: a title and subtitle (description), the
 * style (theme), the business name and extra values. Each answers "not set" (null, or -1 for a
 * style) unless set.
 */
public interface BaseUiConfig {

    default String getTitle() {
        return null;
    }

    default String getSubtitle() {
        return null;
    }

    default int getStyleRes() {
        return -1;
    }

    default JSONObject getExtras() {
        return null;
    }

    default String getDescription() {
        return null;
    }

    default int getThemeRes() {
        return -1;
    }

    default String getBizName() {
        return null;
    }

    default JSONObject getExtraJson() {
        return null;
    }
}
