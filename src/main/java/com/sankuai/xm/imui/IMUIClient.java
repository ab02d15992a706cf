/*
 * UI-side entry point, held as one instance, that turns UI message beans and session ids into
 * calls on the core IMSDK and the user-info SDK. Each request fetches those SDKs from IMUIManager
 * afresh and returns -1, calls onFailure or does nothing when they are not set up. sendMessage
 * builds a core message whose body depends on the bean's class. A card lookup answers from stored
 * user data or, on a miss, parks the callback by uid until CardListener hears the server's reply.
 * The session helpers list chats, load messages oldest first and mark chats opened, left or read.
 */
package com.sankuai.xm.imui;

import android.content.Context;

import com.sankuai.xm.im.IMAudioInfo;
import com.sankuai.xm.im.IMCalendarInfo;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConst;
import com.sankuai.xm.im.IMFileInfo;
import com.sankuai.xm.im.IMImageInfo;
import com.sankuai.xm.im.IMLinkInfo;
import com.sankuai.xm.im.IMSDK;
import com.sankuai.xm.im.IMTextInfo;
import com.sankuai.xm.im.IMVideoInfo;
import com.sankuai.xm.im.message.bean.CalendarEventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.controller.vcard.LegacyVCard;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.entity.SessionViewEntry;
import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.StarItem;
import com.sankuai.xm.uinfo.UConfigItem;
import com.sankuai.xm.uinfo.UInfoSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UI side's requests to the IM SDK: the card of a user, from the user data the SDK holds (asked of
 * the server's user directory when it holds none yet).
 */
public class IMUIClient {

    /**
     * Created when the class loads; the pending card queries and the card listener below belong to
     * this one instance, so every caller shares them.
     */
    private static final IMUIClient INSTANCE = new IMUIClient();

    public static IMUIClient getInstance() {
        return INSTANCE;
    }

    /** The signed-in account's uid, 0 before sign-in. */
    public long getCurrentUid() {
        return com.sankuai.xm.im.IMClient.getInstance().getUid();
    }

    /**
     * Sends the message to its chat (chatId: the user, or the group for category 2) over the long
     * connection; 0 when it went out (its uuid then names it), else the SDK's error, -1 when the
     * SDK is not set up. resend: the message went out before and failed.
     */
    public int sendMessage(IMMessage message, boolean resend) {
        // Looked up on each call, so a request made before the SDK is set up returns -1 instead of
        // failing.
        IMSDK imSDK = IMUIManager.getInstance().getIMSDK();
        if (imSDK == null || message == null) {
            return -1;
        }
        // Only category 2 goes the group way; every other category, 1 and 3 included, takes the
        // user path.
        boolean group = message.getCategory() == 2;
        // A resend is named only by the uuid the first send gave the bean, plus the group flag; no
        // body is rebuilt.
        if (resend) {
            return imSDK.resendMessage(message.getMsgUuid(), group);
        }
        // The core message type follows the bean's own, for example 1 for a TextMessage or 3 for a
        // VideoMessage.
        com.sankuai.xm.im.IMMessage msg = com.sankuai.xm.im.IMMessage.createIMMessage(message.getMsgType());
        msg.isGroup = group;
        msg.chatId = message.getChatId();
        msg.peerAppid = message.getPeerAppId();
        msg.extension = message.getExtension();
        // Each bean class gets its own body type. A bean of any other class, such as
        // LocationMessage, leaves msg.body as createIMMessage made it.
        if (message instanceof TextMessage) {
            IMTextInfo body = new IMTextInfo();
            body.text = ((TextMessage) message).getText();
            msg.body = body;
        } else if (message instanceof LinkMessage) {
            LinkMessage link = (LinkMessage) message;
            IMLinkInfo body = new IMLinkInfo();
            body.title = link.getTitle();
            body.image = link.getImage();
            body.content = link.getContent();
            body.link = link.getLink();
            msg.body = body;
        } else if (message instanceof ImageMessage) {
            IMImageInfo body = new IMImageInfo();
            body.localPath = ((ImageMessage) message).getLocalPath();
            body.type = ((ImageMessage) message).getFormat();
            body.uploadOrigin = ((ImageMessage) message).isUploadOrigin();
            msg.body = body;
        } else if (message instanceof FileMessage) {
            FileMessage file = (FileMessage) message;
            IMFileInfo body = new IMFileInfo();
            body.name = file.getName();
            body.path = file.getPath();
            body.size = file.getSize();
            body.format = file.getFormat();
            msg.body = body;
        } else if (message instanceof VideoMessage) {
            VideoMessage video = (VideoMessage) message;
            IMVideoInfo body = new IMVideoInfo();
            body.videoPath = video.getLocalPath();
            body.screenshotPath = video.getScreenshotPath();
            body.duration = (int) video.getDuration();
            body.size = video.getSize();
            body.width = video.getWidth();
            body.height = video.getHeight();
            msg.body = body;
        } else if (message instanceof VoiceMessage) {
            VoiceMessage voice = (VoiceMessage) message;
            IMAudioInfo body = new IMAudioInfo();
            body.filepath = voice.getLocalPath();
            body.codec = voice.getCodec();
            // The voice body keeps duration as a short, so a duration above 32767 does not keep
            // its value.
            body.duration = (short) voice.getDuration();
            msg.body = body;
        } else if (message instanceof CalendarEventMessage) {
            CalendarEventMessage event = (CalendarEventMessage) message;
            IMCalendarInfo body = new IMCalendarInfo();
            body.dtstart = event.getDtstart();
            body.dtend = event.getDtend();
            body.summary = event.getSummary();
            body.location = event.getLocation();
            body.trigger = event.getTrigger();
            body.participant = event.getParticipant();
            body.remark = event.getRemark();
            body.calendarID = event.getCalendarId();
            msg.body = body;
        }
        // res is the SDK's code and is returned as is; the bean is updated below whatever it is.
        int res = imSDK.sendMessage(msg);
        message.setFromUid(getCurrentUid());
        // the core names the message's uuid when it keeps it (its first state event)
        message.setMsgUuid(msg.msgUuid);
        // The bean is marked sending even when res is non-zero; resends skip all of these updates.
        message.setMsgStatus(IMConst.MsgStatus.IM_MSG_STATUS_SENDING);
        return res;
    }

