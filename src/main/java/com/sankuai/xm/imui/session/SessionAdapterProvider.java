/*
 * Declares what a session host supplies: an extension adapter for the session banner and one for
 * page events.
 */
package com.sankuai.xm.imui.session;

import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.adapter.IPageEventAdapter;

public interface SessionAdapterProvider {
    /**
     * 获取会话横幅扩展适配器
     */
    IBannerAdapter getBannerAdapter();

    /**
     * 获取会话页面事件扩展适配器
     */
    IPageEventAdapter getPageEventAdapter();
}
