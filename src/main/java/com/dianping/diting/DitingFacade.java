package com.dianping.diting;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Static entry point for page tracking. Every call goes to the shared StatisticsPageTracker
 * instance, so all callers share one page-start-time map.
 */
public final class DitingFacade {

    static {
        com.meituan.android.paladin.b.a("3749c1afe86911fe2981d42854626302");
    }

    /**
     * Only static methods are used, so no instances are created.
     */
    private DitingFacade(){}

       /**
     * Activity页面的首次显示回调
     *
     * @param context Activity或Fragment
     */
    public static void trackPageStart(@NonNull Context context) {
        StatisticsPageTracker.getInstance().trackPageStart(context);
    }

    /**
     * Activity页面的消失回调
     *
     * @param context Activity或Fragment
     */
    public static void trackPageEnd(@NonNull Context context) {
        StatisticsPageTracker.getInstance().trackPageEnd(context);
    }

     /**
     * 自定义的页面名称
     *
     * @param context  Activity 或 Fragment
     * @param pageName 自定义的页面名称
     */
    public static void setPageName(@NonNull Context context, String pageName) {

        StatisticsPageTracker.getInstance().setPageName(context, pageName);
    }

    /**
     * 自定义的页面参数
     *
     * @param context    Activity 或 Fragment
     * @param pageParams 自定义的页面参数
     */
    public static void setPageParams(@NonNull Context context, PageParams pageParams) {

        StatisticsPageTracker.getInstance().setPageParams(context, pageParams);
    }

    /**
     * 开关页面的PV和PD曝光
     *
     * @param context Activity 或 Fragment
     * @param enabled true为开启自动曝光，false为禁用自动曝光。
     */
    public static void setPageTracking(@NonNull Context context, boolean enabled) {

        StatisticsPageTracker.getInstance().setPageTracking(context, enabled);
    }

    /**
     * 手动调用页面view回调
     *
     * @param context      Activity或Fragment
     * @param pageName     页面名
     * @param pageParams   统计参数，可以为null
     */
    public static void trackPageView(@NonNull Object context, @NonNull String pageName, final PageParams pageParams) {
        // pageName must be non-empty. The tracker returns without recording anything when it is
        // empty.
        StatisticsPageTracker.getInstance().trackPageView(context, pageName, pageParams);
    }

    /**
     * 手动调用页面disappear回调
     *
     * @param context      Activity或Fragment
     * @param pageName     页面名称
     * @param pageParams   统计参数，可以为null
     */
    public static void trackPageDisappear(@NonNull Object context, String pageName, final PageParams pageParams) {
        // With pageParams null, the parameters stored for the page by earlier calls are sent
        // instead and then cleared.
        StatisticsPageTracker.getInstance().trackPageDisappear(context, pageName, pageParams);
    }
}