    /** Recalls the message (by its uuid) for everyone in its chat; 0 when asked, -1 when the SDK is not set up. */
    public int cancelMessage(IMMessage message) {
        IMSDK imSDK = IMUIManager.getInstance().getIMSDK();
        if (imSDK == null || message == null) {
            return -1;
        }
        // Category 2 uses the group recall and any other category the user recall; both go by uuid
        // alone.
        return message.getCategory() == 2 ? imSDK.cancelGroupMessage(message.getMsgUuid()) : imSDK.cancelMessage(message.getMsgUuid());
    }

    /** Deletes the message (by its uuid) from this device's history of its chat. */
    public void deleteMessage(IMMessage message) {
        // Returns quietly, with nothing reported, when the SDK or the message is missing.
        IMSDK imSDK = IMUIManager.getInstance().getIMSDK();
        if (imSDK == null || message == null) {
            return;
        }
        if (message.getCategory() == 2) {
            imSDK.deleteGroupMessage(message.getMsgUuid());
        } else {
            imSDK.deleteMessage(message.getMsgUuid());
        }
    }

    /**
     * Only the card's uid is used. A stored entry answers at once on the caller's thread, while a
     * miss waits for the server's reply. callback must not be null, since every path calls it.
     */
    public void queryVCardInfo(LegacyVCard vcard, ImCallback callback) {
        UInfoSDK uInfoSDK = IMUIManager.getInstance().getUInfoSDK();
        if (uInfoSDK == null) {
            callback.onFailure(-1, "IM SDK not initialized");
            return;
        }
        UInfoSDK.UInfoItem item;
        // A RuntimeException from the lookup counts as no stored entry, so the query falls through
        // to the server.
        try {
            item = uInfoSDK.getUInfo(vcard.getUid());
        } catch (RuntimeException e) {
            item = null;
        }
        if (item == null) {
            // not kept here yet: the user directory's card, when it answers
            waitForCard(uInfoSDK, vcard.getUid(), callback);
            // The server is asked only after the callback is queued, so even a fast reply finds it
            // waiting. Two misses for the same uid send two requests.
            uInfoSDK.queryUInfo(vcard.getUid());
            return;
        }
        callback.onSuccess(toVCard(item));
    }

    /**
     * Maps a uid to the callbacks waiting on its card; it is read and changed only while holding
     * this instance's lock.
     */
    private final Map<Long, List<ImCallback>> cardQueries = new HashMap<>();
    /**
     * Made and registered on the first miss only, with the UInfoSDK of that moment, and never
     * removed.
     */
    private UInfoSDK.IUInfoListener cardListener;

    /**
     * Synchronized so that two misses at once cannot both register a listener or drop each other's
     * list. A second query for the same uid joins the existing list: two queries for uid 42 before
     * a reply leave [cb1, cb2], and one reply answers both.
     */
    private synchronized void waitForCard(UInfoSDK uInfoSDK, long uid, ImCallback callback) {
        if (cardListener == null) {
            cardListener = new CardListener();
            uInfoSDK.register(cardListener);
        }
        List<ImCallback> waiting = cardQueries.get(uid);
        if (waiting == null) {
            waiting = new ArrayList<>();
            cardQueries.put(uid, waiting);
        }
        waiting.add(callback);
    }

