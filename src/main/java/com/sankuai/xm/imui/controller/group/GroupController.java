package com.sankuai.xm.imui.controller.group;

import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.controller.group.bean.GroupMember;
import com.sankuai.xm.imui.controller.group.db.AtMeInfoDao;
import com.sankuai.xm.imui.listener.GroupMessageListener;
import com.sankuai.xm.imui.listener.GroupSessionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group chats' controller of the IM UI: the members of a session's group, through the IM
 * core, and the group messages that name the signed-in user (@me), kept in the user's database
 * until the group's chat is read, deleted or the message recalled.
 */
public class GroupController {
    private static final GroupController INSTANCE = new GroupController();

    private final AtMeInfoDao atMeInfoDao = new AtMeInfoDao(PersonalDBProxy.getInstance());
    private final Map<Short, List<IMClient.ReceiveMessageListener>> atMeListeners = new LinkedHashMap<>();
    private boolean initialized;

    public static GroupController getInstance() {
        return INSTANCE;
    }

    /** Follows the channel's messages and chats for the group records. */
    public synchronized void init(short channel) {
        if (initialized) {
            return;
        }
        initialized = true;
        IMClient.getInstance().registerMessageListener(channel, new GroupMessageListener());
        GroupSessionListener sessionListener = new GroupSessionListener();
        IMClient.getInstance().registerUnreadChangeListener(channel, sessionListener);
        IMClient.getInstance().registerSessionChangeListener(channel, sessionListener);
    }

    /** Hears the group messages of the channel (-1: of every channel) that name the user. */
    public void registerAtMeListener(short channel, IMClient.ReceiveMessageListener listener) {
        synchronized (atMeListeners) {
            List<IMClient.ReceiveMessageListener> list = atMeListeners.get(channel);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                atMeListeners.put(channel, list);
            }
            list.add(listener);
        }
    }

    public void addAtMeInfo(AtMeInfo info) {
        atMeInfoDao.save(info);
    }

    public void queryAtMeInfo(long gid, com.sankuai.xm.base.callback.Callback2<List<AtMeInfo>> callback) {
        atMeInfoDao.queryByGid(gid, callback);
    }

    public void dispatchMessages(short channel, List<IMMessage> messages) {
        List<IMClient.ReceiveMessageListener> listeners;
        synchronized (atMeListeners) {
            listeners = atMeListeners.get(channel);
        }
        if (listeners != null) {
            for (IMClient.ReceiveMessageListener listener : listeners) {
                listener.onReceived(new ArrayList<>(messages), true);
            }
        }
    }

    public void onMessageRecalled(String uuid) {
        atMeInfoDao.deleteByUuid(uuid);
    }

    /** The group's chat is read or gone: its @me records go. */
    public void removeSession(SessionId sessionId) {
        atMeInfoDao.deleteByGid(sessionId.getChatId());
    }

    /**
     * The members of the session's group (the core's, or the server's when fromServer or the core
     * keeps none); null when there is no group session or they could not be had.
     */
    public void queryGroupMembers(final SessionId sessionId, boolean fromServer, final IMClient.ResultCallback<List<GroupMember>> callback) {
        if (sessionId == null) {
            callback.onResult(null);
            return;
        }
        IMClient.getInstance().queryGroupMembers(sessionId.getChatId(), fromServer, new IMClient.ResultCallback<List<GMemberInfo>>() {
            @Override
            public void onResult(List<GMemberInfo> infos) {
                List<GroupMember> members = null;
                if (infos != null) {
                    members = new ArrayList<>();
                    for (GMemberInfo info : infos) {
                        members.add(new GroupMember(sessionId.getChatId(), info.uid, info.role));
                    }
                }
                callback.onResult(members);
            }
        });
    }
}
