package com.dianping.titans.ui;

import org.json.JSONObject;

/**
 * What a page's bridge calls may change on its screen's title bar.
 */
public interface TitleBarHost {
    void setWebTitle(String title);

    void setTitleContentParams(JSONObject params);

    /** The colour of the page's loading progress line (0 hides it). */
    void setProgressColor(int color);
}
