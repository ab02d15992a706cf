/*
 * Sets up and runs one shared IM stack for the whole app through a single eagerly built instance.
 * The first init call builds the login layer first, then the public-account, user-info and IM
 * layers on top of it, and hooks each layer's events into IMClient and the UI listener registry.
 * Later init calls change nothing. connect, setPushToken and disconnect need init to have run
 * first; before that they do nothing. A successful login result starts the public-account and
 * user-info layers with the signed-in uid. openSession stores the chat to show and then starts the
 * chat screen by an intent action.
 */
package com.sankuai.xm.imui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMSDK;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.listener.ListenerRegistry;
import com.sankuai.xm.imui.listener.SessionListListener;
import com.sankuai.xm.imui.listener.UploadListener;
import com.sankuai.xm.imui.session.SessionHelper;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.theme.ThemeManager;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.pub.PubChatList;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.PubMenu;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubSDK;
import com.sankuai.xm.uinfo.UInfoSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the IM SDK for the app's one account: the long connection (LoginSDK), the public-account
 * chats over it (PubSDK), whose messages go to {@link IMClient}, and the chats with users and
 * groups (IMSDK), whose chat list goes there too; and opens chat screens.
 */
public class IMUIManager {

    /**
     * The intent action openSession sends, limited to the caller's own package; a screen in the
     * app must declare a filter for it, or openSession returns -1.
     */
    public static final String ACTION_SESSION = "com.sankuai.xm.imui.action.SESSION";

    private static final IMUIManager INSTANCE = new IMUIManager();

    /**
     * ConcurrentHashMap throws on null keys or values, which is why setOption drops nulls and
     * connect stores a null password as "". It holds "passport" and "password" for reconnects, and
     * "uid".
     */
    private final Map<String, String> options = new ConcurrentHashMap<>();
    /**
     * The application context, set only by init. While it is null, openSession returns -1.
     */
    private Context context;
    /**
     * Set once by init and passed to IMClient; PubListener also tags received public messages with
     * it.
     */
    private short channel;
    private LoginSDK loginSDK;
    private PubSDK pubSDK;
    private IMSDK imSDK;
    private UInfoSDK uInfoSDK;

    public static IMUIManager getInstance() {
        return INSTANCE;
    }

    /** A download's progress and end go to the UI's transfer listeners (the file page). */
    private static final IMClient.DownloadListener DOWNLOADS = new IMClient.DownloadListener() {
        @Override
        public void onProgress(String url, int percent) {
            // Each call goes to every upload listener registered when it runs, so a listener added
            // later only gets later events.
            for (UploadListener listener : ListenerRegistry.getInstance().getUploadListeners().values()) {
                listener.onProgress(url, percent);
            }
        }

        @Override
        public void onFinish(String url, String path, int result) {
            for (UploadListener listener : ListenerRegistry.getInstance().getUploadListeners().values()) {
                // A result of 14 counts as success and passes the local path on. Any other result
                // goes to onFailure as the error code, with a null third argument.
                if (result == 14) {
                    listener.onSuccess(url, path);
                } else {
                    listener.onFailure(url, result, null);
                }
            }
        }
    };

    /** Sent messages' states go to the chat screens of their sessions. */
    private static final MessageListenerDispatcher STATES = new MessageListenerDispatcher();

