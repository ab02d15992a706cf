/*
 * Bridges an instant-messaging SDK to script code as a module named DXSDK. Each annotated method
 * takes the host, a small argument model and a PCSCallback, calls ChatKit, IMClient or IMUIClient,
 * and answers through that callback. Messages cross the bridge as JSON. imMessage2JSON and
 * imMessageBody2JSON build it on the way out, json2ImMessage rebuilds messages on the way in, and
 * all three switch on the same numeric type codes. Listener methods keep callbacks in instance
 * maps, which SDK listeners later fan out to. Chats opened by startChat send avatar taps back
 * through an inner provider, fragment and adapter to the callbacks stored by onAvatarTap.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.meituan.android.paladin.b;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.TemplateMessage;
import com.sankuai.xm.im.message.bean.StickerMessage;
import com.sankuai.xm.im.message.bean.DynamicCardMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MultiLinkMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.QuoteMessage;
import com.sankuai.xm.im.message.bean.RedPacketMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.LocationMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.UnknownMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.SessionManager;
import com.sankuai.xm.imui.session.SessionFragment;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.CommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;
import com.sankuai.xm.network.setting.EnvType;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.ChatKit;
import com.sankuai.xm.ui.entity.VCardUiInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance state is just the three callback maps and the two listener lists. Every static
 * helper below works only on its arguments, so the JSON converters and getAppVersionName can be
 * called without a module instance.
 */
@PCSBModule(
        name = "DXSDK"
)
@Keep
public class DXSDKModule {
    static {
        b.a("cf9105d83ad5f1947efc4f92b9d4b67d");
    }
    /**
     * The callback maps are keyed by callback.getCallbackId(), so one key holds at most one callback. The
     * listener lists keep every SDK listener added, so removeFromIMObservers can detach them all.
     */
    private Map<String, PCSCallback> chatListChangedCallBacks = new HashMap<String, PCSCallback>();
    private ArrayList<IMClient.SessionChangeListener> chatListChangedListeners = new ArrayList<IMClient.SessionChangeListener>();
    private Map<String, PCSCallback> connectStatusChangedCallBacks = new HashMap<String, PCSCallback>();
    private ArrayList<IMClient.ConnectionListener> connectListeners = new ArrayList<IMClient.ConnectionListener>();
    /**
     * Filled only by onAvatarTap and read by avatarClicked, which runs when an avatar is clicked
     * in a chat opened through startChat. A callback stays here for the life of the module
     * instance, since no shown method removes entries.
     */
    private Map<String, PCSCallback> avatarTapCallBacks = new HashMap<String, PCSCallback>();

    /**
     * Maps arg.environment onto an EnvType, initialises ChatKit, then applies the module config,
     * and sends success with no payload after both calls. appId and channel are narrowed to short,
     * so values outside -32768..32767 wrap; for example appId 40000 reaches init as -25536.
     */
    @PCSBMethod(
            name = "prepareByConfig"
    )
    @Keep
    public void prepareByConfig(PicassoHost picassoHost, DXSDKInitArgument arg, PCSCallback callback) {
        // Environment 0 and any unmatched value give ENV_RELEASE, 1 gives ENV_STAGING, and both 2
        // and 3 give ENV_TEST. For example environment 3 takes case 3 and yields ENV_TEST. The
        // initial value here is always replaced by the switch.
        EnvType env = EnvType.ENV_RELEASE;
        switch(arg.environment) {
            case 0:
                env = EnvType.ENV_RELEASE;
                break;
            case 1:
                env = EnvType.ENV_STAGING;
                break;
            case 2:
                env = EnvType.ENV_TEST;
                break;
            case 3:
                env = EnvType.ENV_TEST;
                break;
            default:
                env = EnvType.ENV_RELEASE;
        }
        // The version name comes from the package manager. It is the empty string when the host's
        // package is not found, and init still receives it.
        String appVersion = getAppVersionName(picassoHost.getContext());
        ChatKit.getInstance().init(picassoHost.getContext().getApplicationContext(), (short)arg.appId, (short)arg.channel, appVersion, env);
        // Raw HashMap filled by the switch below and handed to ChatKit only once filled, so each
        // module key appears at most once.
        Map<ModuleConfig.Module, ModuleConfig.ModuleSettings> config = new HashMap();
        // 0 to 3 enable one chat kind each, with 3 enabling both KF modules. Both 4 and any
        // unknown value enable all five modules. Every module receives the same
        // ModuleConfig.ModuleSettings(100).
        switch(arg.sdkConfig) {
            case 0:
                config.put(ModuleConfig.Module.PEER_CHAT, new ModuleConfig.ModuleSettings(100));
                break;
            case 1:
                config.put(ModuleConfig.Module.GROUP_CHAT, new ModuleConfig.ModuleSettings(100));
                break;
            case 2:
                config.put(ModuleConfig.Module.PUB_CHAT, new ModuleConfig.ModuleSettings(100));
                break;
            case 3:
                config.put(ModuleConfig.Module.KF_CUSTOM, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.KF_BUSINESS, new ModuleConfig.ModuleSettings(100));
                break;
            case 4:
                config.put(ModuleConfig.Module.PEER_CHAT, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.GROUP_CHAT, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.PUB_CHAT, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.KF_CUSTOM, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.KF_BUSINESS, new ModuleConfig.ModuleSettings(100));
                break;
            default:
                config.put(ModuleConfig.Module.PEER_CHAT, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.GROUP_CHAT, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.PUB_CHAT, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.KF_CUSTOM, new ModuleConfig.ModuleSettings(100));
                config.put(ModuleConfig.Module.KF_BUSINESS, new ModuleConfig.ModuleSettings(100));
                break;
        }
        // The module set is applied after init has run on the same ChatKit instance.
        ChatKit.getInstance().setModuleConfig(config);
        callback.sendSuccess(null);
    }