    /**
     * The list is taken out under the lock and the callbacks run outside it, so a callback that
     * starts a new query for the same uid gets a fresh list. A reply for a uid that nothing here
     * waits on is dropped.
     */
    private void onCard(int rescode, long uid, UInfoSDK.UInfoItem item) {
        List<ImCallback> waiting;
        synchronized (this) {
            waiting = cardQueries.remove(uid);
        }
        if (waiting == null) {
            return;
        }
        for (ImCallback callback : waiting) {
            // Success needs both rescode 0 and an item; a 0 with no item is reported as a failure
            // with code 0.
            if (rescode == 0 && item != null) {
                callback.onSuccess(toVCard(item));
            } else {
                callback.onFailure(rescode, "no card for " + uid);
            }
        }
    }

    /**
     * The uid fills both id and bizId, and the nick fills both name and nickname: uid 42 with nick
     * x gives id 42, bizId 42, name x and nickname x. The status text stays null; only statusCode
     * is set.
     */
    private static VCardInfo toVCard(UInfoSDK.UInfoItem item) {
        VCardInfo info = new VCardInfo();
        info.id = item.uid;
        info.bizId = item.uid;
        info.avatarUrl = item.avatar;
        info.type = item.user_type;
        info.name = item.nick;
        info.nickname = item.nick;
        info.statusCode = item.status;
        info.extra = item.json_ext;
        return info;
    }

    /** Hears the user directory's answers to the card queries; the SDK's other answers are not the UI's. */
    private final class CardListener implements UInfoSDK.IUInfoListener {
        @Override
        public void onQueryUInfoRes(int rescode, long uid, UInfoSDK.UInfoItem uinfo) {
            onCard(rescode, uid, uinfo);
        }

        /**
         * The remaining callbacks are empty, so this listener reacts to nothing else the UInfoSDK
         * reports.
         */
        @Override
        public void onGetBuddyList(int rescode, ArrayList<RosterItem> buddylist) {
        }

        @Override
        public void onAddBuddyRes(int rescode, long uid) {
        }

        @Override
        public void onDeleteBuddyRes(int rescode, long uid) {
        }

        @Override
        public void onQueryCompanyInfoRes(int rescode, long nonce, String companyPortraitList) {
        }

        @Override
        public void onBatchQueryCompanyUInfoRes(int rescode, HashMap<Long, String> companyInfoList) {
        }

        @Override
        public void onBatchQueryUInfoRes(int rescode, HashMap<Long, UInfoSDK.UInfoItem> uInfoItemList) {
        }

        @Override
        public void onSearchUInfoRes(int rescode, UInfoSDK.UInfoItem[] uinfo) {
        }

        @Override
        public void onUpdateUInfoRes(int rescode, UInfoSDK.UInfoItem[] info) {
        }

        @Override
        public void onUpdateMyInfoRes(int resCode, UInfoSDK.UInfoItem item) {
        }

        @Override
        public void onUpdateMyPortraitRes(int resCode) {
        }

        @Override
        public void onUpdateRosterInfoRes(int resCode, RosterItem item) {
        }

        @Override
        public void onStarSetRes(int resCode, boolean setStar, List<Long> list) {
        }

        @Override
        public void onSetConfigRes(int rescode, String reqId, String domainName, String configValue) {
        }

        @Override
        public void onDeleteConfigRes(int rescode, String reqId, String domainName) {
        }

        @Override
        public void onSetConfigsRes(int rescode, ArrayList<UConfigItem> cfgs) {
        }

        @Override
        public void onQueryConfigRes(int rescode, ArrayList<UConfigItem> ucfgs) {
        }

        @Override
        public void onUpdateMyExtendInfo(int rescode, Map<String, Object> extendInfos) {
        }

        @Override
        public void onRemoveMyExtendInfo(int rescode, String key) {
        }

        @Override
        public void onAddToBlackListRes(int rescode, long uid) {
        }

        @Override
        public void onRemoveFromBlackListRes(int rescode, long uid) {
        }

        @Override
        public void onLocalSearchUInfo(String key, List<UInfoSDK.UInfoItem> uidList) {
        }

        @Override
        public void onQueryStarListRes(int rescode, List<StarItem> starItems) {
        }
    }

