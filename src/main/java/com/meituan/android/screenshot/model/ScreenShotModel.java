/*
 * Plain holder of a screenshot's URL and page; @Keep stops shrinking from renaming it.
 */
package com.meituan.android.screenshot.model;

import android.support.annotation.Keep;

@Keep
public class ScreenShotModel {
    public String screenshotUrl;
    public String screenshotPage;

    static {
        com.meituan.android.paladin.b.a("d10356d90ffdb6e18b5e4bd6c736d035");
    }
}
