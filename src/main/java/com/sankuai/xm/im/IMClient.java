package com.sankuai.xm.im;

import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.im.message.bean.UnknownMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.pub.PubEventInfo;
import com.sankuai.xm.pub.PubFileInfo;
import com.sankuai.xm.pub.PubImageInfo;
import com.sankuai.xm.pub.PubLinkInfo;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubTextInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM core as the app sees it: the module configuration, the chats of the signed-in account
 * with their unread counts, and the listeners told when a chat of their channel changes.
 */
public class IMClient {

    public abstract static class ResultCallback<T> {
        public abstract void onResult(T result);
    }

    public interface SessionChangeListener {
        void onSessionChanged(List<Session> sessions);

        void onSessionDeleted(List<Session> sessions);
    }

    /** Turns this device's clock into the server's, by the difference the long connection measured. */
    public static class ServerTimeProvider {
        private volatile long delta;

        public void setDelta(long delta) {
            this.delta = delta;
        }

        public long toServerTime(long localMillis) {
            return localMillis + delta;
        }
    }

    /** The unread counts of the channel's chats that changed. */
    public interface UnreadChangeListener {
        void onUnreadChanged(List<com.sankuai.xm.im.session.entry.UnreadInfo> hints);
    }

    /**
     * The long connection's events: signed in, its state, signed out, pushed off by another
     * device, refused.
     */
    public interface ConnectionListener {
        /** lastDeviceData: what the device the account last signed in from told of itself (JSON), or "". */
        void onConnected(long uid, String cookie, String deviceKey, String lastDeviceData);

        void onStatusChanged(ConnectStatus status);

        void onLogoff(boolean kickOff);

        void onKickedOut(long uid, int reason);

        void onAuthError(int code);
    }

    /** Messages that came to the channel's chats, online (pushed) or pulled after sign-in. */
    public interface ReceiveMessageListener {
        void onReceived(List<com.sankuai.xm.im.message.bean.IMMessage> list, boolean isOnline);
    }

    /** A download's progress (0 to 100) and its end: result 14 downloaded to path, 13 failed, 15 cancelled. */
    public interface DownloadListener {
        void onProgress(String url, int percent);

        void onFinish(String url, String path, int result);
    }

    /** A sent message's read receipts changed, or a kept message changed (a receipt read it). */
    public interface MessageListener {
        void onReceiptUpdated(com.sankuai.xm.im.message.bean.ReceiptResult receipt);

        void onMessageUpdated(com.sankuai.xm.im.message.bean.IMMessage message);
    }

    private static final IMClient INSTANCE = new IMClient();

    private final Map<SessionId, Session> sessions = new LinkedHashMap<>();
    private final Map<Short, List<SessionChangeListener>> sessionListeners = new LinkedHashMap<>();
    private final Map<Short, List<UnreadChangeListener>> unreadListeners = new LinkedHashMap<>();
    private final ServerTimeProvider serverTimeProvider = new ServerTimeProvider();
    private final com.sankuai.xm.im.message.receipt.ReceiptController receiptController = new com.sankuai.xm.im.message.receipt.ReceiptController();
    private final List<com.sankuai.xm.im.listener.MessageStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<Short, List<ReceiveMessageListener>> messageListeners = new LinkedHashMap<>();
    private final List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<>();
    private final Map<SessionId, ResultCallback<Integer>> deleteCallbacks = new LinkedHashMap<>();
    private final Map<SessionId, com.sankuai.xm.im.message.history.HistoryController.HistoryMessageCallback> historyCallbacks = new LinkedHashMap<>();
    private long uid;
    private short channel;
    private short appId;
    private IMSDK imSDK;

    public static IMClient getInstance() {
        return INSTANCE;
    }

    public void setModuleConfig(Map<ModuleConfig.Module, ModuleConfig.ModuleSettings> settings) {
        ModuleConfig.setModules(settings);
    }

