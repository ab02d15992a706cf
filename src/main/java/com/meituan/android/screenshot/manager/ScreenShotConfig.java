/*
 * Holds the settings for screenshot detection: menu items, listeners, a current-page provider,
 * pages to skip and two theme resource ids. A config is assembled through the nested Builder and
 * then only read back through getters. The private constructor takes each value from the Builder.
 * The item list is the Builder's own list object, so items added to the Builder after build() also
 * appear in every config it built.
 */
package com.meituan.android.screenshot.manager;

import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.android.screenshot.listener.ScreenShotActionListener;
import com.meituan.android.screenshot.listener.ScreenShotCallback;
import com.meituan.android.screenshot.listener.ScreenShotEventListener;
import com.meituan.android.screenshot.listener.ScreenShotPageProvider;
import com.meituan.android.screenshot.model.ScreenShotItemModel;

import java.util.ArrayList;
import java.util.List;

public class ScreenShotConfig {
    /**
     * 截图项列表
     */
    private List<ScreenShotItemModel> screenShotItems;

    /**
     * 回调方法
     */
    private ScreenShotCallback callback;

    /**
     * 截屏事件回调
     */
    private ScreenShotEventListener eventListener;

    /**
     * 截图中点击事件
     */
    private ScreenShotActionListener actionListener;

    /**
     * 获取当前页面Provider
     */
    private ScreenShotPageProvider pageProvider;

    /**
     * 设置不检测截图的页面列表
     */
    private List<String> excludedPages;

    private int themeStyle = R.style.ScreenshotThemeBase;

    private int floatThemeStyle = R.style.ScreenshotFloatThemeBase;

    static {
        com.meituan.android.paladin.b.a("6906ed36e55ac28e7c1c5c77488699f8");
    }

    /**
     * Assigns field by field from the Builder. Both lists are assigned by reference, not copied,
     * so the config and the Builder share the same list objects.
     */
    private ScreenShotConfig(Builder builder) {
        screenShotItems = builder.screenShotItems;
        callback = builder.callback;
        eventListener = builder.eventListener;
        actionListener = builder.actionListener;
        pageProvider = builder.pageProvider;
        excludedPages = builder.excludedPages;
        floatThemeStyle = builder.themeStyle;
        themeStyle = builder.floatThemeStyle;
    }

    /**
     * Returns the live list shared with the Builder, so a caller that modifies it changes what
     * every holder of this config sees.
     */
    public List<ScreenShotItemModel> getScreenShotItems() {
        return screenShotItems;
    }

    public ScreenShotCallback getCallback() {
        return callback;
    }

    public ScreenShotEventListener getEventListener() {
        return eventListener;
    }

    public ScreenShotActionListener getActionListener() {
        return actionListener;
    }

    public ScreenShotPageProvider getPageProvider() {
        return pageProvider;
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    public int getFloatThemeStyle() {
        return floatThemeStyle;
    }

    public List<String> getExcludedPages() {
        return excludedPages;
    }

    /**
     * Accumulates values for a ScreenShotConfig. build() may be called more than once, and each
     * config it returns shares this Builder's item list.
     */
    public static class Builder {
        private Context context;
        /**
         * Starts empty rather than null, so a built config returns a list even when no item was
         * added.
         */
        private List<ScreenShotItemModel> screenShotItems = new ArrayList<>();
        private ScreenShotCallback callback;
        private ScreenShotEventListener eventListener;
        private ScreenShotActionListener actionListener;
        private ScreenShotPageProvider pageProvider;
        private List<String> excludedPages;
        private int themeStyle;
        private int floatThemeStyle;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Null items are dropped silently and duplicates are not checked, so adding the same item
         * twice lists it twice. Returns this for chaining, e.g. new
         * Builder(ctx).addItem(a).addItem(b).build().
         */
        public Builder addItem(ScreenShotItemModel item) {
            if (item != null) {
                screenShotItems.add(item);
            }
            return this;
        }

        /**
         * Each call creates a new config from the Builder's current field values.
         */
        public ScreenShotConfig build() {
            return new ScreenShotConfig(this);
        }
    }
}