    /**
     * Builds one status event and delivers the same JSONObject to every stored connection
     * callback. A uid of -1 leaves the uid key out, and a null cookie or deviceData leaves its key
     * out. The listener methods below pass -1 and nulls for every event except onConnected. All
     * puts share one try, so a JSONException before the last put leaves rec without an info key,
     * though it is still delivered.
     */
    private void connectChanged(int statusType, long uid, String cookie, String deviceData) {
        JSONObject rec = new JSONObject();

        try {
            JSONObject info = new JSONObject();
            info.put("connectStatus", statusType);
            if (uid != -1L) {
                info.put("uid", uid);
            }

            if (cookie != null) {
                info.put("cookie", cookie);
            }

            if (deviceData != null) {
                // deviceData has to be a JSON object string. If parsing it throws, the catch
                // swallows the error and rec.put("info") is skipped.
                info.put("lastDeviceData", new JSONObject(deviceData));
            }

            rec.put("info", info);
        } catch (JSONException e) {
        }

        // Delivery is posted to the UI thread, so the callbacks run after this method returns, in
        // the iteration order of the HashMap's key set, which is not insertion order.
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                Iterator iterator = DXSDKModule.this.connectStatusChangedCallBacks.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    DXSDKModule.this.connectStatusChangedCallBacks.get(key).sendNext(rec);
                }

            }
        });
    }

    /**
     * Turns a changed or deleted session list into the same per-session shape as processChatList,
     * but under the key "chats" rather than "chatList". Each session adds its last message through
     * imMessage2JSON plus an unreadCount. Everything sits in one try, so a JSONException anywhere
     * leaves rec with no info key at all, unlike processChatList.
     */
    private void chatListChanged(List<Session> sessionList) {
        JSONObject rec = new JSONObject();

        try {
            JSONArray array = new JSONArray();
            Iterator iterator = sessionList.iterator();

            while(iterator.hasNext()) {
                Session s = (Session)iterator.next();
                IMMessage msg = s.getMessage();
                JSONObject message = imMessage2JSON(msg);
                message.put("unreadCount", s.getUnreadCount());
                // array.put at index array.length() appends, so the array keeps the order of
                // sessionList.
                array.put(array.length(), message);
            }

            JSONObject info = new JSONObject();
            info.put("chats", array);
            rec.put("info", info);
        } catch (JSONException e) {
        }

        // The callbacks are called only from this runnable on the UI thread, and each one gets the
        // same rec instance.
        ThreadPoolScheduler.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                Iterator iterator = DXSDKModule.this.chatListChangedCallBacks.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    DXSDKModule.this.chatListChangedCallBacks.get(key).sendNext(rec);
                }

            }
        });
    }

    /**
     * Calls each avatar callback directly on the thread that delivers the adapter's click, without
     * posting. It builds a fresh rec for each stored callback, so no two callbacks share an
     * object. The payload holds the item's display name and avatar plus chatID, peerUid, category,
     * channel and peerAppId from the item's message. These match field names of
     * DXSDKStartChatArgument. With no callbacks stored, nothing is built.
     */
    private void avatarClicked(MessageItem messageItem) {
        Iterator iterator = this.avatarTapCallBacks.keySet().iterator();

        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            final JSONObject rec = new JSONObject();

            try {
                JSONObject info = new JSONObject();
                info.put("name", messageItem.getName());
                info.put("avatar", messageItem.getAvatar());
                info.put("peerUid", messageItem.getMessage().getPeerUid());
                info.put("chatID", messageItem.getMessage().getChatId());
                info.put("category", messageItem.getMessage().getCategory());
                info.put("channel", messageItem.getMessage().getChannel());
                info.put("peerAppId", messageItem.getMessage().getPeerAppId());
                rec.put("info", info);
            } catch (JSONException e) {
            }

            this.avatarTapCallBacks.get(key).sendNext(rec);
        }

    }

    @PCSBMethod(
            name = "login"
    )
    @Keep
    public void login(PicassoHost picassoHost, DXSDKLoginArgument arg, PCSCallback callback) {
        // connect is started and success is sent at once, without waiting for the connection.
        // Connection results reach scripts through the listeners that onConnectStatusChanged
        // registers.
        ChatKit.getInstance().connect(arg.passport, arg.password);
        callback.sendSuccess(null);
    }

    @PCSBMethod(
            name = "logOff"
    )
    @Keep
    public void logOff(PicassoHost picassoHost, DXSDKLoginArgument arg, PCSCallback callback) {
        // Success is sent right after disconnect is called. Any logoff or status change that
        // follows is reported through the connection listeners.
        ChatKit.getInstance().disconnect();
        callback.sendSuccess(null);
    }

    @PCSBMethod(
            name = "setPushToken"
    )
    @Keep
    public void setPushToken(PicassoHost picassoHost, DXSDKTokenArgument arg, PCSCallback callback) {
        // The token is passed on as given, and success is sent whatever setPushToken does with it.
        ChatKit.getInstance().setPushToken(arg.pushToken);
        callback.sendSuccess(null);
    }

    @PCSBMethod(
            name = "getChatList"
    )
    @Keep
    public void getChatList(PicassoHost picassoHost, DXSDKGetListArgument arg, final PCSCallback callback) {
        // Unlike getChatListByChannel, no channel filter is given. The list goes to
        // processChatList, which answers with sendNext, not sendSuccess.
        IMClient.getInstance().getAllSessions(new IMClient.ResultCallback<List<Session>>() {
            public void onResult(List<Session> sessionList) {
                DXSDKModule.this.processChatList(sessionList, callback);
            }
        });
    }

    /**
     * Shared result step of both chat-list queries. A null list gives an empty rec. Otherwise
     * rec.info.chatList holds one imMessage2JSON object per session, each with that session's
     * unreadCount added. A JSONException in the loop stops it but keeps the entries already
     * appended, and the JSON-error and null branches each still call sendNext once.
     */
    public void processChatList(List<Session> sessionList, PCSCallback callback) {
        JSONObject rec = new JSONObject();
        JSONObject info;
        if(sessionList != null){
            info = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                for (Session session : sessionList){
                    IMMessage msg = session.getMessage();
                    JSONObject message = imMessage2JSON(msg);
                    message.put("unreadCount", session.getUnreadCount());
                    array.put(array.length(), message);
                }
            } catch (JSONException e) {	}

            // The list passed in is emptied after its sessions are serialized, so the caller sees
            // an empty list once this method returns.
            sessionList.clear();
            try {
                info.put("chatList", array);

                rec.put("info", info);
                callback.sendNext(rec);
            } catch (JSONException e1) {
                // On a JSON error, rec may already hold info or may be empty, depending on which
                // put failed.
                callback.sendNext(rec);
            }
        } else{
            callback.sendNext(rec);
        }
    }

    /**
     * Same flow as processChatList but for messages. rec.info.messages holds one imMessage2JSON
     * object per message in list order, with no unreadCount. A null list gives an empty rec, and
     * the list passed in is emptied afterwards. It serves both the local and the server message
     * queries.
     */
    public void processMessageList(List<IMMessage> messageList, PCSCallback callback) {
        JSONObject rec = new JSONObject();
        JSONObject info;
        if(messageList != null){
            info = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                for (IMMessage msg : messageList){
                    JSONObject message = imMessage2JSON(msg);
                    array.put(array.length(), message);
                }
            } catch (JSONException e) {	}

            messageList.clear();
            try {
                info.put("messages", array);
                rec.put("info", info);
                callback.sendNext(rec);
            } catch (JSONException e1) {
                callback.sendNext(rec);
            }
        } else{
            callback.sendNext(rec);
        }
    }

    @PCSBMethod(
            name = "getChatListByChannel"
    )
    @Keep
    public void getChatListByChannel(PicassoHost picassoHost, DXSDKGetListArgument arg, final PCSCallback callback) {
        // arg.channel is narrowed to short before the query, so for example 65537 becomes 1.
        IMClient.getInstance().getSessions((short)arg.channel, new IMClient.ResultCallback<List<Session>>() {
            public void onResult(List<Session> sessionList) {
                DXSDKModule.this.processChatList(sessionList, callback);
            }
        });
    }

    /**
     * Categories 2 and 3 pass through unchanged, 4 and 5 both become vCard type 4, and every other
     * category, including 0 and 1, becomes 1. For example category 5 falls to the shared case and
     * gives vCardType 4.
     */
    @PCSBMethod(
            name = "getAccountInfo"
    )
    @Keep
    public void getAccountInfo(PicassoHost picassoHost, DXSDKAccountArgument arg, final PCSCallback callback) {
        int vCardType = 1;
        switch(arg.category) {
            case 2:
                vCardType = 2;
                break;
            case 3:
                vCardType = 3;
                break;
            case 4:
            case 5:
                vCardType = 4;
                break;
            default:
                vCardType = 1;
        }

        // chatID is the id whose vCard is fetched, and the channel is narrowed to short as in the
        // other queries.
        ChatKit.getInstance().getVCard((short)arg.channel, arg.chatID, vCardType, new ImCallback<VCardUiInfo>() {
            // The failure reply carries no error code or message, unlike the two delete methods.
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.sendFail(null);
                }

            }

            // The reply always carries lastUpdateTimeStamp 0, whatever the vCard holds. The other
            // keys copy the vCard id, type, name and avatar URL. A null value removes its key, as
            // org.json put does, and a JSONException partway leaves the later keys out, but
            // success is still sent.
            public void onSuccess(VCardUiInfo result) {
                JSONObject request = new JSONObject();

                try {
                    request.put("accountID", result.id);
                    request.put("accountType", result.type);
                    request.put("lastUpdateTimeStamp", 0);
                    request.put("name", result.name);
                    request.put("avatarURL", result.avatarUrl);
                } catch (JSONException e) {}

                callback.sendSuccess(request);
            }
        });
    }

    @PCSBMethod(
            name = "deleteLocalChat"
    )
    @Keep
    public void deleteLocalChat(PicassoHost picassoHost, DXSDKDeleteChatArgument arg, final PCSCallback callback) {
        // SessionId.obtain gets peerAppId cast long to int to short, which keeps its low 16 bits,
        // so 70000 becomes 4464. channel is narrowed from int the same way. arg.deleteMessage is
        // forwarded unchanged.
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short)((int)arg.peerAppId), (short)arg.channel);
        IMClient.getInstance().deleteLocalSession(sessionId, arg.deleteMessage, new ImCallback<Void>() {
            public void onFailure(int errCode, String errMsg) {
                // The failure reply passes the SDK's errCode and errMsg through as a JSON object.
                // A null errMsg leaves that key out, because org.json put removes a key when given
                // null.
                JSONObject rec = new JSONObject();

                try{
                    rec.put("errCode", errCode);
                    rec.put("errMsg", errMsg);
                }catch (JSONException e){

                }

                callback.sendFail(rec);
            }

            public void onSuccess(Void result) {
                callback.sendSuccess(null);
            }
        });
    }

    @PCSBMethod(
            name = "deleteServerChat"
    )
    @Keep
    public void deleteServerChat(PicassoHost picassoHost, DXSDKDeleteChatArgument arg, final PCSCallback callback) {
        // Same session key and reply shape as deleteLocalChat, but the call goes to
        // deleteServerSession.
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short)((int)arg.peerAppId), (short)arg.channel);
        IMClient.getInstance().deleteServerSession(sessionId, arg.deleteMessage, new ImCallback<Void>() {
            public void onFailure(int errCode, String errMsg) {
                JSONObject rec = new JSONObject();

                try{
                    rec.put("errCode", errCode);
                    rec.put("errMsg", errMsg);
                }catch (JSONException e){

                }

                callback.sendFail(rec);
            }

            public void onSuccess(Void result) {
                callback.sendSuccess(null);
            }
        });
    }

    @PCSBMethod(
            name = "startChat"
    )
    @Keep
    public void startChat(PicassoHost picassoHost, DXSDKStartChatArgument arg, PCSCallback callback) {
        // Builds the session key, then a provider that carries the two hide flags. The provider
        // later creates the fragment that picks its input bar layout from those flags.
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short)((int)arg.peerAppId), (short)arg.channel);
        PicassoDXSessionProvider sessionProvider = new PicassoDXSessionProvider();
        sessionProvider.hideExtraBtn = arg.hidePlusExt;
        sessionProvider.hideVoiceBtn = arg.hideVoice;
        SessionParams params = new SessionParams();
        // The SessionManager is given the session id before openSession is called.
        SessionManager.getInstance().setSessionId(sessionId);
        // The codes 1, 11 and 17 listed here are the ones json2ImMessage maps to text, emotion and
        // general messages. The leading false is passed as given.
        params.supportMsgTypes(false, 1, 11, 17);
        ChatKit.getInstance().openSession(picassoHost.getContext(), sessionId, sessionProvider, params);
        // Success means the open request was issued; nothing here waits for the chat screen to
        // appear.
        callback.sendSuccess(null);
    }

    @PCSBMethod(
            name = "readSessionSync"
    )
    @Keep
    public void readSessionSync(PicassoHost picassoHost, DXSDKStartChatArgument arg, PCSCallback callback) {
        // Reads one session by passing a one-element list and no callback to readSessions. Success
        // is sent straight after, so the outcome of that call never reaches the script.
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short)((int)arg.peerAppId), (short)arg.channel);
        List<SessionId> sessionIds = new ArrayList<SessionId>();
        sessionIds.add(sessionId);
        IMClient.getInstance().readSessions(sessionIds, null);
        callback.sendSuccess(null);
    }

    @PCSBMethod(
            name = "getLocalMessagesByTimeStamp"
    )
    @Keep
    public void getLocalMessagesByTimeStamp(PicassoHost picassoHost, DXSDKQueryMessageArgument arg, final PCSCallback callback) {
        // Queries by arg.ts and arg.limit. getServerMessagesByMsgId reads msgId and limit from the
        // same argument type instead. The result list goes through processMessageList.
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short)((int)arg.peerAppId), (short)arg.channel);
        IMClient.getInstance().getMessages(sessionId, arg.ts, arg.limit, new IMClient.ResultCallback<List<IMMessage>>() {
            public void onResult(List<IMMessage> messageList) {
                DXSDKModule.this.processMessageList(messageList, callback);
            }
        });
    }

    @PCSBMethod(
            name = "getServerMessagesByMsgId"
    )
    @Keep
    public void getServerMessagesByMsgId(PicassoHost picassoHost, DXSDKQueryMessageArgument arg, final PCSCallback callback) {
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short)((int)arg.peerAppId), (short)arg.channel);
        // arg.msgId and arg.limit bound the history request, and the boolean true is passed as
        // given. hasmore from the SDK is not placed in the reply, which holds only the serialized
        // message list.
        IMClient.getInstance().getHistoryMessages(sessionId, arg.msgId, arg.limit, true, new HistoryController.HistoryMessageCallback() {
            public void onSuccess(SessionId sessionId, List<IMMessage> messageList, boolean hasmore) {
                DXSDKModule.this.processMessageList(messageList, callback);
            }

            @Keep
            public void onFailure(int errCode, String errMsg) {
                JSONObject rec = new JSONObject();
                callback.sendNext(rec);
            }
        });
    }

    @PCSBMethod(
            name = "deleteOneMessage"
    )
    @Keep
    public void deleteOneMessage(PicassoHost picassoHost, DXSDKMessageArgument arg, PCSCallback callback) {
        try {
            // An unparsable body string and an unconvertible body both end in callback.sendFail(null).
            SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short)((int)arg.peerAppId), (short)arg.channel);
            JSONObject body = new JSONObject(arg.body);
            IMMessage msg = json2ImMessage(body, arg.type);
            if(msg != null) {
                msg.setSessionId(sessionId);
                // Sender app id and uid come from the current IMClient state, not from arg. They
                // replace any sender values json2ImMessage set, such as senderUid for calendar
                // messages.
                msg.setFromAppId(IMClient.getInstance().getAppId());
                msg.setFromUid(IMClient.getInstance().getUid());
                msg.setToAppId((short)((int)arg.peerAppId));
                // A peerUid of 0 falls back to chatID. peerUid 0 with chatID 42 gives toUid 42,
                // while peerUid 7 gives 7.
                msg.setToUid(arg.peerUid == 0L ? arg.chatID : arg.peerUid);
                msg.setMsgUuid(arg.uuid);
                IMUIClient.getInstance().deleteMessage(msg);
                callback.sendSuccess(null);
            } else{
                callback.sendFail(null);
            }
        } catch (JSONException e) {
            callback.sendFail(null);
        }

    }

    @PCSBMethod(
            name = "sendMessage"
    )
    @Keep
    public void sendMessage(PicassoHost picassoHost, DXSDKMessageArgument arg, PCSCallback callback) {
        try {
            SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short)((int)arg.peerAppId), (short)arg.channel);
            JSONObject body = new JSONObject(arg.body);
            IMMessage msg = json2ImMessage(body, arg.type);
            if(msg != null) {
                msg.setSessionId(sessionId);
                msg.setFromAppId(IMClient.getInstance().getAppId());
                msg.setFromUid(IMClient.getInstance().getUid());
                msg.setToAppId((short)((int)arg.peerAppId));
                msg.setToUid(arg.peerUid == 0L ? arg.chatID : arg.peerUid);
                if (IMUIClient.getInstance().sendMessage(msg, false) == 0) {
                    callback.sendSuccess(null);
                } else{
                    callback.sendFail(null);
                }
            } else{
                callback.sendFail(null);
            }
        } catch (JSONException e) {
            callback.sendFail(null);
        }

    }

    @PCSBMethod(
            name = "onAvatarTap"
    )
    @Keep
    public void onAvatarTap(PicassoHost picassoHost, DXSDKLoginArgument arg, PCSCallback callback) {
        // Only stores the callback, which avatarClicked calls on later taps. Storing the same
        // callback id again keeps a single entry, now holding the newer callback.
        this.avatarTapCallBacks.put(callback.getCallbackId(), callback);
    }

    @PCSBMethod(
            name = "onConnectStatusChanged"
    )
    @Keep
    public void onConnectStatusChanged(PicassoHost picassoHost, DXSDKLoginArgument arg, PCSCallback callback) {
        // Event codes sent: 1 from onConnected with uid and cookie, then 4, 5 and 6 for
        // CONNECTING, CONNECTED and DISCONNECTED. 7 covers both auth errors and logoff, and 3 is
        // kick-out. The switch has no default, so other ConnectStatus values send nothing.
        IMClient.ConnectionListener listener = new IMClient.ConnectionListener() {
            public void onConnected(long uid, String cookie, String deviceKey, String appVersion) {
                DXSDKModule.this.connectChanged(1, uid, cookie, appVersion);
            }

            public void onStatusChanged(ConnectStatus status) {
                switch(status) {
                    case CONNECTING:
                        DXSDKModule.this.connectChanged(4, -1L, (String)null, (String)null);
                        break;
                    case CONNECTED:
                        DXSDKModule.this.connectChanged(5, -1L, (String)null, (String)null);
                        break;
                    case DISCONNECTED:
                        DXSDKModule.this.connectChanged(6, -1L, (String)null, (String)null);
                }

            }

            public void onAuthError(int errCode) {
                DXSDKModule.this.connectChanged(7, -1L, (String)null, (String)null);
            }

            public void onLogoff(boolean kickOff) {
                DXSDKModule.this.connectChanged(7, -1L, (String)null, (String)null);
            }

            public void onKickedOut(long uid, int errCode) {
                DXSDKModule.this.connectChanged(3, -1L, (String)null, (String)null);
            }
        };
        // Each call adds a new listener object both to this list and to IMClient, even when the
        // callback id is already stored. The listener is attached before the callback is stored.
        this.connectListeners.add(listener);
        IMClient.getInstance().addListener(listener);
        this.connectStatusChangedCallBacks.put(callback.getCallbackId(), callback);
    }

    @PCSBMethod(
            name = "onChatListChanged"
    )
    @Keep
    public void onChatListChanged(PicassoHost picassoHost, DXSDKChatListArgument arg, PCSCallback callback) {
        // Changed and deleted sessions both go through chatListChanged, so the payload has no
        // field that tells the two apart.
        IMClient.SessionChangeListener listener = new IMClient.SessionChangeListener() {
            public void onSessionChanged(List<Session> sessionList) {
                DXSDKModule.this.chatListChanged(sessionList);
            }

            public void onSessionDeleted(List<Session> sessionList) {
                DXSDKModule.this.chatListChanged(sessionList);
            }
        };
        this.chatListChangedListeners.add(listener);
        // The listener is registered under arg.channel narrowed to short.
        // unregisterSessionChangeListener in removeFromIMObservers receives the channel of that
        // later call, not the one used here.
        IMClient.getInstance().registerSessionChangeListener((short)arg.channel, listener);
        // Callbacks are keyed by callback.getCallbackId(). Registering again with the same key replaces the
        // stored callback, but the listener added above is still kept.
        this.chatListChangedCallBacks.put(callback.getCallbackId(), callback);
    }

    @PCSBMethod(
            name = "removeFromIMObservers"
    )
    @Keep
    public void removeFromIMObservers(PicassoHost picassoHost, DXSDKChatListArgument arg, PCSCallback callback) {
        // Detaches every listener added by onChatListChanged and onConnectStatusChanged and
        // empties both lists. The three callback maps keep their entries, and no reply is sent on
        // callback.
        Iterator iterator;
        if(this.chatListChangedListeners != null) {
            iterator = this.chatListChangedListeners.iterator();

            while(iterator.hasNext()) {
                IMClient.SessionChangeListener listener = (IMClient.SessionChangeListener)iterator.next();
                IMClient.getInstance().unregisterSessionChangeListener((short)arg.channel, listener);
            }

            this.chatListChangedListeners.clear();
        }

        if(this.connectListeners != null) {
            iterator = this.connectListeners.iterator();

            while(iterator.hasNext()) {
                IMClient.ConnectionListener listener = (IMClient.ConnectionListener)iterator.next();
                IMClient.getInstance().removeListener(listener);
            }

            this.connectListeners.clear();
        }

    }

    /**
     * Flattens the common header fields of any message and nests the type-specific part under
     * "body" through imMessageBody2JSON. msgId is written as a decimal string while the other ids
     * stay numeric. "stamp" and "sts" both hold getSts. All puts share one try, so a JSONException
     * skips every later key.
     */
    public static JSONObject imMessage2JSON(IMMessage imMessage) {
        JSONObject message = new JSONObject();
        try {
            message.put("uuid", imMessage.getMsgUuid());
            message.put("msgId", imMessage.getMsgId() + "");
            message.put("category", imMessage.getCategory());
            message.put("type", imMessage.getMsgType());
            message.put("direction", imMessage.getDirection());
            message.put("msgStatus", imMessage.getMsgStatus());
            message.put("fileStatus", imMessage.getFileStatus());
            message.put("stamp", imMessage.getSts());
            message.put("sts", imMessage.getSts());
            message.put("channel", imMessage.getChannel());
            message.put("peerAppId", imMessage.getPeerAppId());
            message.put("receipt", imMessage.isReceipt());
            message.put("fromUid", imMessage.getFromUid());
            message.put("toUid", imMessage.getToUid());
            message.put("peerUid", imMessage.getPeerUid());
            message.put("chatID", imMessage.getChatId());
            message.put("oppositeStatus", imMessage.getMsgOppositeStatus());
            // The preview text comes from getDefaultContentSummary, which switches on the same
            // type code as the body.
            message.put("messageOverview", getDefaultContentSummary(imMessage));
            message.put("deviceType", imMessage.getPeerDeviceType());
            message.put("sessionId", "");
            message.put("sessionSeqId", imMessage.getMsgSeqid());
            message.put("fromName", imMessage.getFromName());
            message.put("groupName", imMessage.getGroupName());
            message.put("extension", imMessage.getExtension());
            // peerUid is read before the body is built and checked after it. For category 3,
            // pubCategory 5 and getPeerUid 0, the put below replaces the "peerUid" written
            // earlier. Any other combination keeps the getPeerUid value.
            long peerUid = imMessage.getPeerUid();
            message.put("body", imMessageBody2JSON(imMessage));
            // Messages of this category without a peer uid take it from their session id
            if(imMessage.getCategory() == 3 && imMessage.getPubCategory() == 5 && peerUid == 0L) {
                message.put("peerUid", SessionId.obtain(imMessage).getPeerUid());
            }
        } catch (JSONException e) {
        }

        return message;
    }

    /**
     * Returns a one-line preview. Types 1 and 12 give the message's own text, 11 gives the emotion
     * name in brackets, and 14 gives a fixed label followed by the notice title. The other listed
     * types get a fixed bracketed label, with 6 and 7 sharing one. Types 15, 16, 18 to 21, 100 and
     * any unknown code get the default text. Each cast assumes the type code matches the concrete
     * class.
     */
    public static String getDefaultContentSummary(IMMessage message) {
        String content = null;
        switch(message.getMsgType()) {
            case 1:
                content = ((TextMessage)message).getText();
                break;
            case 2:
                content = "[语音]";
                break;
            case 3:
                content = "[视频]";
                break;
            case 4:
                content = "[图片]";
                break;
            case 5:
                content = "[日历事件]";
                break;
            case 6:
                content = "[链接]";
                break;
            case 7:
                content = "[链接]";
                break;
            case 8:
                content = "[文件]";
                break;
            case 9:
                content = "[位置]";
                break;
            case 10:
                content = "[名片]";
                break;
            case 11:
                content = "[" + ((EmotionMessage)message).getName() + "]";
                break;
            case 12:
                content = ((EventMessage)message).getText();
                break;
            case 13:
                content = "[模板消息]";
                break;
            case 14:
                content = "[公告]" + ((NoticeMessage)message).getTitle();
                break;
            case 17:
                content = "[自定义消息]";
                break;
            default:
                content = "低版本不支持，请升级高版本查看";
        }

        return content;
    }

    /**
     * Builds a new message for a type code from a body object, leaving session, sender and
     * receiver to the calling bridge method. Every key a case reads is required. JSONObject
     * getters throw on a missing or mistyped key, and each case turns that into null. A null body
     * or an unlisted type also gives null. Types 10 and 18 share the vCard branch.
     */
    public static IMMessage json2ImMessage(JSONObject body, int type) {
        if(body == null) {
            return null;
        } else {
            switch(type) {
                case 1:
                    try {
                        TextMessage textMessage = com.sankuai.xm.imui.common.util.MessageFactory.createTextMessage(body.getString("text"));
                        textMessage.setFontSize(body.getInt("fontSize"));
                        textMessage.setFontName(body.getString("fontName"));
                        textMessage.setBold(body.getBoolean("bold"));
                        // cipherType is read as int and narrowed to short. codec, duration, width,
                        // height and several later fields are narrowed the same way, keeping only
                        // the low 16 bits.
                        textMessage.setCipherType((short)body.getInt("cipherType"));
                        return textMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 2:
                    try {
                        VoiceMessage voiceMessage = com.sankuai.xm.imui.common.util.MessageFactory.createVoiceMessage(body.getString("localPath"), (short)body.getInt("codec"), (short)body.getInt("duration"));
                        voiceMessage.setUrl(body.getString("url"));
                        // custom is set with an empty String array as the second argument, the
                        // same array shape imMessageBody2JSON passes to getCustomValue.
                        voiceMessage.setCustomValue(body.getString("custom"), new String[0]);
                        voiceMessage.setToken(body.getString("token"));
                        return voiceMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 3:
                    try {
                        // screenshot is the local screenshot path given to the factory, while
                        // screenshotURL and videoURL are set afterwards. Every key read here is
                        // one imMessageBody2JSON writes for type 3.
                        VideoMessage videoMessage = com.sankuai.xm.imui.common.util.MessageFactory.createVideoMessage(body.getString("localPath"), body.getString("screenshot"), body.getLong("timestamp"), body.getInt("duration"), (short)body.getInt("width"), (short)body.getInt("height"), body.getInt("size"));
                        videoMessage.setScreenshotUrl(body.getString("screenshotURL"));
                        videoMessage.setUrl(body.getString("videoURL"));
                        videoMessage.setCustomValue(body.getString("custom"), new String[0]);
                        videoMessage.setToken(body.getString("token"));
                        return videoMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 4:
                    try {
                        // localCache holds the local path, which imMessageBody2JSON writes back
                        // from getLocalPath. The image format travels under the key "type".
                        ImageMessage imageMessage = com.sankuai.xm.imui.common.util.MessageFactory.createImageMessage(body.getString("localCache"), body.getBoolean("uploadSourceImage"));
                        imageMessage.setThumbnailUrl(body.getString("thumbnail"));
                        imageMessage.setNormalUrl(body.getString("normal"));
                        imageMessage.setOriginUrl(body.getString("original"));
                        imageMessage.setFormat(body.getString("type"));
                        imageMessage.setToken(body.getString("token"));
                        imageMessage.setSize(body.getLong("size"));
                        // timestamp becomes the message's sts, replacing whatever value the
                        // factory set.
                        imageMessage.setSts(body.getLong("timestamp"));
                        return imageMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 5:
                    try {
                        // The factory takes start, end, summary, location and trigger, and the
                        // other five keys are set afterwards. senderNick and senderUid become
                        // fromName and fromUid; the bridge methods later overwrite fromUid with
                        // the current uid.
                        com.sankuai.xm.im.message.bean.CalendarEventMessage calendarMessage = com.sankuai.xm.imui.common.util.MessageFactory.createCalendarMessage(body.getLong("dtstart"), body.getLong("dtend"), body.getString("summary"), body.getString("location"), body.getString("trigger"));
                        calendarMessage.setCalendarId(body.getLong("calendarID"));
                        calendarMessage.setParticipant(body.getString("participant"));
                        calendarMessage.setRemark(body.getString("remark"));
                        calendarMessage.setFromName(body.getString("senderNick"));
                        calendarMessage.setFromUid(body.getLong("senderUid"));
                        return calendarMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 6:
                    try {
                        LinkMessage lMessage = com.sankuai.xm.imui.common.util.MessageFactory.createLinkMessage(body.getString("link"), body.getString("title"), body.getString("image"), body.getString("content"));
                        lMessage.setExtension(body.getString("extension"));
                        return lMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 7:
                    try {
                        // Built with its constructor rather than MessageFactory; num is narrowed
                        // to short.
                        MultiLinkMessage sMessage = new MultiLinkMessage();
                        sMessage.setNum((short)body.getInt("num"));
                        sMessage.setContent(body.getString("content"));
                        return sMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 8:
                    try {
                        // The factory needs localPath, name and format, then fileId, url, token,
                        // custom and size are set. size is read as a long.
                        FileMessage fMessage = com.sankuai.xm.imui.common.util.MessageFactory.createFileMessage(body.getString("localPath"), body.getString("name"), body.getString("format"));
                        fMessage.setFileId(body.getString("fileId"));
                        fMessage.setUrl(body.getString("url"));
                        fMessage.setToken(body.getString("token"));
                        fMessage.setCustomValue(body.getString("custom"), new String[0]);
                        fMessage.setSize(body.getLong("size"));
                        return fMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 9:
                    try {
                        // Besides the two double coordinates and name, imgUrl is required here.
                        return com.sankuai.xm.imui.common.util.MessageFactory.createLocationMessage(body.getDouble("latitude"), body.getDouble("longitude"), body.getString("name"), body.getString("imgUrl"));
                    } catch (JSONException e) {
                        return null;
                    }
                case 10:
                case 18:
                    try {
                        // uid is read as a long, and type and subtype are narrowed to short. Codes
                        // 10 and 18 both reach this branch, so both come from createVCardMessage.
                        return com.sankuai.xm.imui.common.util.MessageFactory.createVCardMessage(body.getLong("uid"), body.getString("name"), body.getString("account"), (short)body.getInt("type"), (short)body.getInt("subtype"));
                    } catch (JSONException e) {
                        return null;
                    }
                case 11:
                    try {
                        // All three fields are read as strings, including category.
                        return com.sankuai.xm.imui.common.util.MessageFactory.createEmotionMessage(body.getString("category"), body.getString("type"), body.getString("name"));
                    } catch (JSONException e) {
                        return null;
                    }
                case 12:
                    try {
                        // The event text goes to the factory, and the string type is set
                        // afterwards.
                        EventMessage typedTextMessage = com.sankuai.xm.imui.common.util.MessageFactory.createEventMessage(body.getString("text"));
                        typedTextMessage.setType(body.getString("type"));
                        return typedTextMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 13:
                    try {
                        // Built with its constructor, and all six string keys are required.
                        TemplateMessage templateMessage = new TemplateMessage();
                        templateMessage.setTemplateName(body.getString("templateName"));
                        templateMessage.setTitle(body.getString("title"));
                        templateMessage.setContent(body.getString("content"));
                        templateMessage.setLinkName(body.getString("linkName"));
                        templateMessage.setLinkUrl(body.getString("linkURL"));
                        templateMessage.setExtension(body.getString("extension"));
                        return templateMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 14:
                    try {
                        NoticeMessage mMessage = new NoticeMessage();
                        mMessage.setTitle(body.getString("title"));
                        mMessage.setImage(body.getString("image"));
                        mMessage.setContent(body.getString("content"));
                        mMessage.setLink(body.getString("link"));
                        mMessage.setExtension(body.getString("extension"));
                        return mMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 15:
                    try {
                        // Ten keys are required. uid, callDuration and the three timestamps are
                        // read as long, and status, roles and callType as int.
                        com.sankuai.xm.im.message.bean.CallMessage callMessage = new com.sankuai.xm.im.message.bean.CallMessage();
                        callMessage.setStatus(body.getInt("status"));
                        callMessage.setCallDuration(body.getLong("callDuration"));
                        callMessage.setHasCallback(body.getBoolean("hasCallback"));
                        callMessage.setUid(body.getLong("uid"));
                        // peerUid is read as a long, so all 64 bits of the JSON value are kept.
                        callMessage.setPeerUid(body.getLong("peerUid"));
                        callMessage.setRoles(body.getInt("roles"));
                        callMessage.setCallType(body.getInt("callType"));
                        callMessage.setStartCallTs(body.getLong("startCallTs"));
                        callMessage.setStartTalkTs(body.getLong("startTalkTs"));
                        callMessage.setEndTs(body.getLong("endTs"));
                        return callMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 16:
                    try {
                        // greetings is a string, type is narrowed to short, and rpid is read as a
                        // long.
                        RedPacketMessage sequencedMessage = new RedPacketMessage();
                        sequencedMessage.setGreetings(body.getString("greetings"));
                        sequencedMessage.setType((short)body.getInt("type"));
                        sequencedMessage.setRpid(body.getLong("rpid"));
                        return sequencedMessage;
                    } catch (JSONException e) {
                        return null;
                    }
                case 17:
                    try {
                        // The data string is encoded to UTF-8 bytes, and type is read as int.
                        // Every Java platform must support UTF-8, so the
                        // UnsupportedEncodingException catch exists only because the exception is
                        // checked.
                        byte[] data = body.getString("data").getBytes("UTF-8");
                        return com.sankuai.xm.imui.common.util.MessageFactory.createGeneralMessage(data, body.getInt("type"));
                    } catch (UnsupportedEncodingException e) {
                        return null;
                    } catch (JSONException e) {
                        return null;
                    }
                case 19:
                    try {
                        // category and fileType are read as ints, and every other key as a string.
                        StickerMessage message = new StickerMessage();
                        message.setCategory(body.getInt("category"));
                        message.setPackageId(body.getString("packageId"));
                        message.setPackageName(body.getString("packageName"));
                        message.setEmotionId(body.getString("emotionId"));
                        message.setName(body.getString("name"));
                        message.setType(body.getString("type"));
                        message.setParams(body.getString("params"));
                        message.setFileType(body.getInt("fileType"));
                        return message;
                    } catch (JSONException e) {
                        return null;
                    }
                case 20:
                    try {
                        // quotedMessages and lastReplyMessage are taken as plain strings and are
                        // not parsed here.
                        QuoteMessage message = new QuoteMessage();
                        message.setQuotedMessages(body.getString("quotedMessages"));
                        message.setLastReplyMessage(body.getString("lastReplyMessage"));
                        message.setSearchText(body.getString("searchText"));
                        return message;
                    } catch (JSONException e) {
                        return null;
                    }
                case 21:
                    try {
                        // appData and dxData are stored as the raw strings from body, along with
                        // title.
                        DynamicCardMessage message = new DynamicCardMessage();
                        message.setAppData(body.getString("appData"));
                        message.setDxData(body.getString("dxData"));
                        message.setTitle(body.getString("title"));
                        return message;
                    }catch (JSONException e) {
                        return null;
                    }
                case 100:
                    try {
                        // Type 100 keeps the raw data string and its originalType code.
                        UnknownMessage message = new UnknownMessage();
                        message.setData(body.getString("data"));
                        message.setOriginalType(body.getInt("originalType"));
                        return message;
                    }catch (JSONException e) {
                        return null;
                    }
                default:
                    // Any code not listed, such as 0 or 22, returns null, and sendMessage and
                    // deleteOneMessage then reply with sendFail.
                    return null;
            }
        }
    }

    /**
     * Writes the type-specific fields of a message for its getMsgType code. A code not listed
     * gives an empty object, and a null message gives null. Each case casts to the class for its
     * code, and nothing catches a ClassCastException. Getters returning null leave their keys out,
     * and a JSONException leaves only the keys put before it.
     */
    public static JSONObject imMessageBody2JSON(IMMessage imMessage) {
        if(imMessage == null) {
            return null;
        } else {
            JSONObject message = new JSONObject();
            switch(imMessage.getMsgType()) {
                case 1:
                    try {
                        TextMessage textMessage = (TextMessage)imMessage;
                        message.put("text", textMessage.getText());
                        message.put("fontName", textMessage.getFontName());
                        message.put("fontSize", textMessage.getFontSize());
                        message.put("bold", textMessage.isBold());
                        message.put("cipherType", textMessage.getCipherType());
                    } catch (JSONException e) {
                    }
                    break;
                case 2:
                    try {
                        VoiceMessage voiceMessage = (VoiceMessage)imMessage;
                        message.put("localPath", voiceMessage.getLocalPath());
                        message.put("codec", voiceMessage.getCodec());
                        message.put("duration", voiceMessage.getDuration());
                        message.put("url", voiceMessage.getUrl());
                        // The custom value is read with an empty String array, the same shape
                        // json2ImMessage uses to set it.
                        message.put("custom", voiceMessage.getCustomValue(new String[0]));
                        message.put("token", voiceMessage.getToken());
                    } catch (JSONException e) {
                    }
                    break;
                case 3:
                    try {
                        VideoMessage videoMessage = (VideoMessage)imMessage;
                        message.put("localPath", videoMessage.getLocalPath());
                        message.put("screenshotURL", videoMessage.getScreenshotUrl());
                        message.put("duration", videoMessage.getDuration());
                        message.put("videoURL", videoMessage.getUrl());
                        message.put("screenshot", videoMessage.getScreenshotPath());
                        message.put("custom", videoMessage.getCustomValue(new String[0]));
                        message.put("token", videoMessage.getToken());
                        message.put("size", videoMessage.getSize());
                        message.put("width", videoMessage.getWidth());
                        message.put("height", videoMessage.getHeight());
                        message.put("timestamp", videoMessage.getSts());
                    } catch (JSONException e) {
                    }
                    break;
                case 4:
                    try {
                        ImageMessage imageMessage = (ImageMessage)imMessage;
                        // The local path is written as localCache and the format as "type", the
                        // names json2ImMessage reads back for type 4.
                        message.put("localCache", imageMessage.getLocalPath());
                        message.put("uploadSourceImage", imageMessage.isUploadOrigin());
                        message.put("thumbnail", imageMessage.getThumbnailUrl());
                        message.put("normal", imageMessage.getNormalUrl());
                        message.put("original", imageMessage.getOriginUrl());
                        message.put("type", imageMessage.getFormat());
                        message.put("token", imageMessage.getToken());
                        message.put("size", imageMessage.getSize());
                        message.put("timestamp", imageMessage.getSts());
                    } catch (JSONException e) {
                    }
                    break;
                case 5:
                    try {
                        com.sankuai.xm.im.message.bean.CalendarEventMessage calendarMessage = (com.sankuai.xm.im.message.bean.CalendarEventMessage)imMessage;
                        message.put("dtstart", calendarMessage.getDtstart());
                        message.put("dtend", calendarMessage.getDtend());
                        message.put("summary", calendarMessage.getSummary());
                        message.put("location", calendarMessage.getLocation());
                        message.put("trigger", calendarMessage.getTrigger());
                        message.put("participant", calendarMessage.getParticipant());
                        message.put("remark", calendarMessage.getRemark());
                        message.put("calendarID", calendarMessage.getCalendarId());
                        message.put("senderNick", calendarMessage.getFromName());
                        message.put("senderUid", calendarMessage.getFromUid());
                    } catch (JSONException e) {
                    }
                    break;
                case 6:
                    try {
                        LinkMessage lMessage = (LinkMessage)imMessage;
                        message.put("title", lMessage.getTitle());
                        message.put("image", lMessage.getImage());
                        message.put("content", lMessage.getContent());
                        message.put("link", lMessage.getLink());
                        message.put("extension", lMessage.getExtension());
                    } catch (JSONException e) {
                    }
                    break;
                case 7:
                    try {
                        MultiLinkMessage sMessage = (MultiLinkMessage)imMessage;
                        message.put("num", sMessage.getNum());
                        message.put("content", sMessage.getContent());
                    } catch (JSONException e) {
                    }
                    break;
                case 8:
                    try {
                        FileMessage fMessage = (FileMessage)imMessage;
                        // The path from getPath is written under localPath, the key the type 8
                        // branch of json2ImMessage reads.
                        message.put("localPath", fMessage.getPath());
                        message.put("fileId", fMessage.getFileId());
                        message.put("url", fMessage.getUrl());
                        message.put("name", fMessage.getName());
                        message.put("format", fMessage.getFormat());
                        message.put("token", fMessage.getToken());
                        message.put("custom", fMessage.getCustomValue(new String[0]));
                        message.put("size", fMessage.getSize());
                    } catch (JSONException e) {
                    }
                    break;
                case 9:
                    try {
                        LocationMessage locationMessage = (LocationMessage)imMessage;
                        // Only the coordinates and name are written for locations.
                        message.put("latitude", locationMessage.getLatitude());
                        message.put("longitude", locationMessage.getLongitude());
                        message.put("name", locationMessage.getName());
                    } catch (JSONException e) {
                    }
                    break;
                case 10:
                case 18:
                    try {
                        VCardMessage vCardMessage = (VCardMessage)imMessage;
                        // The card id, name and type are written as uid, name and type, the keys
                        // the shared 10 and 18 branch of json2ImMessage reads.
                        message.put("uid", vCardMessage.getCardId());
                        message.put("name", vCardMessage.getCardName());
                        message.put("account", vCardMessage.getAccount());
                        message.put("type", vCardMessage.getCardType());
                        message.put("subtype", vCardMessage.getSubType());
                    } catch (JSONException e) {
                    }
                    break;
                case 11:
                    try {
                        EmotionMessage categoryMessage = (EmotionMessage)imMessage;
                        // The emotion category is written under category; json2ImMessage reads
                        // that key back as a string.
                        message.put("category", categoryMessage.getEmotionCategory());
                        message.put("type", categoryMessage.getType());
                        message.put("name", categoryMessage.getName());
                    } catch (JSONException e) {
                    }
                    break;
                case 12:
                    try {
                        EventMessage typedTextMessage = (EventMessage)imMessage;
                        message.put("type", typedTextMessage.getType());
                        message.put("text", typedTextMessage.getText());
                    } catch (JSONException e) {
                    }
                    break;
                case 13:
                    try {
                        TemplateMessage templateMessage = (TemplateMessage)imMessage;
                        message.put("templateName", templateMessage.getTemplateName());
                        message.put("title", templateMessage.getTitle());
                        message.put("content", templateMessage.getContent());
                        message.put("linkName", templateMessage.getLinkName());
                        message.put("linkURL", templateMessage.getLinkUrl());
                        message.put("extension", templateMessage.getExtension());
                    } catch (JSONException e) {
                    }
                    break;
                case 14:
                    try {
                        NoticeMessage mMessage = (NoticeMessage)imMessage;
                        message.put("title", mMessage.getTitle());
                        message.put("image", mMessage.getImage());
                        message.put("content", mMessage.getContent());
                        message.put("link", mMessage.getLink());
                        message.put("extension", mMessage.getExtension());
                    } catch (JSONException e) {
                    }
                    break;
                case 15:
                    try {
                        com.sankuai.xm.im.message.bean.CallMessage callMessage = (com.sankuai.xm.im.message.bean.CallMessage)imMessage;
                        message.put("status", callMessage.getStatus());
                        message.put("callDuration", callMessage.getCallDuration());
                        message.put("hasCallback", callMessage.hasCallback());
                        message.put("uid", callMessage.getUid());
                        message.put("peerUid", callMessage.getPeerUid());
                        message.put("roles", callMessage.getRoles());
                        message.put("callType", callMessage.getCallType());
                        message.put("startCallTs", callMessage.getStartCallTs());
                        message.put("startTalkTs", callMessage.getStartTalkTs());
                        message.put("endTs", callMessage.getEndTs());
                    } catch (JSONException e) {
                    }
                    break;
                case 16:
                    try {
                        RedPacketMessage sequencedMessage = (RedPacketMessage)imMessage;
                        message.put("rpid", sequencedMessage.getRpid());
                        message.put("type", sequencedMessage.getType());
                        message.put("greetings", sequencedMessage.getGreetings());
                    } catch (JSONException e) {
                    }
                    break;
                case 17:
                    try {
                        GeneralMessage customMessage = (GeneralMessage)imMessage;
                        message.put("type", customMessage.getType());
                        // The data bytes are decoded as UTF-8 into a string. An
                        // UnsupportedEncodingException is caught on its own, which leaves data out
                        // while type is kept.
                        message.put("data", new String(customMessage.getData(), "UTF-8"));
                    } catch (JSONException e) {
                    } catch (UnsupportedEncodingException e) {
                    }
                    break;
                case 19:
                    try {
                        StickerMessage emotionMessage = (StickerMessage)imMessage;
                        message.put("category", emotionMessage.getCategory());
                        message.put("packageId", emotionMessage.getPackageId());
                        message.put("packageName", emotionMessage.getPackageName());
                        message.put("emotionId", emotionMessage.getEmotionId());
                        message.put("name", emotionMessage.getName());
                        message.put("type", emotionMessage.getType());
                        message.put("params", emotionMessage.getParams());
                        message.put("fileType", emotionMessage.getFileType());
                    } catch (JSONException e) {
                    }
                    break;
                case 20:
                    try {
                        QuoteMessage quoteMessage = (QuoteMessage)imMessage;
                        message.put("lastReplyMessage", quoteMessage.getLastReplyMessage());
                        message.put("quotedMessages", quoteMessage.getQuotedMessages());
                        message.put("searchText", quoteMessage.getSearchText());
                    } catch (JSONException e) {
                    }
                    break;
                case 21:
                    try {
                        DynamicCardMessage dxMessage = (DynamicCardMessage)imMessage;
                        message.put("title", dxMessage.getTitle());
                        message.put("dxData", dxMessage.getDxData());
                        message.put("appData", dxMessage.getAppData());
                    } catch (JSONException e) {
                    }
                    break;
                case 100:
                    try {
                        UnknownMessage rawMessage = (UnknownMessage)imMessage;
                        message.put("data", rawMessage.getData());
                        message.put("originalType", rawMessage.getOriginalType());
                    } catch (JSONException e) {
                    }
                    break;
            }

            return message;
        }
    }

    /**
     * Looks up the package of the given context through the application context's package manager.
     * On NameNotFoundException it logs the exception message under an empty tag and returns the
     * initial empty string.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        return versionName;
    }

    @PCSModel
    @Keep
    public static class DXSDKTokenArgument {
        /**
         * Read only by setPushToken, which passes pushToken to ChatKit unchanged.
         */
        public String pushToken;
    }

    @PCSModel
    @Keep
    public static class DXSDKStartChatArgument {
        /**
         * Read by startChat and readSessionSync. chatID, peerUid, category, peerAppId and channel
         * form the SessionId, with peerAppId and channel narrowed to short. The two hide flags
         * reach PicassoDXSessionFragment through the provider.
         */
        public long chatID;
        public int category;
        public int channel;
        public long peerUid;
        public long peerAppId;
        public boolean hidePlusExt;
        public boolean hideVoice;
    }

    @PCSModel
    @Keep
    public static class DXSDKQueryMessageArgument {
        /**
         * ts bounds getLocalMessagesByTimeStamp and msgId bounds getServerMessagesByMsgId, and
         * both pass limit. The session fields are narrowed as in the other SessionId builders.
         */
        public long chatID;
        public int category;
        public int channel;
        public long peerUid;
        public long peerAppId;
        public long ts;
        public int limit;
        public long msgId;
    }

    @PCSModel
    @Keep
    public static class DXSDKMessageArgument {
        /**
         * body is a JSON object string parsed with the JSONObject constructor, and type is the
         * code json2ImMessage switches on. deleteOneMessage applies uuid, and sendMessage does
         * not.
         */
        public String uuid;
        public long chatID;
        public int category;
        public int channel;
        public long peerUid;
        public long peerAppId;
        public String body;
        public int type;
    }

    @PCSModel
    @Keep
    public static class DXSDKInitArgument {
        /**
         * environment picks the EnvType and sdkConfig picks the module set in prepareByConfig.
         * appId and channel are narrowed to short before ChatKit.init.
         */
        public int appId;
        public int channel;
        public int environment;
        public int sdkConfig;
    }

    @PCSModel
    @Keep
    public static class DXSDKGetListArgument {
        /**
         * channel is narrowed to short by getChatListByChannel.
         */
        public int channel;
    }

    @PCSModel
    @Keep
    public static class DXSDKDeleteChatArgument {
        /**
         * Shared by both delete methods. deleteMessage is forwarded to the SDK as given.
         */
        public long chatID;
        public int category;
        public int channel;
        public long peerUid;
        public long peerAppId;
        public boolean deleteMessage;
    }

    @PCSModel
    @Keep
    public static class DXSDKChatListArgument {
        /**
         * Read both when a session listener is registered and when all listeners are unregistered.
         */
        public int channel;
    }

    @PCSModel
    @Keep
    public static class DXSDKAccountArgument {
        /**
         * category picks the vCard type, and chatID and channel identify the vCard to fetch.
         */
        public String uuid;
        public long chatID;
        public int category;
        public int channel;
    }

    @PCSModel
    @Keep
    public static class DXSDKLoginArgument {
        /**
         * login passes passport and password to ChatKit.connect.
         */
        public String passport;
        public String password;
    }

    /**
     * Chat screen fragment configured through public fields that PicassoDXSessionProvider fills
     * before returning it. It is static, so it holds no module reference; its path back to the
     * module is the commonAdapter it is given.
     */
    public static class PicassoDXSessionFragment extends SessionFragment {
        public CommonAdapter commonAdapter;
        public boolean hideVoiceBtn = false;
        public boolean hideExtraBtn = false;

        /**
         * The anonymous adapter reads hideVoiceBtn and hideExtraBtn each time getInputBarLayout
         * runs, not at construction. Flags the provider assigns after new therefore still take
         * effect. Each of the four flag combinations selects its own layout id, passed through b.a
         * before it is returned.
         */
        private ISendPanelAdapter mSendPanelAdapter = new DefaultSendPanelAdapter() {
            @Override
            protected int getInputBarLayout(Context context) {
                if (hideVoiceBtn && hideExtraBtn) {
                    return com.meituan.android.paladin.b.a(com.dianping.dppos.R.layout.picasso_dx_send_panel_input_emotion_bar);
                } else if (hideVoiceBtn) {
                    return com.meituan.android.paladin.b.a(com.dianping.dppos.R.layout.picasso_dx_send_panel_extra_input_emotion_bar);
                } else if (hideExtraBtn) {
                    return com.meituan.android.paladin.b.a(com.dianping.dppos.R.layout.picasso_dx_send_panel_voice_input_emotion_bar);
                } else {
                    return com.meituan.android.paladin.b.a(com.dianping.dppos.R.layout.picasso_dx_send_panel_all_bar);
                }
            }
        };

        /**
         * Returns the same adapter instance on every call, created with the fragment.
         */
        public ISendPanelAdapter getSendPanelAdapter() {
            return this.mSendPanelAdapter;
        }

        @Override

        public IMsgViewAdapter getMsgViewAdapter() {
            // Creates a new MsgViewAdapter on each call. Each one returns the fragment's
            // commonAdapter at the moment getCommonAdapter is called, so it sees the value the
            // provider assigned.
            return new MsgViewAdapter(){
                @Override
                public ICommonAdapter getCommonAdapter() {
                    return commonAdapter;
                }
            };
        }
    }

    /**
     * Inner, non-static class, created through a module instance in startChat. It copies its flags
     * into each new fragment and gives the fragment a MyCommonAdapter bound to the same module, so
     * taps reach that module's avatarTapCallBacks.
     */
    public class PicassoDXSessionProvider extends SessionProvider {
        public boolean hideVoiceBtn = false;
        public boolean hideExtraBtn = false;

        @Override
        public SessionFragment createSessionFragment() {
            PicassoDXSessionFragment fragment = new PicassoDXSessionFragment();
            fragment.hideExtraBtn = this.hideExtraBtn;
            fragment.hideVoiceBtn = this.hideVoiceBtn;
            // A new adapter for each fragment. MyCommonAdapter is an inner class, so this
            // expression uses the enclosing module instance.
            fragment.commonAdapter = new MyCommonAdapter();
            return fragment;
        }
    }

    /**
     * Passes only the clicked MessageItem on to avatarClicked of the enclosing module, which
     * builds the tap payload and calls every stored avatar callback.
     */
    public class MyCommonAdapter extends CommonAdapter {
        @Override
        public void onAvatarClick(View view, MessageItem item) {
            avatarClicked(item);
        }
    }
}
