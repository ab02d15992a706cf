package com.sankuai.xm.imui.listener;

import com.sankuai.xm.im.session.entry.Session;

import java.util.List;

/**
 * Registered per sid through ListenerRegistry.putEntryListener; a later put for the same sid
 * replaces it.
 */
public interface SessionListListener {
    /**
     * 新增或变化的Session回调
     * @param sessions Session信息
     */
    void onSessionsChanged(List<Session> sessions);

    /**
     * 删除Session回调
     * @param sessions Session信息
     */
    void onSessionsDeleted(List<Session> sessions);
}
