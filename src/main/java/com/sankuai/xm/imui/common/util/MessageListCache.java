/*
 * Process-wide cache from a session id to the image messages picked out of a message list.
 * cacheMessages replaces any earlier list for that session, getMessages returns the stored list
 * itself or null, and removeMessages drops the entry. The map is a plain HashMap with no locking;
 * only the singleton creation is synchronized.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListCache {
    private static MessageListCache instance;
    private Map<String, List<ImageMessage>> messageMap;

    static {
        com.meituan.android.paladin.b.a("ec5edea022b9a2f66d6d3c9c15e113c0");
    }

    public static MessageListCache getInstance() {
        if (instance == null) {
            synchronized (MessageListCache.class) {
                // Checked again inside the lock so a thread that waited on the lock does not
                // create a second instance.
                if (instance == null) {
                    instance = new MessageListCache();
                }
            }
        }
        return instance;
    }

    private MessageListCache() {
        messageMap = new HashMap<>();
    }

    public void cacheMessages(String sessionId, List<IMMessage> messages) {
        // Null or empty input leaves any earlier entry in place rather than clearing it.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<ImageMessage> result = new ArrayList<>();
        for (IMMessage message : messages) {
            // Only messages of type 4 that are also ImageMessage instances are kept; a list with
            // none of them still stores an empty list, replacing the old one.
            if (message.getMsgType() == 4 && message instanceof ImageMessage) {
                result.add((ImageMessage) message);
            }
        }
        messageMap.put(sessionId, result);
    }

    public List<ImageMessage> getMessages(String sessionId) {
        return messageMap.get(sessionId);
    }

    public void removeMessages(String sessionId) {
        messageMap.remove(sessionId);
    }

}
