package com.dianping.diting;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Page tracking contract, with T as the parameter type. The Context methods drive automatic view
 * and disappear events keyed by the page. trackPageView and trackPageDisappear report manually for
 * any object used as a key.
 */
public abstract class PageTracker<T> {
    /**
     * Activity页面的首次显示回调
     *
     * @param context Activity或Fragment
     */
    public abstract void trackPageStart(@NonNull Context context);

    /**
     * Activity页面的消失回调
     *
     * @param context Activity或Fragment
     */
    public abstract void trackPageEnd(@NonNull Context context);

    /**
     * 自定义的页面名称
     *
     * @param context  Activity 或 Fragment
     * @param pageName 自定义的页面名称
     */
    public abstract void setPageName(@NonNull Context context, String pageName);

    /**
     * 自定义的页面参数
     *
     * @param context    Activity 或 Fragment
     * @param pageParams 自定义的页面参数
     */
    public abstract void setPageParams(@NonNull Context context, T pageParams);

    /**
     * 开关页面的PV和PD曝光
     *
     * @param context Activity 或 Fragment
     * @param enabled true为开启自动曝光，false为禁用自动曝光。
     */
    public abstract void setPageTracking(@NonNull Context context, boolean enabled);

    /**
     * 手动调用页面view回调
     *
     * @param context      Activity或Fragment
     * @param pageName     页面名
     * @param pageParams   统计参数，可以为null
     */
    public abstract void trackPageView(@NonNull Object context, @NonNull String pageName, final T pageParams);

    /**
     * 手动调用页面disappear回调
     *
     * @param context      Activity或Fragment
     * @param pageName     页面名称
     * @param pageParams   统计参数，可以为null
     */
    public abstract void trackPageDisappear(@NonNull Object context, String pageName, final T pageParams);
}
