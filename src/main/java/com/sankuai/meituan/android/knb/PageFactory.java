/*
 * Supplies KnbDelegate instances. When given an Activity that has an Intent, it asks the Preloader
 * singleton to attach a preloaded page and falls back to a new delegate of the requested type. In
 * every other case it builds a new delegate.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;

import com.sankuai.meituan.android.knb.preload.Preloader;

/**
 * 页面工厂类, 优先取用预加载的页面
 */
public class PageFactory {

    static {
        com.meituan.android.paladin.b.a("8dfee6b3e87b336c1dbd6cc0f21d686f");
    }
    /**
     * 生成页面, 返回的页面可能是新创建页面, 也可能是取自预加载的页面
     * @param activity 页面所在activity
     * @param pageType 页面类型
     */
    public static KnbDelegate create(int pageType, Activity activity) {
        // Without an Activity or its Intent, no preload lookup is made. pageType is passed only to
        // a newly built delegate, never to one returned by the Preloader.
        if(activity != null && activity.getIntent() != null){
            KnbDelegate knbDelegate = Preloader.getInstance().attachPreloadedPage(activity);
            if(knbDelegate == null){
                knbDelegate = new KnbDelegate(pageType);
            }
            return knbDelegate;
        }
        return new KnbDelegate(pageType);
    }

    /**
     * @deprecated use @create(int, Activity) instead
     */
    @Deprecated
    public static KnbDelegate create(int pageType) {
        return new KnbDelegate(pageType);
    }
}
