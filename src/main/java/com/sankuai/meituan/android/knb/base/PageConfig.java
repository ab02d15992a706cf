/*
 * Mutable value holder implementing UrlFilter: setters store a URL, title, type and Context, and
 * the three UrlFilter getters return the stored values unchanged.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.titans.UrlFilter;

public class PageConfig implements UrlFilter {
    private String url;
    private String title;
    private String type;
    private Context context;

    static {
        PaladinResources.register("858a934c5463f2496ec66ce8a2d4b84e");
    }

    /**
     * No validation is done; each getter returns the last value set, or null if none was ever set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String getUrl() {
        return url;
    }


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }
}