    /** The chats of the app's channel as the chat list's entries. */
    public void loadSessions(IMClient.ResultCallback<List<SessionViewEntry>> callback) {
        // Built and delivered on the caller's thread before the method returns, one entry per
        // session in IMClient's current channel; no SDK check is made here.
        List<SessionViewEntry> entries = new ArrayList<>();
        for (Session session : IMClient.getInstance().getSessions(IMClient.getInstance().getChannel())) {
            entries.add(new SessionViewEntry(session));
        }
        callback.onResult(entries);
    }

    /** The chat's kept messages, newest last, at most count; empty before the user's data is open. */
    public List<IMMessage> loadMessages(SessionId sessionId, int count) {
        List<IMMessage> result = new ArrayList<>();
        IMSDK imSDK = IMUIManager.getInstance().getIMSDK();
        // A missing SDK also gives the empty list.
        if (imSDK == null) {
            return result;
        }
        ArrayList<com.sankuai.xm.im.IMMessage> list = new ArrayList<>();
        // A group chat is read by its chat id alone, while other chats also pass the peer's app
        // id. Both read from offset 0, up to count messages.
        if (sessionId.getCategory() == 2) {
            imSDK.getGroupMessage(sessionId.getChatId(), 0, count, list);
        } else {
            imSDK.getMessage(sessionId.getPeerAppId(), sessionId.getChatId(), 0, count, list);
        }
        // Walks the SDK's list backwards, so a filled list [c, b, a] comes back as [a, b, c], each
        // item converted by IMClient.toBean.
        for (int i = list.size() - 1; i >= 0; i--) {
            result.add(IMClient.toBean(list.get(i)));
        }
        return result;
    }

    /** The chat is on screen (true) or left (false): what came in and comes while it is open is read. */
    public void setSessionOpen(SessionId sessionId, boolean open) {
        IMSDK imSDK = IMUIManager.getInstance().getIMSDK();
        if (imSDK == null) {
            return;
        }
        // Group chats use the join and leave group calls, and other chats the join and leave chat
        // calls with the peer's app id; open true joins and false leaves.
        if (sessionId.getCategory() == 2) {
            if (open) {
                imSDK.notifyJoinGroupChat(sessionId.getChatId());
            } else {
                imSDK.notifyLeaveGroupChat(sessionId.getChatId());
            }
        } else if (open) {
            imSDK.notifyJoinChat(sessionId.getChatId(), sessionId.getPeerAppId());
        } else {
            imSDK.notifyLeaveChat(sessionId.getChatId(), sessionId.getPeerAppId());
        }
    }

    /** Opens the chat screen of the session (see {@link IMUIManager#openSession}). */
    public int startSession(Context context, SessionId sessionId, SessionProvider provider, SessionParams params) {
        return IMUIManager.getInstance().openSession(context, sessionId, provider, params);
    }

    /** Takes the chat off this device's chat list. */
    public void deleteSession(SessionViewEntry entry, final ImCallback<Void> callback) {
        // Unlike most calls here, a missing SDK is reported through callback.onFailure with -1.
        IMSDK imSDK = IMUIManager.getInstance().getIMSDK();
        if (imSDK == null) {
            callback.onFailure(-1, "IM SDK not initialized");
            return;
        }
        IMClient.getInstance().deleteSession(entry.getSessionId(), imSDK, new IMClient.ResultCallback<Integer>() {
            @Override
            public void onResult(Integer res) {
                // res is an Integer unboxed for the compare, so success is judged by the value 0;
                // any other code is passed to onFailure.
                if (res == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(res, "delete chat failed");
                }
            }
        });
    }

    /** Reads the chats: their messages count as read here and on the account's other devices. */
    public void clearUnread(List<SessionViewEntry> entries) {
        // A null list or a missing SDK does nothing, but an empty list still calls syncRead.
        IMSDK imSDK = IMUIManager.getInstance().getIMSDK();
        if (imSDK == null || entries == null) {
            return;
        }
        for (SessionViewEntry entry : entries) {
            // Each chat is opened and left straight away, so it is read but not left open;
            // syncRead then runs once for the whole list.
            setSessionOpen(entry.getSessionId(), true);
            setSessionOpen(entry.getSessionId(), false);
        }
        imSDK.syncRead();
    }

    /** The card of the user (category 1) or group the chat is held with, from the user data the SDK holds. */
    public void queryVCard(final long id, int category, short channel, final IMClient.ResultCallback<VCardInfo> callback) {
        // channel is not passed on, and category reaches only the LegacyVCard, of which the lookup
        // uses just the uid. Any failure, a missing SDK included, arrives as onResult(null) with
        // its code dropped.
        queryVCardInfo(LegacyVCard.createLegacy(id, category, (short) 0), new ImCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw ImCallback hands over an Object, cast here to the VCardInfo that toVCard
                // builds.
                callback.onResult((VCardInfo) result);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onResult(null);
            }
        });
    }
}