    /**
     * Runs only once: while loginSDK is non-null, any later call returns at once, even with other
     * arguments. It synchronizes on this, like connect and disconnect, so those wait until setup
     * is done. The login layer must exist before the three layers after it, which each take it.
     */
    public synchronized void init(Context context, short appId, short channel, String appVersion, EnvType envType) {
        if (loginSDK != null) {
            return;
        }
        // Keeps the application context, so an Activity passed in is not held for the life of the
        // singleton.
        this.context = context.getApplicationContext();
        // the SDK's pages start from the top activity its lifecycle listener keeps
        com.sankuai.xm.base.lifecycle.LifecycleService.getInstance().register(this.context);
        this.channel = channel;
        IMClient.getInstance().setChannel(channel);
        ThemeManager.getInstance().setContext(this.context);
        loginSDK = new LoginSDK(appId, NetMonitor.detectNetwork(context), envType, this.context);
        LoginMyInfo.getInstance().setAppVersion(appVersion);
        // LoginListener uses pubSDK and uInfoSDK, which are set on the next lines. Login only
        // starts in connect, which cannot run until this synchronized method returns.
        loginSDK.setCallback(new LoginListener(), null);
        // Public-account and IM data live in separate folders, im/pub and im/im, under the app's
        // files directory.
        pubSDK = new PubSDK(loginSDK, new File(this.context.getFilesDir(), "im/pub").getPath(), new PubListener());
        uInfoSDK = UInfoSDK.getsInstance(loginSDK);
        imSDK = new IMSDK(loginSDK, new File(this.context.getFilesDir(), "im/im").getPath(),
                IMClient.getInstance().imListener(channel));
        // IMClient gets the IM layer only after it is built with IMClient's listener for this
        // channel.
        IMClient.getInstance().attach(imSDK, appId);
        IMClient.getInstance().addDownloadListener(DOWNLOADS);
        com.sankuai.xm.imui.controller.group.GroupController.getInstance().init(channel);
        IMClient.getInstance().addMessageStateListener(STATES);
        // Session list changes and deletions for this channel go to every entry listener
        // registered at the time of each event.
        IMClient.getInstance().registerSessionChangeListener(channel, new IMClient.SessionChangeListener() {
            @Override
            public void onSessionChanged(List<Session> sessions) {
                for (SessionListListener listener : ListenerRegistry.getInstance().getEntryListeners().values()) {
                    listener.onSessionsChanged(sessions);
                }
            }

            @Override
            public void onSessionDeleted(List<Session> sessions) {
                for (SessionListListener listener : ListenerRegistry.getInstance().getEntryListeners().values()) {
                    listener.onSessionsDeleted(sessions);
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public void setOption(String key, String value) {
        // A null key or value is dropped without notice.
        if (key != null && value != null) {
            options.put(key, value);
        }
    }

    public synchronized void setPushToken(String token) {
        // A null or empty token is ignored, and so is any token set before init.
        if (loginSDK != null && token != null && token.length() > 0) {
            loginSDK.setAppToken(token);
        }
    }

    public synchronized void setUserId(String uid) {
        options.put("uid", uid);
    }

    /** Signs the account in again with what it last signed in with. */
    public synchronized void connect() {
        // Repeats the last connect(passport, password). It does nothing if that never ran, because
        // no passport is stored yet.
        String passport = options.get("passport");
        if (passport != null) {
            connect(passport, options.get("password"));
        }
    }

    public synchronized void connect(String passport, String password) {
        if (loginSDK == null || passport == null) {
            return;
        }
        // The credentials are stored before login so connect() can repeat it later. A null
        // password is stored as "" but is passed to login as given.
        options.put("passport", passport);
        options.put("password", password == null ? "" : password);
        loginSDK.login(passport, password, null);
    }

    public synchronized void disconnect() {
        if (loginSDK != null) {
            // Only logs off. The stored credentials stay, so connect() can sign back in.
            loginSDK.logoff();
        }
    }

    public synchronized boolean isInitialized() {
        return loginSDK != null;
    }

    public synchronized boolean isConnected() {
        // True only when the login layer reports STATUS_LOGINED, not merely when a connection is
        // up.
        return loginSDK != null && loginSDK.getStatus() == LoginSDK.STATUS_LOGINED;
    }

    /**
     * Package-private; returns null until init has run.
     */
    IMSDK getIMSDK() {
        return imSDK;
    }

    UInfoSDK getUInfoSDK() {
        return uInfoSDK;
    }

    /**
     * Opens the chat screen of the session; 0 when it started, -1 when the SDK is not set up or
     * no screen of the app takes the session action.
     */
    public int openSession(Context preActivity, SessionId sessionId, SessionProvider provider, SessionParams params) {
        // Context is null before init, so this also returns -1 when the SDK is not set up.
        if (preActivity == null || sessionId == null || context == null) {
            return -1;
        }
        // The provider, params and session id are stored before the screen starts, so the screen
        // can read them when it is created.
        SessionHelper.register(provider, params);
        SessionManager.getInstance().setSessionId(sessionId);
        Intent intent = new Intent(ACTION_SESSION).setPackage(preActivity.getPackageName())
                .putExtra("chatId", sessionId.getChatId()).putExtra("channel", sessionId.getChannel())
                .putExtra("params", params);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(preActivity instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            preActivity.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }

    /**
     * Passes the login layer's events to IMClient; on a successful login it also starts the
     * dependent layers.
     */
    private class LoginListener implements LoginSDK.ILoginListener {
        @Override
        public void onLoginRes(int res, long uid, int sid, String cookie, String lastDeviceData) {
            // A res of 0 is success. IMClient gets the uid before the public-account and user-info
            // layers start with it. IMClient.onLoginRes below runs for every result, failures
            // included.
            if (res == 0) {
                IMClient.getInstance().setUid(uid);
                pubSDK.init(uid);
                uInfoSDK.init(uid);
            }
            IMClient.getInstance().onLoginRes(res, uid, cookie, LoginMyInfo.getInstance().getDevice(), lastDeviceData);
        }

        @Override
        public void onConnecting() {
            IMClient.getInstance().onConnectStatusChanged(ConnectStatus.CONNECTING);
        }

        @Override
        public void onConnected() {
            IMClient.getInstance().onConnectStatusChanged(ConnectStatus.CONNECTED);
        }

        @Override
        public void onDisconnected() {
            IMClient.getInstance().onConnectStatusChanged(ConnectStatus.DISCONNECTED);
        }

        @Override
        public void onKickoff(long uid, int reason) {
            IMClient.getInstance().onKickoff(uid, reason);
        }

        @Override
        public void onLogoff(boolean force) {
            IMClient.getInstance().onLogoff(force);
        }

        @Override
        public void onSStampDelta(long delta) {
            // The server-time offset goes to IMClient's server time provider for its clock.
            IMClient.getInstance().getServerTimeProvider().setDelta(delta);
        }

        /**
         * Raw protocol packets and the company bind, unbind and change events below are ignored.
         */
        @Override
        public void onProto(int uri, byte[] data) {
        }

        @Override
        public void onBoundCorp(long uid, int cid, String cname) {
        }

        @Override
        public void onUnboundCorp(long uid, int cid, String cname) {
        }

        @Override
        public void onCidChange(long uid, int oldcid, int newcid) {
        }
    }

    /**
     * Only onRecvPubMessage does anything; every other public-account callback in this class is
     * ignored.
     */
    private class PubListener implements PubSDK.IPubListener {
        @Override
        public void onRecvPubMessage(ArrayList<PubMessage> msgList) {
            // channel is read when the callback runs. init sets it before pubSDK is built, so it
            // is already in place.
            IMClient.getInstance().onReceivePubMessages(channel, msgList);
        }

        @Override
        public void onQueryMessageRes(int res, ArrayList<PubMessage> msgList) {
        }

        @Override
        public void onChatListChange(ArrayList<PubChatList> chatLists) {
        }

        @Override
        public void onClickPubMenuRes(int res, long pubUid, String newAction) {
        }

        @Override
        public void onDeleteChatListRes(int res, long pubUid, long peerUid) {
        }

        @Override
        public void onDeleteMessageRes(int res, String msgUuid) {
        }

        @Override
        public void onDownloadBigImageRes(int res, String msgUuid, String filePath, short type) {
        }

        @Override
        public void onDownloadProgress(int progress, String url) {
        }

        @Override
        public void onDownloadSchedule(int schedule, int msgType, String msgUuid) {
        }

        @Override
        public void onDownloadFinish(int status, String url, String filePath) {
        }

        @Override
        public void onUploadProgress(String msgUuid, int schedule) {
        }

        @Override
        public void onKeepSysPubRes(int res, long pubUid) {
        }

        @Override
        public void onUnKeepSysPubRes(int res, long pubUid) {
        }

        @Override
        public void onStarSysPubRes(int res, PubListItem item) {
        }

        @Override
        public void onSubscribeRes(int res, long pubUid) {
        }

        @Override
        public void onUnsubscribeRes(int res, long pubUid) {
        }

        @Override
        public void onPullOfflinePubMsgFinished() {
        }

        @Override
        public void onQueryBCMessageRes(int res, ArrayList<PubMessage> msgList) {
        }

        @Override
        public void onQueryPubInfoRes(int res, long pubId, PubInfoItem item) {
        }

        @Override
        public void onQueryPubMenuRes(int res, long pubUid, ArrayList<PubMenu> menuList) {
        }

        @Override
        public void onQuerySubscribeListRes(int res, ArrayList<PubListItem> subList) {
        }

        @Override
        public void onQuerySysPubListRes(int res, ArrayList<PubListItem> subList) {
        }

        @Override
        public void onRecvBCNotify(short appId, long msgId, long fromUid) {
        }

        @Override
        public void onRecvPubMessageStatus(String msgUuid, int msgStatus, int fileStatus) {
        }

        @Override
        public void onSendPubMessageRes(PubMessage message) {
        }

        @Override
        public void onSendPubMessageStatus(String msgUuid, int msgStatus, int fileStatus) {
        }

        @Override
        public void onRecvTTMsg(long msgId, long fromUid, long toUid, long cts, short appId, short toAppId,
                                String msgUuid, byte[] message) {
        }

        @Override
        public void onSendTTMsgRes(int res, String msgUuid, long stamp) {
        }

        @Override
        public void onLocalSearchPubMsg(String searchKey, List<PubMessage> messages) {
        }
    }
}
