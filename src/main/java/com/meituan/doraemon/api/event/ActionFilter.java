package com.meituan.doraemon.api.event;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Decides which actions MCEmitEvent subscribes to and which ones it dispatches.
 */
public interface ActionFilter {
    /**
     * 当前支持接收的Action列表
     */
    @NonNull
    List<String> getActions();

    /**
     * 过滤事件
     *
     * @param action 事件Action
     * @return 是否需要派发事件到IMCEventHandle
     */
    boolean filter(@NonNull String action);
}
