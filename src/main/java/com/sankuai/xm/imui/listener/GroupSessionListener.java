/*
 * Removes group-chat session records from the group controller when a session's unread count drops
 * to zero or below, or when sessions are deleted. Both paths go through removeGroupSession, which
 * acts only on category 2; session change notifications trigger nothing.
 */
package com.sankuai.xm.imui.listener;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.session.entry.UnreadInfo;
import com.sankuai.xm.imui.controller.group.GroupController;

import java.util.List;

/**
 * 会话未读数及会话删除回调类，用于移除对应的群会话记录
 */
public class GroupSessionListener implements IMClient.UnreadChangeListener, IMClient.SessionChangeListener {

    static {
        com.meituan.android.paladin.b.a("896c9cca3d0042ad1b02b1306a3d5d3f");
    }

    @Override
    public void onUnreadChanged(List<UnreadInfo> hints) {
        if (CollectionUtils2.isEmpty(hints)) {
            return;
        }

        for (UnreadInfo hint : hints) {
            if (hint == null) {
                continue;
            }
            //未读数不大于0时，移除对应的群会话记录
            if (hint.getUnreadCount() > 0) {
                continue;
            }

            // Only hints with a count of 0 or less get here: a count of 3 is skipped, while 0
            // removes the record.
            removeGroupSession(hint.getSessionId());
        }
    }

    @Override
    public void onSessionDeleted(List<Session> deletedSessions) {
        removeGroupSessions(deletedSessions);
    }

    /**
     * 将需要删除的session列表删除
     */
    private void removeGroupSessions(List<Session> deletedSessions) {
        if (CollectionUtils2.isEmpty(deletedSessions)) {
            return;
        }
        for (Session session : deletedSessions) {
            if (session == null) {
                continue;
            }
            removeGroupSession(session.getSessionId());
        }
    }

    /**
     * 根据session删除对应的记录
     */
    private void removeGroupSession(SessionId session) {
        // 2: 群聊会话
        if (session.getCategory() == 2) {
            // Sessions of other categories are left alone; the SessionId is dereferenced with no
            // null check, so callers must pass a non-null id.
            GroupController.getInstance().removeSession(session);
        }
    }

    /**
     * Session changes cause no removal, so this callback is empty.
     */
    @Override
    public void onSessionChanged(List<Session> changedSessions) {
    }
}
