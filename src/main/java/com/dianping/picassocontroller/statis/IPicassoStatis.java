package com.dianping.picassocontroller.statis;

import android.app.Activity;
import android.view.View;

public interface IPicassoStatis {

    /**
     * 记录点击事件的打点
     *
     * @param category
     *         类型
     * @param element
     *         业务块的标识
     * @param cid
     *         在element中的cid
     */
    public void recordClickEvent(String category, View element, String cid);

    /**
     * 记录业务展示的曝光打点
     *
     * @param category
     *         类型
     * @param element
     *         业务块的标识
     * @param cid
     *         在element中的cid
     */
    public void recordViewEvent(String category, View element, String cid);

    /**
     * 页面打点注册
     */
    public void start(Activity activity);

    /**
     * Pairs with start for the same Activity.
     */
    public void end(Activity activity);

    /**
     * Called per Activity, like start and end.
     */
    public void clearHistory(Activity activity);
}