    public void registerSessionChangeListener(short channel, SessionChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (sessionListeners) {
            List<SessionChangeListener> list = sessionListeners.get(channel);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                sessionListeners.put(channel, list);
            }
            list.add(listener);
        }
    }

    public void registerUnreadChangeListener(short channel, UnreadChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (unreadListeners) {
            List<UnreadChangeListener> list = unreadListeners.get(channel);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                unreadListeners.put(channel, list);
            }
            list.add(listener);
        }
    }

    /**
     * The unread messages of every chat on the channel, or of all chats for channel -1.
     */
    public void getUnreadCount(short channel, ResultCallback<Integer> callback) {
        int count = 0;
        synchronized (sessions) {
            for (Session session : sessions.values()) {
                if (channel == -1 || session.getSessionId().getChannel() == channel) {
                    count += session.getUnreadCount();
                }
            }
        }
        callback.onResult(count);
    }

    public void addListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerMessageListener(short channel, ReceiveMessageListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (messageListeners) {
            List<ReceiveMessageListener> list = messageListeners.get(channel);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                messageListeners.put(channel, list);
            }
            list.add(listener);
        }
    }

    public void unregisterMessageListener(short channel, ReceiveMessageListener listener) {
        synchronized (messageListeners) {
            List<ReceiveMessageListener> list = messageListeners.get(channel);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** Hears how the account's sent messages fare (sent, failed). */
    public void addMessageStateListener(com.sankuai.xm.im.listener.MessageStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /** A sent message's state changed: its listeners hear it, as the UI's bean. */
    private void onMessageStatus(short channel, String msgUuid) {
        if (imSDK == null || stateListeners.isEmpty()) {
            return;
        }
        IMMessage message = imSDK.getMessage(msgUuid);
        if (message == null) {
            message = imSDK.getGroupMessage(msgUuid);
        }
        if (message == null) {
            return;
        }
        com.sankuai.xm.im.message.bean.IMMessage bean = toBean(message);
        bean.setChannel(channel);
        for (com.sankuai.xm.im.listener.MessageStateListener listener : stateListeners) {
            listener.onMessageStatusChanged(bean, bean.getMsgStatus());
        }
    }

    /** The receipts of the account's messages: the connection's receipt packets go to it. */
    public com.sankuai.xm.im.message.receipt.ReceiptController getReceiptController() {
        return receiptController;
    }

    /** Now, on the server's clock. */
    public long getCurrentStamp() {
        return serverTimeProvider.toServerTime(System.currentTimeMillis());
    }

    /** A kept message changed (a receipt marked it read): the state listeners hear its status. */
    public void onMessageChanged(com.sankuai.xm.im.message.bean.IMMessage message) {
        message.setChannel(channel);
        for (com.sankuai.xm.im.listener.MessageStateListener listener : stateListeners) {
            listener.onMessageStatusChanged(message, message.getMsgStatus());
        }
    }

    public ServerTimeProvider getServerTimeProvider() {
        return serverTimeProvider;
    }

    /** The kept message of the chat kind (category 2: a group's) with the uuid, or null. */
    public void queryMessageByUuid(int category, String msgUuid, ResultCallback<com.sankuai.xm.im.message.bean.IMMessage> callback) {
        IMMessage message = null;
        if (imSDK != null) {
            message = category == 2 ? imSDK.getGroupMessage(msgUuid) : imSDK.getMessage(msgUuid);
        }
        callback.onResult(message == null ? null : toBean(message));
    }

    /** The signed-in account's uid, 0 before sign-in. */
    public long getUid() {
        return uid;
    }

    /** The channel the app's chats are on. */
    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    /** Tells the connection listeners of a sign-in (result 0) or a refusal. */
    public void onLoginRes(int res, long uid, String cookie, String deviceKey, String lastDeviceData) {
        for (ConnectionListener listener : connectionListeners) {
            if (res == 0) {
                listener.onConnected(uid, cookie, deviceKey, lastDeviceData);
            } else {
                listener.onAuthError(res);
            }
        }
    }

    public void onConnectStatusChanged(ConnectStatus status) {
        for (ConnectionListener listener : connectionListeners) {
            listener.onStatusChanged(status);
        }
    }

    public void onLogoff(boolean kickOff) {
        for (ConnectionListener listener : connectionListeners) {
            listener.onLogoff(kickOff);
        }
    }

    public void onKickoff(long uid, int reason) {
        for (ConnectionListener listener : connectionListeners) {
            listener.onKickedOut(uid, reason);
        }
    }

    /**
     * A new account signs in: the chats of the one before are not its own.
     */
    public void setUid(long uid) {
        if (this.uid != uid) {
            synchronized (sessions) {
                sessions.clear();
            }
            this.uid = uid;
        }
    }

    /**
     * Chats with users or groups changed (a message came, went or was read): each one's session
     * on the channel takes the chat's unread count and time.
     */
    public void onChatListChange(short channel, List<IMChatList> chats) {
        if (chats == null || chats.isEmpty()) {
            return;
        }
        Map<SessionId, Session> changed = new LinkedHashMap<>();
        synchronized (sessions) {
            for (IMChatList chat : chats) {
                SessionId id = new SessionId(chat.chatId, chat.isGroup ? 2 : 1, chat.peerAppid, channel);
                Session session = sessions.get(id);
                if (session == null) {
                    session = new Session(id);
                    sessions.put(id, session);
                }
                session.setUnreadCount(chat.unread);
                session.setStamp(Math.max(session.getStamp(), chat.stamp));
                com.sankuai.xm.im.message.bean.IMMessage last = lastMessage(chat);
                last.setChannel(channel);
                session.setMessage(last);
                changed.put(id, session);
            }
        }
        notifySessionChanged(channel, changed);
        notifyUnreadChanged(channel, changed);
    }

    /**
     * The IM SDK's events for the app on the channel: changes of the chat list reach the sessions.
     */
    public IMSDK.IIMListener imListener(final short channel) {
        return new IMSDK.IIMListener() {
            @Override
            public void onChatListChange(ArrayList<IMChatList> chats) {
                IMClient.this.onChatListChange(channel, chats);
            }

            @Override
            public void onDatabaseReady() {
            }

            @Override
            public void onPullOfflineMsgFinished() {
            }

            @Override
            public void onPullOfflineGrpMsgFinished() {
            }

            @Override
            public void onSendMessageRes(IMMessage msg) {
                onMessageStatus(channel, msg.msgUuid);
            }

            @Override
            public void onSendMessageStatus(String msgUuid, int msgStatus, int fileStatus) {
                onMessageStatus(channel, msgUuid);
            }

            @Override
            public void onRecvMessage(ArrayList<IMMessage> msgs) {
                IMClient.this.onReceiveMessages(channel, msgs);
            }

            @Override
            public void onRecvMessageStatus(String msgUuid, int msgStatus, int fileStatus) {
            }

            @Override
            public void onDeleteChatlistRes(int res, long peerUid, short peerAppid) {
                onSessionDeleted(channel, new SessionId(peerUid, 1, channel), res);
            }

            @Override
            public void onDeleteGroupChatlistRes(int res, long gid) {
                onSessionDeleted(channel, new SessionId(gid, 2, channel), res);
            }

            @Override
            public void onDeleteMessageRes(int res, String msgUuid) {
            }

            @Override
            public void onDeleteGroupMessageRes(int res, String msgUuid) {
            }

            @Override
            public void onQueryMessageRes(int res, long peerUid, short appId, ArrayList<IMMessage> msgs) {
                onHistory(new SessionId(peerUid, 1, channel), res, msgs);
            }

            @Override
            public void onQueryGroupMessageRes(int res, long gid, ArrayList<IMMessage> msgs) {
                onHistory(new SessionId(gid, 2, channel), res, msgs);
            }

            @Override
            public void onDownloadProgress(int schedule, String url) {
                for (DownloadListener listener : downloadListeners) {
                    listener.onProgress(url, schedule);
                }
            }

            @Override
            public void onDownloadFinish(int result, String url, String fileName) {
                for (DownloadListener listener : downloadListeners) {
                    listener.onFinish(url, fileName, result);
                }
            }

            @Override
            public void onUploadProgress(String msgUuid, int schedule) {
            }

            @Override
            public void onLocalSearchGInfo(String searchKey, List<GInfoItem> array) {
            }

            @Override
            public void onLocalSearchGInfoByUid(long uid, List<GInfoItem> array) {
            }

            @Override
            public void onLocalSearchMsgInfo(String searchKey, List<IMMessage> array) {
            }

            @Override
            public void onLocalSearchGrpMsgInfo(String searchKey, List<IMMessage> array) {
            }

            @Override
            public void onGrpListGetRes(int res, ArrayList<GListItem> glist) {
            }

            @Override
            public void onDeleteServerChatRes(int res, long chatId, short toAppid, int category) {
            }

            @Override
            public void onCancelMessageRes(int res, String msgUuid) {
            }

            @Override
            public void onCancelGroupMessageRes(int res, String msgUuid) {
            }
        };
    }

    /**
     * Public-account messages that came in on the channel: each counts as unread in its chat
     * unless this account sent it.
     */
    public void onReceivePubMessages(short channel, List<PubMessage> messages) {
        if (messages == null || !ModuleConfig.isEnabled(ModuleConfig.Module.PUB_CHAT)) {
            return;
        }
        Map<SessionId, Session> changed = new LinkedHashMap<>();
        synchronized (sessions) {
            for (PubMessage message : messages) {
                SessionId id = new SessionId(message.pubUid, 3, channel);
                Session session = sessions.get(id);
                if (session == null) {
                    session = new Session(id);
                    sessions.put(id, session);
                }
                if (message.sender != uid) {
                    session.setUnreadCount(session.getUnreadCount() + 1);
                }
                session.setStamp(Math.max(session.getStamp(), message.stamp));
                session.setMessage(toBean(message));
                changed.put(id, session);
            }
        }
        notifySessionChanged(channel, changed);
        List<com.sankuai.xm.im.message.bean.IMMessage> beans = new ArrayList<>();
        for (PubMessage message : messages) {
            beans.add(toBean(message));
        }
        notifyReceived(channel, beans);
    }

    /**
     * Messages of chats with users or groups that came on the channel go to its message listeners,
     * as the UI's message beans.
     */
    public void onReceiveMessages(short channel, List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<com.sankuai.xm.im.message.bean.IMMessage> beans = new ArrayList<>();
        for (IMMessage message : messages) {
            com.sankuai.xm.im.message.bean.IMMessage bean = toBean(message);
            bean.setChannel(channel);
            beans.add(bean);
        }
        notifyReceived(channel, beans);
    }

    private void notifyReceived(short channel, List<com.sankuai.xm.im.message.bean.IMMessage> beans) {
        List<ReceiveMessageListener> listeners;
        synchronized (messageListeners) {
            listeners = messageListeners.get(channel);
        }
        if (listeners != null && !beans.isEmpty()) {
            for (ReceiveMessageListener listener : listeners) {
                listener.onReceived(new ArrayList<>(beans), true);
            }
        }
    }

    /** A message of a chat with a user or a group as the UI's bean of its type. */
    public static com.sankuai.xm.im.message.bean.IMMessage toBean(IMMessage message) {
        com.sankuai.xm.im.message.bean.IMMessage bean;
        Object body = message.body;
        if (body instanceof IMTextInfo) {
            TextMessage text = new TextMessage();
            text.setText(((IMTextInfo) body).text);
            bean = text;
        } else if (body instanceof IMImageInfo) {
            IMImageInfo info = (IMImageInfo) body;
            ImageMessage image = new ImageMessage();
            image.setThumbnailUrl(info.thumbnailUrl);
            image.setNormalUrl(info.normalUrl);
            image.setOriginUrl(info.originUrl);
            image.setLocalPath(info.localPath);
            image.setWidth(info.thumbnailWidth);
            image.setHeight(info.thumbnailHeight);
            image.setOriginSize(info.originSize);
            image.setFormat(info.type);
            image.setToken(info.token);
            bean = image;
        } else if (body instanceof IMLinkInfo) {
            IMLinkInfo info = (IMLinkInfo) body;
            bean = link(info.title, info.image, info.content, info.link);
        } else if (body instanceof IMAudioInfo) {
            IMAudioInfo info = (IMAudioInfo) body;
            VoiceMessage voice = new VoiceMessage();
            voice.setUrl(info.url);
            voice.setToken(info.token);
            voice.setLocalPath(info.filepath);
            voice.setDuration(info.duration);
            voice.setCodec(info.codec);
            bean = voice;
        } else if (body instanceof IMFileInfo) {
            IMFileInfo info = (IMFileInfo) body;
            bean = file(info.name, info.path, info.size, info.format, info.url, info.token);
        } else if (body instanceof IMEventInfo) {
            EventMessage event = new EventMessage();
            event.setText(((IMEventInfo) body).text);
            event.setType(((IMEventInfo) body).type);
            bean = event;
        } else {
            bean = new UnknownMessage();
        }
        bean.setMsgType(message.msgType);
        bean.setCategory(message.isGroup ? 2 : 1);
        bean.setMsgId(message.msgId);
        bean.setMsgUuid(message.msgUuid);
        bean.setSts(message.stamp);
        // a send the server refused (its reason code from 900 on) failed, as one that timed out
        bean.setMsgStatus(message.msgStatus >= IMConst.MsgStatus.IM_MSG_STATUS_SEND_FAIL_BEGIN
                ? IMConst.MsgStatus.IM_MSG_STATUS_SENDFAIL : message.msgStatus);
        bean.setFileStatus(message.fileStatus);
        bean.setChatId(message.chatId);
        bean.setPeerAppId(message.peerAppid);
        bean.setFromUid(message.sender);
        bean.setFromName(message.fromNick);
        bean.setExtension(message.extension);
        return bean;
    }

    /** A public-account chat's message as the UI's bean of its type (category 3). */
    public static com.sankuai.xm.im.message.bean.IMMessage toBean(PubMessage message) {
        com.sankuai.xm.im.message.bean.IMMessage bean;
        Object body = message.body;
        if (body instanceof PubTextInfo) {
            TextMessage text = new TextMessage();
            text.setText(((PubTextInfo) body).text);
            bean = text;
        } else if (body instanceof PubImageInfo) {
            PubImageInfo info = (PubImageInfo) body;
            ImageMessage image = new ImageMessage();
            image.setThumbnailUrl(info.thumbnailUrl);
            image.setNormalUrl(info.normalUrl);
            image.setOriginUrl(info.originUrl);
            image.setLocalPath(info.localPath);
            image.setFormat(info.type);
            image.setToken(info.token);
            bean = image;
        } else if (body instanceof PubLinkInfo) {
            PubLinkInfo info = (PubLinkInfo) body;
            bean = link(info.title, info.image, info.content, info.link);
        } else if (body instanceof PubFileInfo) {
            PubFileInfo info = (PubFileInfo) body;
            bean = file(info.name, info.path, info.size, info.format, info.url, info.token);
        } else if (body instanceof PubEventInfo) {
            EventMessage event = new EventMessage();
            event.setText(((PubEventInfo) body).text);
            event.setType(((PubEventInfo) body).type);
            bean = event;
        } else {
            bean = new UnknownMessage();
        }
        bean.setMsgType(message.type);
        bean.setCategory(3);
        bean.setMsgId(message.msgId);
        bean.setMsgUuid(message.msgUuid);
        bean.setSts(message.stamp);
        bean.setMsgStatus(message.msgStatus);
        bean.setFileStatus(message.fileStatus);
        bean.setChatId(message.pubUid);
        bean.setToUid(message.peerUid);
        bean.setFromUid(message.sender);
        bean.setFromName(message.fromNick);
        bean.setExtension(message.extension);
        return bean;
    }

    private static LinkMessage link(String title, String image, String content, String url) {
        LinkMessage link = new LinkMessage();
        link.setTitle(title);
        link.setImage(image);
        link.setContent(content);
        link.setLink(url);
        return link;
    }

    private static FileMessage file(String name, String path, int size, String format, String url, String token) {
        FileMessage file = new FileMessage();
        file.setName(name);
        file.setPath(path);
        file.setSize(size);
        file.setFormat(format);
        file.setUrl(url);
        file.setToken(token);
        return file;
    }

    /** The chat list's last message of the chat, as the UI's bean of its type. */
    private static com.sankuai.xm.im.message.bean.IMMessage lastMessage(IMChatList chat) {
        IMMessage message = new IMMessage();
        message.isGroup = chat.isGroup;
        message.peerAppid = chat.peerAppid;
        message.chatId = chat.chatId;
        message.sender = chat.sender;
        message.stamp = chat.stamp;
        message.msgType = chat.msgType;
        message.msgStatus = chat.msgStatus;
        message.msgUuid = chat.msgUuid;
        message.fromNick = chat.fromNick;
        message.groupName = chat.groupName;
        message.extension = chat.extension;
        message.body = chat.body;
        return toBean(message);
    }

    /** The IM SDK the app signed in with, and the app's id on the IM server. */
    public void attach(IMSDK imSDK, short appId) {
        this.imSDK = imSDK;
        this.appId = appId;
        imSDK.setGInfoListener(groupListener);
    }

    /** The callbacks waiting for the server's members of each group. */
    private final Map<Long, List<ResultCallback<List<GMemberInfo>>>> memberQueries = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The members of group gid: those the SDK keeps, or (none kept, or fromServer) those the server
     * gives; null when they could not be had.
     */
    public void queryGroupMembers(long gid, boolean fromServer, ResultCallback<List<GMemberInfo>> callback) {
        List<GMemberInfo> kept = imSDK == null || fromServer ? null : imSDK.getGroupMembers(gid);
        if (imSDK == null || kept != null) {
            callback.onResult(kept);
            return;
        }
        memberQueries.computeIfAbsent(gid, k -> new CopyOnWriteArrayList<>()).add(callback);
        imSDK.queryGroupMembers(gid);
    }

    /** The IM SDK's group results: the members a query waits for. */
    private final IGInfoListener groupListener = new IGInfoListener() {
        @Override
        public void onQueryGrpMembersRes(int res, long gid, ArrayList<GMemberInfo> members) {
            List<ResultCallback<List<GMemberInfo>>> waiting = memberQueries.remove(gid);
            for (int i = 0; waiting != null && i < waiting.size(); i++) {
                waiting.get(i).onResult(res == 0 ? members : null);
            }
        }

        @Override
        public void onGroupCreateRes(int seq, long gid) {
        }

        @Override
        public void onGroupDestroyRes(int result, long gid) {
        }

        @Override
        public void onGroupExitRes(int result, long gid) {
        }

        @Override
        public void onQueryGInfoRes(int result, long gid, GInfoItem item) {
        }

        @Override
        public void onUpdateGInfoRes(int result, long gid, String gname, String avatarUrl) {
        }

        @Override
        public void onQueryGrpPermitsRes(int seq, long gid, java.util.HashMap<String, Boolean> permits) {
        }

        @Override
        public void onAddGrpListRes(int result, long gid) {
        }

        @Override
        public void onRemoveGrpListRes(int result, long gid) {
        }

        @Override
        public void onSetGrpPermitsRes(int result, long gid, java.util.HashMap<String, Boolean> permits) {
        }

        @Override
        public void onGroupMembersAddRes(int result, long gid, ArrayList<Long> failUids) {
        }

        @Override
        public void onGroupMembersRemoveRes(int result, long gid, ArrayList<Long> failUids) {
        }

        @Override
        public void onGroupManagerTransferRes(int result, long gid, long uid) {
        }

        @Override
        public void onGroupNoticeRes(long gid, int noticeType, String content) {
        }
    };

    public short getAppId() {
        return appId;
    }

    public void addDownloadListener(DownloadListener listener) {
        ((CopyOnWriteArrayList<DownloadListener>) downloadListeners).addIfAbsent(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public android.content.Context getContext() {
        return imSDK.getContext();
    }

    public String getFileDir(int type) {
        return getDirectory(type);
    }

    /** The folder the SDK keeps files of a message type in: 2 voice, 3 video, 4 image, 8 file. */
    public String getDirectory(int type) {
        IMMgr mgr = imSDK.getMgr();
        switch (type) {
            case 2:
                return mgr.getVmFolder();
            case 3:
                return mgr.getVideoFoldr();
            case 4:
                return mgr.getImgFolder();
            case 8:
                return mgr.getFileFolder();
            default:
                return mgr.getIMFolder();
        }
    }

    /** Where a received attachment of the url is kept, as the core names it when the message comes. */
    public java.io.File getDownloadFile(int type, String url) {
        return new java.io.File(imSDK.getMgr().getIMFolder() + com.sankuai.xm.base.util.FileUtils.getCacheFileName(url));
    }

    /** Downloads the url to path now (not queued behind the automatic downloads); the listeners hear how it goes. */
    public void download(com.sankuai.xm.im.message.bean.IMMessage message, String url, String path, int priority) {
        String token = message instanceof com.sankuai.xm.im.message.bean.MediaMessage
                ? ((com.sankuai.xm.im.message.bean.MediaMessage) message).getToken() : null;
        com.sankuai.xm.im.download2.DownloadRequest request = new com.sankuai.xm.im.download2.DownloadRequest(priority, url, token);
        request.downloadPath = path;
        request.isAddQueue = false;
        com.sankuai.xm.im.download2.DownloadManager.getInstance().addRequest(request);
    }

    public void downloadFile(FileMessage message, String url, String path, int priority) {
        download(message, url, path, priority);
    }

    public void cancelDownload(String url) {
        imSDK.cancelDownloadTask(url);
    }

    public void unregisterSessionChangeListener(short channel, SessionChangeListener listener) {
        synchronized (sessionListeners) {
            List<SessionChangeListener> list = sessionListeners.get(channel);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** The sessions on every channel. */
    public void getAllSessions(ResultCallback<List<Session>> callback) {
        callback.onResult(getSessions((short) -1));
    }

    public void getSessions(short channel, ResultCallback<List<Session>> callback) {
        callback.onResult(getSessions(channel));
    }

    /** Takes the chat off this device's chat list, with its messages when deleteMessage. */
    public void deleteLocalSession(SessionId sessionId, boolean deleteMessage, final ImCallback<Void> callback) {
        if (imSDK == null) {
            callback.onFailure(-1, "IM SDK not initialized");
            return;
        }
        synchronized (deleteCallbacks) {
            deleteCallbacks.put(sessionId, new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer res) {
                    if (res == 0) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(res, "delete chat failed");
                    }
                }
            });
        }
        if (sessionId.getCategory() == 2) {
            imSDK.deleteGroupChatlist(sessionId.getChatId(), deleteMessage);
        } else {
            imSDK.deleteChatList(sessionId.getChatId(), sessionId.getPeerAppId(), deleteMessage);
        }
    }

    /** Deletes the chat on the server too, so the account's other devices lose it. */
    public void deleteServerSession(SessionId sessionId, boolean deleteMessage, ImCallback<Void> callback) {
        if (imSDK != null) {
            imSDK.deleteServerChat(sessionId.getChatId(), sessionId.getPeerAppId(), sessionId.getCategory());
        }
        deleteLocalSession(sessionId, deleteMessage, callback);
    }

    /** The chats' messages count as read, here and (through the server) on the account's other devices. */
    public void readSessions(List<SessionId> sessionIds, ImCallback<Void> callback) {
        if (imSDK == null) {
            if (callback != null) {
                callback.onFailure(-1, "IM SDK not initialized");
            }
            return;
        }
        for (SessionId sessionId : sessionIds) {
            // a chat opened and left counts as read
            if (sessionId.getCategory() == 2) {
                imSDK.notifyJoinGroupChat(sessionId.getChatId());
                imSDK.notifyLeaveGroupChat(sessionId.getChatId());
            } else {
                imSDK.notifyJoinChat(sessionId.getChatId(), sessionId.getPeerAppId());
                imSDK.notifyLeaveChat(sessionId.getChatId(), sessionId.getPeerAppId());
            }
        }
        imSDK.syncRead();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /** The chat's kept messages older than ts (0: the newest), newest first, at most limit. */
    public void getMessages(SessionId sessionId, long ts, int limit, ResultCallback<List<com.sankuai.xm.im.message.bean.IMMessage>> callback) {
        List<com.sankuai.xm.im.message.bean.IMMessage> result = new ArrayList<>();
        if (imSDK != null) {
            ArrayList<IMMessage> list = new ArrayList<>();
            if (sessionId.getCategory() == 2) {
                imSDK.getGroupMessage(sessionId.getChatId(), ts, limit, list);
            } else {
                imSDK.getMessage(sessionId.getPeerAppId(), sessionId.getChatId(), ts, limit, list);
            }
            for (IMMessage message : list) {
                result.add(toBean(message));
            }
        }
        callback.onResult(result);
    }

    /** Asks the server for the chat's messages older than msgId (0: the newest); the callback hears them. */
    public void getHistoryMessages(SessionId sessionId, long msgId, int limit, boolean fromServer,
                                   com.sankuai.xm.im.message.history.HistoryController.HistoryMessageCallback callback) {
        if (imSDK == null) {
            callback.onFailure(-1, "IM SDK not initialized");
            return;
        }
        SessionId key = new SessionId(sessionId.getChatId(), sessionId.getCategory(), channel);
        synchronized (historyCallbacks) {
            historyCallbacks.put(key, callback);
        }
        if (sessionId.getCategory() == 2) {
            imSDK.queryGroupMessageByMsgId(sessionId.getChatId(), msgId, limit);
        } else {
            imSDK.queryMessageByMsgId(sessionId.getPeerAppId(), sessionId.getChatId(), msgId, limit);
        }
    }

    private void onHistory(SessionId sessionId, int res, List<IMMessage> msgs) {
        com.sankuai.xm.im.message.history.HistoryController.HistoryMessageCallback callback;
        synchronized (historyCallbacks) {
            callback = historyCallbacks.remove(sessionId);
        }
        if (callback == null) {
            return;
        }
        if (res != 0) {
            callback.onFailure(res, "query history failed");
            return;
        }
        List<com.sankuai.xm.im.message.bean.IMMessage> beans = new ArrayList<>();
        if (msgs != null) {
            for (IMMessage message : msgs) {
                beans.add(toBean(message));
            }
        }
        callback.onSuccess(sessionId, beans, !beans.isEmpty());
    }

    /** The sessions on the channel, or on all channels for -1. */
    public List<Session> getSessions(short channel) {
        List<Session> list = new ArrayList<>();
        synchronized (sessions) {
            for (Session session : sessions.values()) {
                if (channel == -1 || session.getSessionId().getChannel() == channel) {
                    list.add(session);
                }
            }
        }
        return list;
    }

    /**
     * Deletes the chat from this device's chat list (its messages stay); the callback hears the
     * store's result.
     */
    public void deleteSession(SessionId sessionId, IMSDK imSDK, ResultCallback<Integer> callback) {
        synchronized (deleteCallbacks) {
            deleteCallbacks.put(sessionId, callback);
        }
        if (sessionId.getCategory() == 2) {
            imSDK.deleteGroupChatlist(sessionId.getChatId(), false);
        } else {
            imSDK.deleteChatList(sessionId.getChatId(), sessionId.getPeerAppId(), false);
        }
    }

    private void onSessionDeleted(short channel, SessionId sessionId, int res) {
        ResultCallback<Integer> callback;
        synchronized (deleteCallbacks) {
            callback = deleteCallbacks.remove(sessionId);
        }
        Session removed = null;
        if (res == 0) {
            synchronized (sessions) {
                removed = sessions.remove(sessionId);
            }
        }
        if (removed != null) {
            List<SessionChangeListener> listeners;
            synchronized (sessionListeners) {
                listeners = sessionListeners.get(channel);
            }
            if (listeners != null) {
                List<Session> deleted = new ArrayList<>();
                deleted.add(removed);
                for (SessionChangeListener listener : listeners) {
                    listener.onSessionDeleted(deleted);
                }
            }
        }
        if (callback != null) {
            callback.onResult(res);
        }
    }

    private void notifySessionChanged(short channel, Map<SessionId, Session> changed) {
        if (changed.isEmpty()) {
            return;
        }
        List<SessionChangeListener> listeners;
        synchronized (sessionListeners) {
            listeners = sessionListeners.get(channel);
        }
        if (listeners != null) {
            for (SessionChangeListener listener : listeners) {
                listener.onSessionChanged(new ArrayList<>(changed.values()));
            }
        }
    }

    private void notifyUnreadChanged(short channel, Map<SessionId, Session> changed) {
        List<UnreadChangeListener> listeners;
        synchronized (unreadListeners) {
            listeners = unreadListeners.get(channel);
        }
        if (listeners == null || changed.isEmpty()) {
            return;
        }
        List<com.sankuai.xm.im.session.entry.UnreadInfo> hints = new ArrayList<>();
        for (Session session : changed.values()) {
            hints.add(new com.sankuai.xm.im.session.entry.UnreadInfo(session.getSessionId(), session.getUnreadCount()));
        }
        for (UnreadChangeListener listener : listeners) {
            listener.onUnreadChanged(hints);
        }
    }
}
