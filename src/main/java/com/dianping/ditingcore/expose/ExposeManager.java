/*
 * Declares the exposure-tracking API: views are registered with a statistic model under a page and
 * optionally a module, checked for visibility, and reported once per signature, with a history
 * that can be reset. getInstance hands out a single lazily created implementation. The type
 * constants are bit flags combined into a per-page mask, which picks the triggers that run an
 * exposure pass and whether full visibility is required.
 */
package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.ditingcore.model.BasicStatisticModel;

/**
 * 用户满足条件自动曝光管理类
 * 完成几件事：
 * 1、注册View/Model
 * 2、检测注册过的元素是否在可视区
 * 3、发送满足条件的View曝光数据
 * 4、管理曝光历史（历史记录也允许删除）
 **/
public abstract class ExposeManager {

    /**
     * 界面全局刷新时，按此模式处理
     */
    public static final int EXPOSE_TYPE_GLOBAL_LAYOUT = 1;

    /**
     * 列表滚动停止时，按此模式处理
     */
    public static final int EXPOSE_TYPE_SCROLL_STOP = 1 << 1;

    /**
     * 当View在低于整个View区域内的View全部可见时，才纳入曝光条件
     */
    public static final int EXPOSE_TYPE_FULL_VISIBLE = 1 << 4;

    private static ExposeManager mInstance;

    /**
     * The field is checked, then checked again under the class lock, so concurrent first calls
     * construct at most one instance.
     */
    public static ExposeManager getInstance() {
        if (mInstance == null) {
            synchronized (ExposeManager.class) {
                if (mInstance == null) {
                    mInstance = new ExposeManagerImpl();
                }
            }
        }
        // Every caller gets the same ExposeManagerImpl.
        return mInstance;
    }

    /**
     * 创建页面，初始化页面数据
     */
    public abstract void createPage(@NonNull Activity context);

    /**
     * 放弃页面，清理页面数据
     */
    public abstract void dropPage(@NonNull Activity context);

    /**
     * 清理页面，但保留页面数据
     */
    public abstract void cleanPage(@NonNull Activity context);

    /**
     * 清理模块，但该模块页面数据不会清空
     */
    public abstract void cleanModule(@NonNull Activity context, @NonNull Object moduleKey);

    /**
     * 对想要监控的View进行注册
     */
    public abstract void addView(@NonNull View view, BasicStatisticModel model);

    /**
     * 对想要监控的View进行注册
     */
    public abstract void addView(@NonNull View view, BasicStatisticModel model, Object module);

    /**
     * 对想要监控的View进行注册
     */
    public abstract void addView(@NonNull View view, String pageKey, BasicStatisticModel model,
                                 Object module);

    /**
     * 对想要监控的View进行移除
     */
    public abstract void removeView(@NonNull View view);

    /**
     * 对想要监控的View进行移除
     */
    public abstract void removeView(@NonNull View view, String pageKey);

    /**
     * 重置页面曝光历史
     */
    public abstract void resetHistory(@NonNull Activity activity);

    /**
     * 重置模块曝光历史
     */
    public abstract void resetHistoryModule(@NonNull Activity activity, @NonNull Object moduleKey);

    /**
     * 开启或关闭模块自动曝光
     */
    public abstract void enableAutoExpose(@NonNull Activity activity, boolean isAuto);

    /**
     * 设置自动曝光类型
     */
    public abstract void setExposeType(@NonNull Activity activity, int type);

    /**
     * 主动曝光页面中符合条件的View
     */
    public abstract void expose(@NonNull Activity activity);

    /**
     * 主动曝光模块中符合条件的View
     */
    public abstract void expose(@NonNull Activity activity, Object moduleKey);


    /***预留扩展接口**************************************************************/

    /**
     * 高级功能，当某些特殊页面无法完整通过曝光事件，
     * 又不想使用主动曝光，可以使用该方式来追加曝光
     * <p>
     * 页面级别的追加曝光，选择粗暴的方式，只检测可视区是否打中热区
     */
    public void exposed(@NonNull Activity activity) {
    }

}
