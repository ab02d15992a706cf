package com.dianping.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.dianping.base.app.MerApplication;
import com.dianping.merchant.main.activity.account.LoginActivity;
import com.dianping.activity.MerchantMainActivity;
import com.sankuai.xm.im.GInfoItem;
import com.sankuai.xm.im.GListItem;
import com.sankuai.xm.im.GMemberInfo;
import com.sankuai.xm.im.IAudioPlayListener;
import com.sankuai.xm.im.IGInfoListener;
import com.sankuai.xm.im.IMChatList;
import com.sankuai.xm.im.IMMessage;
import com.sankuai.xm.im.IMSDK;
import com.sankuai.xm.im.IRecordListener;
import com.sankuai.xm.im.download2.IDownloadDescription;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.login.util.NetMonitor;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.ProtoMyInfo;
import com.sankuai.xm.pub.PubChatList;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.PubMenu;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubSDK;
import com.sankuai.xm.pub.download2.PDownloadDescription;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.UIDownloadDescription;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.AvatarClickListener;
import com.sankuai.xm.ui.adapter.UIAudioPlayListener;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.adapter.UIRecordListener;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.imagepick.XmppDiskLruCache;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.service.OnRecordBtnTouchListener;
import com.sankuai.xm.ui.service.ServiceInterface;
import com.sankuai.xm.ui.util.FileUtils;
import com.sankuai.xm.uinfo.RosterItem;
import com.sankuai.xm.uinfo.StarItem;
import com.sankuai.xm.uinfo.UConfigItem;
import com.sankuai.xm.uinfo.UInfoSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKManager implements LoginSDK.ILoginListener, UInfoSDK.IUInfoListener,
        ServiceInterface, IGInfoListener, AvatarClickListener {

    /**
     * Cache lifetime for user, group and pub info: 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
     * Older entries trigger a re-query.
     */
    public static final long VALIDITY = 1000 * 60 * 60 * 24 * 1;

    /**
     * Default page size used when a caller passes a count of zero or less.
     */
    public static final int QUERY_MESSAGE_COUT_A_TIME = 30;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SDKManager sdkManager = null;

    /**
     * chat_format列表
     * */
    public static final short PEER_CHAT = 1; // 点对点聊天
    public static final short GROUP_CHAT = 2; // 群聊
    public static final short PUB_CHAT_KF = 3; // 公众平台客服聊天
    public static final short PUB_CHAT_PUBLIC = 4; // 公众平台普通公众帐号聊天

    private Context context;

    private long mToUid;
    private short mToAppid;

    /**
     * Defaults to the pub customer-service format until startChatActivity sets it. Unmatched
     * values make most dispatching methods do nothing.
     */
    private short chatFormat = PUB_CHAT_KF;

    private EnvType envType;

    private UploadAvatar uploadAvatar;
    private List<ChatLoginListener> chatLoginListeners = new CopyOnWriteArrayList<ChatLoginListener>();
    private Map<String, ReceiveMsgListener> receiveMsgListenerMap = new ConcurrentHashMap<String, ReceiveMsgListener>();

    private OnRecordBtnTouchListener mOnRecordBtnTouchListener;
    /**
     * 用于buddy，group, pub 的相关操作
     */
    private PubSDK mPubSDK = null;
    private IMSDK mImSDK = null;
    private LoginSDK mLoginSDK = null;
    private UInfoSDK mUInfoSDK = null;

    private boolean isKickOff = false;

    private int rightImgRes = 0;

    public void setRightImgRes(int right_img_res_Id) {
        rightImgRes = right_img_res_Id;
    }

    public void switchRightImgToPhone() {
        rightImgRes = R.drawable.chat_bg_phone;
    }
    public void switchRightImgToDefault() {
        rightImgRes = com.dianping.dppos.R.drawable.chat_ic_title_chat_info;
    }

    // 我方APPID
    private short mMyAppid = 18;

    private long customerUid = 0;

    private SDKManager() {
        // do nothing
    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls lock-free, and the second
     * null check inside the lock stops two threads that both saw null from each creating an
     * instance. It relies on sdkManager being volatile.
     */
    public static SDKManager getInstance() {
        if (sdkManager == null) {
            synchronized (SDKManager.class) {
                if (sdkManager == null) {
                    ProtoLog.error("SDKManager.new serviceManager");
                    sdkManager = new SDKManager();
                }
            }
        }
        return sdkManager;
    }

    public void init(Context context) {

        try {
            // Image cache limit is 50 * 1024 * 1024 = 52,428,800 bytes. Failures are only printed,
            // so init goes on without the cache.
            XmppDiskLruCache.getInstance().init(
                    new File(FileUtils.getExternalCacheAbsolutePath(context),
                            "pub_image"), 50 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

        short appid = mMyAppid;
        MessageTransferManager.getInstance().setMyAppid(appid);
        // context must be set before getEnvType, which reads preferences through this field.
        this.context = context;
        envType = getEnvType();
        MessageTransferManager.getInstance().setServiceInterface(this);
        ActionManager.getInstance().setAvatarClickListener(this);

        /** 查询当前网络状态 */
        int nettype = NetMonitor.detectNetwork(context);
        // LoginSDK must exist before IMSDK, PubSDK and UInfoSDK, which are all built on it.
        mLoginSDK = new LoginSDK(appid, nettype, envType, context);
        mLoginSDK.setCallback(this, null);

        mImSDK = new IMSDK(mLoginSDK, initPath("im", context),
                new ImListenerImpl());
        mPubSDK = new PubSDK(mLoginSDK, initPath("pub", context),
                new PubListenerImpl());
        mUInfoSDK = UInfoSDK.getsInstance(mLoginSDK);
        // A stored uid of 0 means no user is logged in. The SDKs are then initialized per user in
        // onLoginRes instead.
        long uid = getUid();
        if (uid != 0) {
            mImSDK.init(uid);
            mPubSDK.init(uid);
            mUInfoSDK.init(uid);
            MessageTransferManager.getInstance().setMyUId(uid);
        }

        mImSDK.setGInfoListener(this);
        mUInfoSDK.register(this);
        String myName = LoginMyInfo.getInstance().getNick();
        if (!TextUtils.isEmpty(myName)) {
            MessageTransferManager.getInstance().setMyName(myName);
        }
        initMsgLongClickItems();
        // 消息中是否使用圆角
        MessageTransferManager.getInstance().setRoundImage(false);
        // 消息中所使用的设备类型
        MessageTransferManager.getInstance().setDeviceType(1);
    }

    public IMSDK getIMSDK() {
        return mImSDK;
    }

    public UInfoSDK getUInfoSDK() {
        return mUInfoSDK;
    }

    public PubSDK getPubSDK() {
        return mPubSDK;
    }

    public void login(String passport, String password) {
        ProtoLog.log("SDKManager.login, passport = " + passport);
        // Guards against calls made before init.
        if (mLoginSDK == null) {
            ProtoLog.error("SDKManager.login, mLoginSDK is null. ");
            return;
        }

        mLoginSDK.login(passport, password, null);
    }

    public synchronized void login(long uid, String cookie) {
        ProtoLog.log("SDKManager.login, uid = " + uid);
        if (mLoginSDK == null) {
            ProtoLog.error("SDKManager.login, mLoginSDK is null. ");
            return;
        }

        mLoginSDK.login(uid, cookie, null);
    }

    public synchronized void logoff() {
        if (mLoginSDK == null) {
            ProtoLog.error("SDKManager.logoff, mLoginSDK is null. ");
            return;
        }

        // The stored uid is cleared only when logoff returns normally. An exception leaves it
        // unchanged.
        try {
            mLoginSDK.logoff();
            setUid(0);
        } catch (Exception ex) {
            ProtoLog.error("SDKManager.logoff, ex=" + ex.getMessage());
        }
    }

    /**
     * Requires init to have run, since mLoginSDK is not null-checked. The env is also persisted,
     * so the next init's getEnvType picks it up.
     */
    public void setRunEnv(EnvType env) {
        envType = env;
        mLoginSDK.setUseRunEnv(env);
        setEnvType(env);
    }

    public String getPassport() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString("passport", null);
    }

    public void setPassport(String passport) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putString("passport", passport).commit();
    }

    public long getUid() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getLong("uid", 0);
    }

    public void setUid(long uid) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putLong("uid", uid).commit();
    }

    public void setAppToken(String appToken) {
        if (!TextUtils.isEmpty(appToken)) {
            mLoginSDK.setAppToken(appToken);
        }
    }

    /**
     * Prefers external storage when mounted, otherwise the app's internal files dir. The returned
     * path always ends with "/", and the mkdirs result is not checked.
     */
    private String initPath(String subdir, Context app) {

        String imFolder = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().toString();
            imFolder = path + "/elephent/" + subdir + "/";
        } else {
            imFolder = app.getFilesDir() + "/elephent/" + subdir + "/";
        }

        File file = new File(imFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        ProtoLog.log("SDKManager.initPath, imFolder=" + imFolder);
        return imFolder;
    }

    @Override
    public void startChatActivity(Context ctx, long uid, short appid,
                                  short chatFormat, long customerId, CharSequence title,
                                  int seesionUnreadCount) {
        // These fields are the "current chat". Nearly every ServiceInterface method below
        // dispatches on chatFormat and addresses mToUid, mToAppid and customerUid, so they must be
        // set before any other call for the new chat.
        mToUid = uid;
        mToAppid = appid;
        this.chatFormat = chatFormat;
        customerUid = customerId;

        ProtoLog.error("SDKManager.startChatActivity,mToUid = " + mToUid
                + ",mToAppid = " + mToAppid + ",chatFormat = " + chatFormat
                + ",customerUid = " + customerUid + ",seesionUnreadCount=" +
                seesionUnreadCount);


        // The chat screen gets the unread total for every chat except this one. If IM and pub hold
        // 12 unread and this session has 5, it receives 7.
        int currentUnreadCount = 0;
        switch (chatFormat) {
            case PEER_CHAT:
            case GROUP_CHAT:
            case PUB_CHAT_KF:
            case PUB_CHAT_PUBLIC:
                currentUnreadCount = mPubSDK.getUnreadCount() + mImSDK.getUnreadMessageCount();
                // -1 means the caller does not know the session's count. It is looked up from the
                // fields assigned just above, so those assignments must stay before this call.
                if (seesionUnreadCount == -1) {
                    seesionUnreadCount = getCurrentUnReadMsgCount();
                }
                currentUnreadCount -= seesionUnreadCount;
                break;
        }


        // Uses the chatFormat and mToUid just assigned. A null menu is pushed too, so the previous
        // pub account's menu is not shown. When it is not cached yet, the query result arrives
        // later through onQueryPubMenuRes.
        ArrayList<PubMenu> menus = getPubMenu();
        if (menus != null) {
            MessageTransferManager.getInstance().setPubMenu(
                    UIMessageHandler.pubMenuList2UIPubMenuList(menus));
        } else {
            MessageTransferManager.getInstance().setPubMenu(null);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://chat"));
        intent.putExtra("chat_title", title);
        intent.putExtra("session_unreadcount", currentUnreadCount);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 0 or less means no custom right-hand image, so the extra is left out.
        if (rightImgRes > 0) {
            intent.putExtra("right_img_res", rightImgRes);
        }
        ctx.startActivity(intent);
    }

    @Override
    public ArrayList<UIInfo> getUIInfos(short ChatFormat) {

        ArrayList<UIInfo> uiInfos = null;
        // The literals 1, 2 and 3 match PEER_CHAT, GROUP_CHAT and PUB_CHAT_KF. PUB_CHAT_PUBLIC and
        // any other value return null.
        switch (ChatFormat) {
            case 1:
                if (mUInfoSDK != null) {
                    ArrayList<RosterItem> rosterItems = mUInfoSDK.getBuddyList();
                    if (rosterItems != null) {
                        ArrayList<UIInfo> uiRosters = UIInfoHandler.rosters2UIInfos(rosterItems);
                        uiInfos = uiRosters;
                    }
                }
                break;
            case 2:
                if (mImSDK != null) {
                    ArrayList<GListItem> gListItems = mImSDK.getGroupList();
                    if (gListItems != null) {
                        ArrayList<UIInfo> uiGroups = UIInfoHandler.gListItems2UIInfos(gListItems);
                        uiInfos = uiGroups;
                    }
                }
                break;
            case 3:
                if (mPubSDK != null) {
                    // Unlike the other cases, the pub case returns a non-null list, possibly
                    // empty, with subscribed accounts first, then system accounts.
                    uiInfos = new ArrayList<UIInfo>();
                    ArrayList<PubListItem> subPubs = mPubSDK.getSubscribeList();
                    if (subPubs != null) {
                        ArrayList<UIInfo> uiSubPubs = UIInfoHandler.pubListItems2UIInfos(subPubs);
                        uiInfos.addAll(uiSubPubs);
                    }
                    ArrayList<PubListItem> sysPubs = mPubSDK.getSysPubList();
                    if (sysPubs != null) {
                        ArrayList<UIInfo> uiSysPubs = UIInfoHandler.pubListItems2UIInfos(sysPubs);
                        uiInfos.addAll(uiSysPubs);
                    }
                }
                break;
        }

        return uiInfos;
    }

    @Override
    public ArrayList<UIGMemberInfo> getGMembers(long gid) {
        ArrayList<GMemberInfo> gMembers = mImSDK.getGroupMembers(gid);
        // Returns null on a cache miss and starts a query. The members arrive through
        // onQueryGrpMembersRes.
        if (gMembers == null) {
            mImSDK.queryGroupMembers(gid);
        } else {
            return UIInfoHandler.gMembers2UIGMembers(gMembers);
        }

        return null;
    }

    @Override
    public int sendMessage(UIMessage UImsg, short chat_format) {
        int errorNo = -1;
        // Dispatches on the chat_format argument rather than on the current chat. An unknown
        // format returns -1 and logs it as a failure, since any non-zero value is treated as an
        // error.
        switch (chat_format) {
            case PEER_CHAT:
            case GROUP_CHAT:
                IMMessage IMMsg = UIMessageHandler.uiMsg2IMMsg(UImsg);
                errorNo = mImSDK.sendMessage(IMMsg);

                break;
            case PUB_CHAT_PUBLIC:
            case PUB_CHAT_KF:
                PubMessage pubMessage = UIMessageHandler.uiMsg2PubMsg(UImsg);
                errorNo = mPubSDK.sendMessage(pubMessage);
                break;

            default:
                break;
        }
        if (errorNo != 0)

        {
            ProtoLog.error("SDKManager.sendMessage, send fail, errno="
                    + errorNo);
        }
        return errorNo;
    }

    @Override
    public int resendMessage(String msgUuid) {
        int result = 0;
        // Uses the current chat's format. When it matches none, 0 is returned without resending.
        switch (chatFormat) {
            case PEER_CHAT:
                result = mImSDK.resendMessage(msgUuid, false);
                break;
            case GROUP_CHAT:
                result = mImSDK.resendMessage(msgUuid, true);
                break;
            case PUB_CHAT_PUBLIC:
            case PUB_CHAT_KF:
                result = mPubSDK.resendMessage(msgUuid);
                break;
        }
        return result;
    }

    @Override
    public ArrayList<UIMessage> getMessageList(long beginTime, int count) {
        ArrayList<UIMessage> muList = null;
        // 从beginTime开始，向之前取count条消息
        if (count <= 0) {
            count = QUERY_MESSAGE_COUT_A_TIME;
        }

        // Peer chats are keyed by appid and uid, groups by gid alone, and pub chats by pub uid
        // plus customer uid. An unmatched format returns null.
        switch (chatFormat) {
            case PEER_CHAT: {
                ArrayList<IMMessage> list = new ArrayList<IMMessage>();
                mImSDK.getMessage(mToAppid, mToUid, beginTime, count, list);
                muList = UIMessageHandler.imMessageList2UIMessageList(list);
            }
            break;
            case GROUP_CHAT: {
                ArrayList<IMMessage> list = new ArrayList<IMMessage>();
                mImSDK.getGroupMessage(mToUid, beginTime, count, list);
                muList = UIMessageHandler.imMessageList2UIMessageList(list);
            }
            break;
            case PUB_CHAT_KF:
            case PUB_CHAT_PUBLIC: {
                ArrayList<PubMessage> list = new ArrayList<PubMessage>();
                mPubSDK.getMessageList(mToUid, customerUid, beginTime, count,
                        list);
                muList = UIMessageHandler.pubMessageList2UIMessageList(list);
            }
            break;
        }
        return muList;
    }

    /**
     * uiMessage转化为IMMessage
     */
    private IMMessage uiMsg2IMMsg(UIMessage uiMsg) {
        IMMessage msg = IMMessage.createIMMessage(uiMsg.msgType);
        // isGroup comes from the current chat, not from the message.
        msg.isGroup = chatFormat == SDKManager.GROUP_CHAT ? true : false;
        msg.chatId = uiMsg.chatId;
        msg.peerAppid = uiMsg.peerAppid;
        msg.extension = uiMsg.extension;
        msg.body = UIMessageHandler.uiMsgBody2ImMsgBody(uiMsg.body,
                uiMsg.msgType);

        ProtoLog.log("IMChatService uiMsg2IMMsg,  msgType=" + msg.msgType
                + ", chatId=" + msg.chatId + ", peerAppid=" + msg.peerAppid
                + ", isGroup = " + msg.isGroup);
        return msg;
    }

    /**
     * uiMessage转化为PubMessage
     */
    private PubMessage uiMsg2PubMsg(UIMessage uiMsg) {
        PubMessage msg = PubMessage.createIMMessage(uiMsg.msgType);
        msg.category = uiMsg.category;
        // For pub messages the UI chatId is the pub account uid and the UI customerUid becomes
        // peerUid.
        msg.pubUid = uiMsg.chatId;
        msg.peerUid = uiMsg.customerUid;
        msg.body = UIMessageHandler.uiMsgBody2PubMsgBody(uiMsg.body,
                uiMsg.msgType);
        ProtoLog.log("PubChatService uiMsg2PubMsg,  msgType=" + uiMsg.msgType
                + ", chatId=" + uiMsg.chatId + ", peerAppid=" + uiMsg.peerAppid
                + ", isGroup = " + uiMsg.isGroup);

        return msg;
    }

    @Override
    public void stopPlayVoiceMail() {
        switch (chatFormat) {
            case SDKManager.GROUP_CHAT:
            case SDKManager.PEER_CHAT:
                mImSDK.stopPlayVoiceMail();
                break;
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                mPubSDK.stopPlayVoiceMail();
                break;
            default:
                break;
        }
    }

    @Override
    public int startRecordVoice(final UIRecordListener listener) {

        switch (chatFormat) {
            case SDKManager.GROUP_CHAT:
            case SDKManager.PEER_CHAT:
                return mImSDK.startRecordVoice(new IRecordListener() {

                    @Override
                    public void onStart(String filePath) {
                        listener.onStart(filePath);
                    }

                    @Override
                    public void onError(String filePath) {
                        listener.onError(filePath);
                    }

                    @Override
                    public void onFinish(long usedTime, long vale, File file) {
                        listener.onFinish(usedTime, vale, file);
                    }
                });
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                return mPubSDK
                        .startRecordVoice(new com.sankuai.xm.pub.IRecordListener() {

                            @Override
                            public void onStart(String filePath) {
                                listener.onStart(filePath);
                            }

                            @Override
                            public void onError(String filePath) {
                                listener.onError(filePath);
                            }

                            @Override
                            public void onFinish(long usedTime, long vale,
                                                 File file) {
                                listener.onFinish(usedTime, vale, file);
                            }
                        });
            default:
                break;
        }

        // Returned when the current format has no recorder. cancelMessage returns the same value
        // for pub chats.
        return 11;
    }

    @Override
    public void stopRecordVoice() {
        switch (chatFormat) {
            case SDKManager.GROUP_CHAT:
            case SDKManager.PEER_CHAT:
                mImSDK.stopRecordVoice();
                break;
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                mPubSDK.stopRecordVoice();
                break;
            default:
                break;
        }
    }

    @Override
    public void cancelRecordVoice() {
        switch (chatFormat) {
            case SDKManager.GROUP_CHAT:
            case SDKManager.PEER_CHAT:
                mImSDK.cancelRecordVoice();
                break;
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                mPubSDK.cancelRecordVoice();
                break;
        }

    }

    @Override
    public void playVoiceMail(String msgUuid, String filePath,
                              final UIAudioPlayListener listener) {

        switch (chatFormat) {
            case SDKManager.GROUP_CHAT:
            case SDKManager.PEER_CHAT:

                // The played mark is sent before playback starts. The boolean tells the SDK
                // whether the message is a group message.
                if (chatFormat == SDKManager.PEER_CHAT) {
                    mImSDK.notifyVoiceMailPlayed(msgUuid, false);
                } else {
                    mImSDK.notifyVoiceMailPlayed(msgUuid, true);
                }

                mImSDK.playVoiceMail(filePath, new IAudioPlayListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        listener.onPrepared(mp);
                    }

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        listener.onCompletion(mp);
                    }

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return listener.onError(mp, what, extra);
                    }
                });
                break;
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                mPubSDK.notifyVoiceMailPlayed(msgUuid);
                mPubSDK.playVoiceMail(filePath,
                        new com.sankuai.xm.pub.IAudioPlayListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                listener.onPrepared(mp);
                            }

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                listener.onCompletion(mp);
                            }

                            @Override
                            public boolean onError(MediaPlayer mp, int what,
                                                   int extra) {
                                return listener.onError(mp, what, extra);
                            }
                        });
                break;
        }
    }

    @Override
    public void changeSpeakPhoneMode(boolean earPhoneMode, boolean needStartPlay) {
        switch (chatFormat) {
            case SDKManager.GROUP_CHAT:
            case SDKManager.PEER_CHAT:
                mImSDK.notifySpeakPhoneModeChange(earPhoneMode, needStartPlay);
                break;
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                mPubSDK.notifySpeakPhoneModeChange(earPhoneMode, needStartPlay);
                break;
        }
    }

    @Override
    public double getAmplitude() {
        // 0 when the current format matches none.
        double energy = 0;
        switch (chatFormat) {
            case SDKManager.GROUP_CHAT:
            case SDKManager.PEER_CHAT:
                energy = mImSDK.getAmplitude();
                break;
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                energy = mPubSDK.getAmplitude();
                break;
            default:
                break;
        }

        return energy;
    }

    /**
     * Total unread across IM and pub chats, the same sum startChatActivity starts from.
     */
    @Override
    public int getUnreadCount() {
        return mPubSDK.getUnreadCount() + mImSDK.getUnreadMessageCount();
    }

    @Override
    public void setVoiceEnergy(Context context, int voiceEnergey) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The key must stay identical to the one read in getVoiceEnergy.
        prefs.edit().putInt("vocieEnergy", voiceEnergey).commit();
    }

    public PubInfoItem getPubInfo(long uid) {
        // Returns the cached entry even when stale and only triggers a background refresh. The
        // first call for an unknown uid returns null.
        PubInfoItem pubInfo = mPubSDK.getPubInfo(uid);
        if (pubInfo == null) {
            mPubSDK.queryPubInfo(uid);
        } else {
            if (System.currentTimeMillis() - pubInfo.uts > VALIDITY) {
                mPubSDK.queryPubInfo(uid);
            }
        }
        return pubInfo;
    }

    @Override
    public UIInfo getUIInfo(long uid, int chatFormat) {
        // The own uid is always resolved through mPubSDK's user info, whatever chatFormat is
        // passed. Its refresh does not depend on status, unlike the branches below.
        if (uid == ProtoMyInfo.getInstance().getUid()) {
            UInfoSDK.UInfoItem uInfo = mPubSDK.getUInfo(uid);
            if (uInfo == null) {
                mPubSDK.queryUInfo(uid);
            } else {
                if (System.currentTimeMillis() - uInfo.stamp > VALIDITY) {
                    mPubSDK.queryUInfo(uid);
                }
                return UIInfoHandler.uInfoItem2UIInfo(uInfo);
            }
        } else {
            // -1 means "use the chat currently open".
            if (chatFormat == -1) {
                chatFormat = this.chatFormat;
            }
            switch (chatFormat) {

                case SDKManager.PEER_CHAT:
                    UInfoSDK.UInfoItem uInfo = mUInfoSDK.getUInfo(uid);
                    if (uInfo == null) {
                        mUInfoSDK.queryUInfo(uid);
                    } else {
                        // Stale entries are refreshed only when status is 1. The cached value is
                        // returned either way, and a refresh is reported through the onQuery*Res
                        // callbacks.
                        if (uInfo.status == 1
                                && System.currentTimeMillis() - uInfo.stamp > VALIDITY) {
                            mUInfoSDK.queryUInfo(uid);
                        }
                        return UIInfoHandler.uInfoItem2UIInfo(uInfo);
                    }
                    break;
                case SDKManager.GROUP_CHAT:
                    GInfoItem gInfo = mImSDK.getGInfo(uid);
                    if (gInfo == null) {
                        mImSDK.queryGInfo(uid);
                    } else {
                        if (gInfo.status == 1
                                && System.currentTimeMillis() - gInfo.queryTs > VALIDITY) {
                            mImSDK.queryGInfo(uid);
                        }
                        return UIInfoHandler.gInfoItem2UIInfo(gInfo);
                    }
                    break;
                case SDKManager.PUB_CHAT_KF:
                case SDKManager.PUB_CHAT_PUBLIC:
                    PubInfoItem pubInfoItem = mPubSDK.getPubInfo(uid);
                    if (pubInfoItem == null) {
                        mPubSDK.queryPubInfo(uid);
                    } else {
                        if (pubInfoItem.status == 1
                                && System.currentTimeMillis() - pubInfoItem.uts > VALIDITY) {
                            mPubSDK.queryPubInfo(uid);
                        }
                        return UIInfoHandler.pubInfoItem2UIInfo(pubInfoItem);
                    }
                    break;
            }
        }
        // Reached when nothing is cached, with a query already issued, or for an unknown format.
        // Callers must handle null.
        return null;
    }

    @Override
    public void onResumeNotity() {
        // do nothing
    }

    @Override
    public void onPauseNotify() {
        // do nothing
    }

    @Override
    public int getVoiceEnergy(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // 0 when no value has been saved.
        return prefs.getInt("vocieEnergy", 0);

    }

    @Override
    public int getCurrentUnReadMsgCount() {

        int count = 0;

        switch (chatFormat) {
            case PEER_CHAT:
            case GROUP_CHAT:
                count = getNormalChatUnReadMsgCount();
                break;
            case PUB_CHAT_KF:
            case PUB_CHAT_PUBLIC:
                count = getPubChatUnReadMsgCount();
                break;
        }
        return count;
    }

    @Override
    public void queryMessageListByMsgId(long msgId, int MessageCount) {
        ProtoLog.error("SDKManager.queryMessageListByMsgId msgId = " + msgId);
        if (MessageCount <= 0) {
            MessageCount = QUERY_MESSAGE_COUT_A_TIME;
        }
        switch (chatFormat) {
            case PEER_CHAT:// 点对点聊天
                mImSDK.queryMessageByMsgId(mToAppid, mToUid, msgId,
                        MessageCount);
                break;
            case GROUP_CHAT:// 群聊
                mImSDK.queryGroupMessageByMsgId(mToUid, msgId, MessageCount);
                break;
            case PUB_CHAT_KF:// 公众平台客服聊天
            case PUB_CHAT_PUBLIC:// 公众平台普通公众帐号聊天
                mPubSDK.queryMessageListByMsgId(mToUid, customerUid, msgId,
                        MessageCount);
                break;
        }

    }

    @Override
    public void download(String url, String token, UIDownloadDescription descp,
                         boolean notify) {
        switch (chatFormat) {
            case PEER_CHAT:// 点对点聊天
            case GROUP_CHAT:// 群聊
                IDownloadDescription tmp = null;
                // The UI descriptor is copied field by field into each SDK's own type. A null
                // descriptor is passed on as null.
                if (descp != null) {
                    tmp = new IDownloadDescription();
                    tmp.category = descp.category;
                    tmp.msgUuid = descp.msgUuid;
                    tmp.filePath = descp.filePath;
                }
                mImSDK.download(url, token, tmp, notify);
                break;
            case PUB_CHAT_KF:// 公众平台客服聊天
            case PUB_CHAT_PUBLIC:// 公众平台普通公众帐号聊天
                PDownloadDescription des = null;
                if (descp != null) {
                    des = new PDownloadDescription();
                    des.category = descp.category;
                    des.msgUuid = descp.msgUuid;
                    des.filePath = descp.filePath;
                }
                mPubSDK.download(url, token, des, notify);
                break;
        }
    }

    @Override
    public void cancelDownloadTask(String url) {
        switch (chatFormat) {
            case PEER_CHAT:// 点对点聊天
            case GROUP_CHAT:// 群聊
                mImSDK.cancelDownloadTask(url);
                break;
            case PUB_CHAT_KF:// 公众平台客服聊天
            case PUB_CHAT_PUBLIC:// 公众平台普通公众帐号聊天
                mPubSDK.cancelDownloadTask(url);
                break;
        }
    }

    @Override
    public File getDownloadFile(String url) {
        File file = null;
        switch (chatFormat) {
            case PEER_CHAT:// 点对点聊天
            case GROUP_CHAT:// 群聊
                file = mImSDK.getDownloadFile(url);
                break;
            case PUB_CHAT_KF:// 公众平台客服聊天
            case PUB_CHAT_PUBLIC:// 公众平台普通公众帐号聊天
                file = mPubSDK.getDownloadFile(url);
                break;
        }

        return file;
    }

    private int getNormalChatUnReadMsgCount() {
        ArrayList<IMChatList> lists = getIMChatLists();
        if (lists != null) {
            for (IMChatList list : lists) {
                // Peer chats match on both chat id and peer appid. The first match wins, and 0 is
                // returned when none is found.
                if (list.chatId == mToUid && list.peerAppid == mToAppid) {
                    return list.unread;
                }
            }
        }

        return 0;
    }

    private int getPubChatUnReadMsgCount() {
        ArrayList<PubChatList> lists = getPubChatLists();
        if (lists != null && lists.size() != 0) {
            for (PubChatList list : lists) {
                // Pub chats match on pub uid and customer uid, so two customers of the same pub
                // account count separately.
                if (list.pubUid == mToUid && list.peerUid == customerUid) {
                    return list.unread;
                }
            }
        }
        return 0;
    }

    @Override
    public void notifyJoinChat() {
        switch (chatFormat) {
            case PEER_CHAT:
                mImSDK.notifyJoinChat(mToUid, mToAppid);
                // Read state is synced right after joining or leaving so the server sees it.
                mImSDK.syncRead();
                break;
            case GROUP_CHAT:
                mImSDK.notifyJoinGroupChat(mToUid);
                mImSDK.syncRead();
                break;
            case PUB_CHAT_KF:
            case PUB_CHAT_PUBLIC:
                mPubSDK.notifyJoinChat(mToUid, customerUid);
                mPubSDK.syncRead();
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyLeaveChat() {
        switch (chatFormat) {
            case PEER_CHAT:
                mImSDK.notifyLeaveChat(mToUid, mToAppid);
                mImSDK.syncRead();
                break;
            case GROUP_CHAT:
                mImSDK.notifyLeaveGroupChat(mToUid);
                mImSDK.syncRead();
                break;
            case PUB_CHAT_KF:
            case PUB_CHAT_PUBLIC:
                mPubSDK.notifyLeaveChat(mToUid, customerUid);
                mPubSDK.syncRead();
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyCustomMsgClick(String msgUuid) {
        switch (chatFormat) {
            case PEER_CHAT:
                mImSDK.notifySpecificMsgClick(msgUuid, false);
                break;
            case GROUP_CHAT:
                mImSDK.notifySpecificMsgClick(msgUuid, true);
                break;
            case PUB_CHAT_KF:
            case PUB_CHAT_PUBLIC:
                mPubSDK.notifySpecificMsgClick(msgUuid);
                break;
            default:
                break;
        }
    }

    @Override
    public void deleteChat(long poiUid, long uid, short customType,
                           int chatType) {
        // Dispatches on the chatType argument. IM chats use poiUid and customType and ignore uid.
        switch (chatType) {
            case SDKManager.PEER_CHAT:
            case SDKManager.GROUP_CHAT:
                mImSDK.deleteServerChat(poiUid, customType, chatType);
                break;
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                mPubSDK.deleteServerChat(poiUid, uid);
                break;

        }
    }

    @Override
    public void deleteMessage(String msgUuid) {

        switch (chatFormat) {
            case PEER_CHAT:
                mImSDK.deleteMessage(msgUuid);
                break;
            case GROUP_CHAT:
                mImSDK.deleteGroupMessage(msgUuid);
                break;
            case PUB_CHAT_KF:
            case PUB_CHAT_PUBLIC:
                mPubSDK.deleteMessage(msgUuid);
                break;
            default:
                break;
        }
    }

    @Override
    public int cancelMessage(String msgUuid, boolean isGroup) {
        int res = 0;

        // Pub chats are never cancelled. The call returns 11 without contacting the SDK, and for
        // IM chats isGroup, not chatFormat, picks the group path.
        if (chatFormat == SDKManager.PUB_CHAT_PUBLIC
                || chatFormat == SDKManager.PUB_CHAT_KF) {
            res = 11;
        } else {
            if (isGroup) {
                res = mImSDK.cancelGroupMessage(msgUuid);
            } else {
                res = mImSDK.cancelMessage(msgUuid);
            }
        }
        return res;
    }

    @Override
    public UIMessage getMessageByUuid(String msgUuid) {
        UIMessage result = null;

        // null for an unmatched format.
        switch (chatFormat) {
            case SDKManager.PEER_CHAT: {
                IMMessage msg = mImSDK.getMessage(msgUuid);
                result = UIMessageHandler.imMessageToUImessage(msg);
            }
            break;
            case SDKManager.GROUP_CHAT: {
                IMMessage msg2 = mImSDK.getGroupMessage(msgUuid);
                result = UIMessageHandler.imMessageToUImessage(msg2);
            }
            break;
            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC: {
                PubMessage msg3 = mPubSDK.getMessage(msgUuid);
                result = UIMessageHandler.pubMessageToUImessage(msg3);
            }
            break;
        }
        return result;
    }

    /**
     * 网络状态改变通知
     */
    public synchronized void notifyNetworkChange(int how) {
        mLoginSDK.notifyNetworkChange(how);
    }

    /**
     * 以下代码用于实现SDK回调通知
     */

    /**
     * 通知回调，表示已连接到服务器
     */
    @Override
    public void onConnected() {
        ProtoLog.log("SDKManager.onConnected");
        // CopyOnWriteArrayList lets listeners add or remove themselves during a callback without a
        // ConcurrentModificationException.
        for (ChatLoginListener chatLoginListener : chatLoginListeners) {
            chatLoginListener.onConnected();
        }
    }

    /**
     * 通知回调，表示开始连接到服务器
     */
    @Override
    public void onConnecting() {
        ProtoLog.log("SDKManager.onConnecting");
        for (ChatLoginListener chatLoginListener : chatLoginListeners) {
            chatLoginListener.onConnecting();
        }
    }

    /**
     * 通知回调，断开与服务器的连接
     */
    @Override
    public void onDisconnected() {
        ProtoLog.log("SDKManager.onDisConnected");
        for (ChatLoginListener chatLoginListener : chatLoginListeners) {
            chatLoginListener.onDisconnected();
        }
    }

    /**
     * 登录请求响应回调
     *
     * @param res            登录状态
     * @param uid            登陆后用户的id
     */
    @Override
    public void onLoginRes(int res, long uid, int cid, String cookie,
                           String lastDeviceData) {

        ProtoLog.log("SDKManager.onLoginRes, res=" + res + ", uid=" + uid
                + ",lastDeviceData=" + lastDeviceData);
        // res 0 is success. uid, cid and cookie are persisted and pushed into ProtoMyInfo and
        // MessageTransferManager before the SDKs are initialized for that uid.
        if (res == 0) {
            ProtoMyInfo.getInstance().setUid(uid);
            setUid(uid);
            setCid(uid, cid);
            MessageTransferManager.getInstance().setMyUId(uid);
            MessageTransferManager.getInstance().setCookie(cookie);

            ProtoMyInfo.getInstance().setCookie(cookie);
            setCookie(cookie);

            String passport = LoginMyInfo.getInstance().getPassport();
            if (!TextUtils.isEmpty(passport)) {
                ProtoMyInfo.getInstance().setPassport(passport);
            }
            mImSDK.init(uid);
            mPubSDK.init(uid);
            // The own nickname is applied at once only when the cached entry is younger than
            // VALIDITY. Otherwise a fresh query is issued and the name is not set here.
            UInfoSDK.UInfoItem uInfo = mPubSDK.getUInfo(uid);
            if (uInfo == null) {
                mPubSDK.queryUInfo(uid);
            } else {
                if (System.currentTimeMillis() - uInfo.stamp > VALIDITY) {
                    mPubSDK.queryUInfo(uid);
                } else {
                    mLoginSDK.setMyNick(uInfo.nick);
                    MessageTransferManager.getInstance().setMyName(uInfo.nick);
                }
            }
        } else {
            // On any failure the stored uid is cleared, so the next init does not initialize the
            // SDKs for a stale user.
            setUid(0L);
            MessageTransferManager.getInstance().setMyUId(0L);
        }

        // Listeners run after local state is updated, in both success and failure.
        for (ChatLoginListener chatLoginListener : chatLoginListeners) {
            chatLoginListener.onLoginRes(res, uid, cookie);
        }

    }

    public void addChatLoginListener(ChatLoginListener chatLoginListener) {
        chatLoginListeners.add(chatLoginListener);
    }

    public void removeChatLoginListener(ChatLoginListener chatLoginListener) {
        chatLoginListeners.remove(chatLoginListener);
    }

    public String getCookie() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString("cookie", null);
    }

    /**
     * 设置cookie
     *
     * @param cookie cookie
     */
    public void setCookie(String cookie) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putString("cookie", cookie).commit();
    }

    /**
     * 被踢回调
     *
     * @param uid    kickoff用户id
     * @param reason kickoff原因
     */
    @Override
    public void onKickoff(long uid, int reason) {
        // Only the IM SDK is released here. The pub SDK is left as is.
        setUid(0);
        mImSDK.release();
        ProtoLog.log("LoginService.onKickoff");

        for (ChatLoginListener chatLoginListener : chatLoginListeners) {
            chatLoginListener.onKickoff(uid, reason);
        }
    }

    /**
     * 登出通知回调
     */
    @Override
    public void onLogoff(boolean send) {
        ProtoLog.log("SDKManager.onLogoff, send=" + send);
        for (ChatLoginListener chatLoginListener : chatLoginListeners) {
            chatLoginListener.onLogoff();
        }
    }

    /**
     * 非标准消息回调
     *
     * @param uri 消息uri
     * @param buf 二进制流消息
     */
    @Override
    public void onProto(int uri, byte[] buf) {
        ProtoLog.log("SDKManager.onProto, uri=" + uri);
    }

    @Override
    public void onBoundCorp(long uid, int newCorpCid, String cname) {
        setCid(uid, newCorpCid);
        final Activity activity = MessageTransferManager.getInstance()
                .getCurrentActivity();
        // Shown only while an activity is current and MessageTransferManager reports app id 1.
        if (activity != null && MessageTransferManager.getInstance().getMyAppid() == 1) {
            Toast.makeText(activity, "绑定" + cname + "成功", Toast.LENGTH_SHORT).show();
        }
        ProtoLog.log("绑定成功，newCid = " + newCorpCid);
    }

    @Override
    public void onUnboundCorp(long uid, int lastCorpCid, String cname) {
        // Unbinding resets the stored cid to 0. OK on the dialog opens the main screen and
        // finishes the current activity.
        setCid(uid, 0);
        final Activity activity = MessageTransferManager.getInstance()
                .getCurrentActivity();
        if (activity != null && MessageTransferManager.getInstance().getMyAppid() == 1) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("解绑" + cname + "成功")
                    .setPositiveButton(com.dianping.dppos.R.string.chat_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(activity,
                                            MerchantMainActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                    ).create().show();
        }
        ProtoLog.log("解绑成功，oldCid = " + lastCorpCid);
    }

    @Override
    public void onSStampDelta(long delta) {

    }

    @Override
    public void onCidChange(long uid, int oldCid, int newCid) {
        // Persists the cid reported by the server under the per-user key used by setCid.
        setCid(uid, newCid);
        ProtoLog.log("APP离线情况下发生企业变化，newCid = " + newCid);
    }

    /**
     * 获取聊天列表
     *
     * @return
     */
    public ArrayList<IMChatList> getIMChatLists() {
        // null until init has created the SDK.
        return mImSDK == null ? null : mImSDK.getChatLists();
    }

    /**
     * 获取聊天列表
     *
     * @return
     */
    public ArrayList<PubChatList> getPubChatLists() {
        return mPubSDK == null ? null : mPubSDK.getChatLists();
    }

    public void pubChatListChange(ArrayList<PubChatList> chats) {
        if (chats != null && !chats.isEmpty()) {
            MessageTransferManager.getInstance().onChatListChange(
                    UIMessageHandler.pubChatListInfos2UIChatlistInfos(chats));
        }
    }

    /**
     * 设置公众帐号的消息提醒
     *
     * @param pubUid
     * @param isNotify
     */
    public void setPubNotify(long pubUid, boolean isNotify) {
        if (mPubSDK != null) {
            mPubSDK.setPubNotify(pubUid, isNotify);
        }
    }

    /**
     * 获取公众帐号的消息提醒
     *
     * @param pubUid
     * @return
     */
    public boolean getPubNotify(long pubUid) {
        return mPubSDK == null ? false : mPubSDK.getPubNotify(pubUid);
    }

    @Override
    public boolean isConnected() {
        // 4 表示已连接
        return mLoginSDK.getStatus() == 4;
    }

    @Override
    public void onPubMenuClick(String menuClick) {
        mPubSDK.clickPubMenu(mToUid, menuClick);
    }

    @Override
    public ArrayList<UIChatlistInfo> getChatListInfos() {
        // IM chats come first, then pub chats. The result is never null, only possibly empty.
        ArrayList<IMChatList> imChats = mImSDK.getChatLists();
        ArrayList<PubChatList> pubChats = mPubSDK.getChatLists();
        ArrayList<UIChatlistInfo> uiChatlistInfos = new ArrayList<UIChatlistInfo>();

        if (imChats != null && !imChats.isEmpty()) {
            uiChatlistInfos.addAll(UIMessageHandler
                    .imChatListInfos2UIChatlistInfos(imChats));
        }
        if (pubChats != null && !pubChats.isEmpty()) {
            uiChatlistInfos.addAll(UIMessageHandler
                    .pubChatListInfos2UIChatlistInfos(pubChats));
        }

        return uiChatlistInfos;
    }

    public void setOnRecordBtnTouchListener(OnRecordBtnTouchListener listener) {
        mOnRecordBtnTouchListener = listener;
    }

    public void IMChatListChange(ArrayList<IMChatList> chats) {
        if (chats != null && !chats.isEmpty()) {
            MessageTransferManager.getInstance().onChatListChange(
                    UIMessageHandler.imChatListInfos2UIChatlistInfos(chats));
        }
    }

    @Override
    public short getChatFormat() {
        return chatFormat;
    }

    @Override
    public short getPeerAppId() {
        return mToAppid;
    }

    /**
     * 获取env
     *
     * @return env
     */
    public EnvType getEnvType() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Falls back to ENV_RELEASE when nothing is stored. EnvType.valueOf throws
        // IllegalArgumentException if the stored string is not an exact constant name.
        return EnvType.valueOf(prefs.getString("env", EnvType.ENV_RELEASE
                .toString()));
    }

    /**
     * 设置env
     *
     * @param type env
     */
    public void setEnvType(EnvType type) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putString("env", type.toString()).commit();
    }

    @Override
    public synchronized void removeGroupMembers(long gid, ArrayList<Long> delUids) {
        mImSDK.removeGroupMembers(gid, delUids);
    }

    public interface UploadAvatar {
        public void getOk();
    }

    public boolean hasMenu() {
        boolean res = false;

        // Only pub chats have menus. false is returned until the pub info is cached, and a
        // non-zero menu_feature means a menu exists.
        switch (chatFormat) {

            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                PubInfoItem info = getPubInfo(mToUid);
                if (info != null) {
                    res = info.menu_feature != 0;
                } else {
                    mPubSDK.queryPubInfo(mToUid);
                }
                break;
        }

        return res;
    }

    public void transferGroupManager(long groupUid, long manager) {
        mImSDK.transferGroupManager(groupUid, manager);
    }

    public void queryGroupMembers(long uid) {
        mImSDK.queryGroupMembers(uid);
    }

    public ArrayList<PubMenu> getPubMenu() {
        ArrayList<PubMenu> menuList = null;
        switch (chatFormat) {

            case SDKManager.PUB_CHAT_KF:
            case SDKManager.PUB_CHAT_PUBLIC:
                menuList = mPubSDK.getPubMenu(mToUid);
                // null means not cached. The query result arrives through onQueryPubMenuRes.
                if (menuList == null) {
                    mPubSDK.queryPubMenu(mToUid);
                }
                break;
        }

        return menuList;
    }

    /************* 头像、列表项点击：打开与之的聊天 *****************************/
    @Override
    public void avatarInfoClick(Context context, long sid, String cid) {
        startChatActivity(context, sid, (short) 0, PEER_CHAT, 0, cid, -1);
    }

    @Override
    public void avatarGroupInfoClick(Context context, long sid, String cid) {
        startChatActivity(context, sid, (short) 0, GROUP_CHAT, 0, cid, -1);
    }

    @Override
    public void avatarPubInfoClick(Context context, long sid, String cid) {
        startChatActivity(context, sid, (short) 0, PUB_CHAT_PUBLIC, 0, cid, -1);
    }

    @Override
    public void avatarPubKFInfoClick(Context context, long sid, long uid, String cid) {
        startChatActivity(context, sid, (short) 0, PUB_CHAT_KF, uid, cid, -1);
    }

    /************* 群回调接口 *****************************/
    @Override
    public void onGroupCreateRes(int res, long gid) {
        if (res == 0 && gid != 0) {
            UIInfo info = getUIInfo(gid, GROUP_CHAT);
            final Activity activity = MessageTransferManager.getInstance()
                    .getCurrentActivity();
            if (activity != null) {
                // When the new group's info is not cached yet, the gid stands in as id and name so
                // the chat can still open.
                if (info == null) {
                    info = new UIInfo();
                    info.infoId = gid;
                    info.name = String.valueOf(gid);
                }
                // Passing 0 rather than -1 skips the per-session unread lookup, so the full unread
                // total goes to the chat screen.
                startChatActivity(activity, info.infoId, (short) 0,
                        GROUP_CHAT, 0, info.name + "(" + info.cid
                                + ")", 0);
            }
        } else {
            Toast.makeText(MerApplication.instance(), "创建群失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGroupMembersAddRes(int res, long gid, ArrayList<Long> adds) {

        MessageTransferManager.getInstance().onGroupMembersAddRes(res, gid,
                adds);
    }

    @Override
    public void onGroupMembersRemoveRes(int res, long gid,
                                        ArrayList<Long> removeUid) {
        MessageTransferManager.getInstance().onGroupMembersRemoveRes(res, gid,
                removeUid);
    }

    @Override
    public void onQueryGInfoRes(int rescode, long gid, GInfoItem ginfo) {
        if (rescode == 0 && ginfo != null) {
            MessageTransferManager.getInstance().onQueryUIInfoRes(gid,
                    UIInfoHandler.gInfoItem2UIInfo(ginfo));
        }
    }

    @Override
    public void onQueryGrpMembersRes(int rescode, long gid,
                                     ArrayList<GMemberInfo> members) {

        if (rescode == 0 && members != null) {
            MessageTransferManager.getInstance().onQueryGrpMembersRes(gid,
                    UIInfoHandler.gMembers2UIGMembers(members));
        }
    }

    @Override
    public void onGroupExitRes(int res, long gid) {
    }

    @Override
    public void onGroupDestroyRes(int res, long gid) {
    }

    @Override
    public void onGroupManagerTransferRes(int res, long gid, long newOwner) {
    }

    @Override
    public void onAddGrpListRes(int res, long gid) {

    }

    @Override
    public void onRemoveGrpListRes(int res, long gid) {
    }

    @Override
    public void onUpdateGInfoRes(int rescode, long gid, String key, String value) {
    }

    @Override
    public void onSetGrpPermitsRes(int rescode, long gid,
                                   HashMap<String, Boolean> permits) {
    }

    @Override
    public void onQueryGrpPermitsRes(int rescode, long gid,
                                     HashMap<String, Boolean> permits) {
    }

    @Override
    public void onGroupNoticeRes(long gid, int action, String clientExt) {
    }

    public void onQueryPubInfoRes(int rescode, long pubid, PubInfoItem pubInfo) {
        if (rescode == 0 && pubInfo != null) {
            // A menu query is issued only for the pub account currently open, and only when its
            // info says it has one.
            if (chatFormat != PEER_CHAT && chatFormat != GROUP_CHAT
                    && pubid == mToUid && pubInfo.menu_feature != 0) {
                mPubSDK.queryPubMenu(mToUid);
            }
            MessageTransferManager.getInstance().onQueryUIInfoRes(pubid,
                    UIInfoHandler.pubInfoItem2UIInfo(pubInfo));
        }
    }

    public void onQueryPubMenuRes(long pubid, ArrayList<PubMenu> menus) {

        // Results for other chats are dropped. A null menu clears the one shown.
        if (chatFormat == PEER_CHAT || chatFormat == GROUP_CHAT) {
            return;
        }

        if (pubid == mToUid) {
            if (menus == null) {
                MessageTransferManager.getInstance().setPubMenu(null);
            } else {
                MessageTransferManager.getInstance().setPubMenu(
                        UIMessageHandler.pubMenuList2UIPubMenuList(menus));

            }

        }
    }

    @Override
    public void onGetBuddyList(int rescode, ArrayList<RosterItem> buddylist) {
        if (rescode == 0 && buddylist != null && !buddylist.isEmpty()) {

            MessageTransferManager.getInstance()
                    .onGetBuddyList(
                            UIInfoHandler
                                    .rosters2UIInfos(buddylist));

        }
    }

    @Override
    public void onAddBuddyRes(int rescode, long uid) {

    }

    @Override
    public void onDeleteBuddyRes(int rescode, long uid) {

    }

    @Override
    public void onQueryUInfoRes(int rescode, long uid, UInfoSDK.UInfoItem uinfo) {
        if (rescode == 0 && uinfo != null) {
            MessageTransferManager
                    .getInstance()
                    .onQueryUIInfoRes(uid,
                            UIInfoHandler.uInfoItem2UIInfo(uinfo));
        } else {
            ProtoLog.debug("onQueryUInfoRes.uinfo.uid=" + uid);
        }
    }

    @Override
    public void onQueryCompanyInfoRes(int rescode, long nonce,
                                      String companyPortraitList) {

    }

    @Override
    public void onBatchQueryCompanyUInfoRes(int rescode,
                                            HashMap<Long, String> companyInfoList) {

    }

    @Override
    public void onBatchQueryUInfoRes(int rescode,
                                     HashMap<Long, UInfoSDK.UInfoItem> uInfoItemList) {
        if (rescode == 0 && uInfoItemList != null && !uInfoItemList.isEmpty()) {
            Iterator<Map.Entry<Long, UInfoSDK.UInfoItem>> iter = uInfoItemList.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, UInfoSDK.UInfoItem> entry = iter.next();
                UInfoSDK.UInfoItem uinfo = entry.getValue();
                long uid = entry.getKey().longValue();
                // Entries with a null value are logged and skipped, and the rest are still
                // delivered.
                if (uinfo == null) {
                    ProtoLog.error("onQueryUInfoRes.uinfo.uid=" + uid);
                } else {
                    MessageTransferManager.getInstance().onQueryUIInfoRes(uid,
                            UIInfoHandler.uInfoItem2UIInfo(uinfo));
                }
            }
        } else {
            ProtoLog.error("onQueryUInfoRes.rescode=" + rescode);
        }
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
        StringBuilder sb = new StringBuilder();
        // Uids are collected only on success, space-separated, for the log line.
        if (resCode == 0 && list != null) {
            for (long uid : list) {
                sb.append(uid);
                sb.append(" ");
            }
        }
        ProtoLog.log("onStarSetRes, rescode = " + resCode + ",setStar = "
                + setStar + ", list = " + sb.toString());
    }

    @Override
    public void onSetConfigRes(int rescode, String reqId, String domainName,
                               String configValue) {
        MessageTransferManager.getInstance().onSetConfigRes(rescode, reqId, domainName, configValue);
    }

    @Override
    public void onDeleteConfigRes(int rescode, String reqId, String domainName) {
        Log.d("Simon", "onDeleteConfigRes res: " + rescode + " key1: " + reqId + " key2: " + domainName);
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

    public void createGroup(ArrayList<Long> uids) {
        mImSDK.createGroup(uids);
    }

    @Override
    public void onLocalSearchUInfo(String key, List<UInfoSDK.UInfoItem> uidList) {

        Log.d("Simon", "onLocalSearchUInfo searchKey: " + key + " uidList size:" + (uidList != null ? uidList.size() : 0));
        if (uidList != null) {
            for (UInfoSDK.UInfoItem t : uidList) {
                Log.d("Simon", "onLocalSearchUInfo UInfoItem: " + t);
            }
        }
    }

    @Override
    public void onQueryStarListRes(int rescode, List<StarItem> starItems) {
        ProtoLog.log("onQueryStarListRes, resCode = " + rescode
                + ", starItems = "
                + (starItems == null ? null : starItems.size()));
    }

    public int getUnreadNumfromUid(long uid) {
        int uiumum = 0;
        if (mPubSDK != null) {
            List<PubChatList> lists = mPubSDK.getChatLists();
            if (lists != null) {
                for (PubChatList list : lists) {
                    // Matches on peerUid only, returning the first pub chat list found, or 0.
                    if (uid == list.peerUid) {
                        uiumum = list.unread;
                        break;
                    }
                }
            }
        }

        return uiumum;
    }

    public void initMsgLongClickItems() {
        // Only text messages (type 1) get a long-click menu.
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        // 1 为文本消息
        map.put(1,
                R.array.message_items_long_click_text);
        MessageTransferManager.getInstance().setMsgLongClickItems(map);
    }

    @Override
    public void addGroupMembers(long gid, ArrayList<Long> addUids) {
        mImSDK.addGroupMembers(gid, addUids);
    }

    @Override
    public void destoryGroup(long gid) {
        mImSDK.destroyGroup(gid);
    }

    @Override
    public void exitGroup(long gid) {
        mImSDK.exitGroup(gid);
    }

    @Override
    public void notifySetCurrentActivity() {
        final Activity currentActivity = MessageTransferManager.getInstance()
                .getCurrentActivity();
        // The dialog appears only while isKickOff is set and an activity is current. "重新登录" clears
        // the flag and starts login in a fresh task.
        if (isKickOff && currentActivity != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MerApplication.instance());
            alertDialog.setTitle("联系客户经理");
            alertDialog
                    .setMessage("目前有他人使用该账号联系客户经理,如点击联系,则会将其踢下线,确定联系么?");
            alertDialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setNeutralButton("重新登录",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isKickOff = false;
                            Intent intent = new Intent(currentActivity,
                                    LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            currentActivity.startActivity(intent);
                        }
                    });
            alertDialog.create().show();
        }
    }

    @Override
    public long getcustomerUid() {
        return customerUid;
    }

    @Override
    public long getChatId() {
        return mToUid;
    }

    @Override
    public void notifyChatsRead(ArrayList<UIChatlistInfo> infos) {

        boolean IM = false;
        boolean pub = false;

        // Each chat is marked read individually, then syncRead runs at most once per SDK and only
        // for SDKs that were touched.
        for (UIChatlistInfo info : infos) {
            switch (info.chatFormat) {
                case PEER_CHAT: {
                    mImSDK.notifyChatRead(info.chatId, info.peerAppid);
                    IM = true;
                    break;
                }
                case GROUP_CHAT: {
                    mImSDK.notifyGroupChatRead(info.chatId);
                    IM = true;
                    break;
                }
                case PUB_CHAT_KF:
                case PUB_CHAT_PUBLIC: {
                    mPubSDK.notifyChatRead(info.chatId, info.pub_kf_uid);
                    pub = true;
                    break;
                }

            }
        }

        if (infos != null && !infos.isEmpty()) {
            if (IM) {
                mImSDK.syncRead();
            }
            if (pub) {
                mPubSDK.syncRead();
            }
        }
    }

    @Override
    public void testLogin() {
        mLoginSDK.testLogin();
    }

    @Override
    public short getCipherType() {
        short cipher_type = 0;

        // Short.decode accepts decimal, "0x"-prefixed hex and leading-zero octal, so "0x10" gives
        // 16. It throws NumberFormatException on other text. An unset or empty config gives 0.
        String tmp = mUInfoSDK.getConfig("Cipher_type", null);
        if (!TextUtils.isEmpty(tmp)) {
            cipher_type = Short.decode(tmp);
        }
        return cipher_type;
    }

    @Override
    public void notifyMsgCountChange(int preCount) {
    }

    @Override
    public String getDraft() {
        return null;
    }

    @Override
    public void setDraft(String content) {
    }

    /**
     * 公众帐号回调消息发生变化
     */
    public void notifyPubReceiveListeners() {
        // ConcurrentHashMap iteration is weakly consistent. A listener registered or removed
        // during the loop may or may not be called.
        Iterator<String> iterator = receiveMsgListenerMap.keySet().iterator();
        while (iterator.hasNext()) {
            ReceiveMsgListener listener = receiveMsgListenerMap.get(iterator
                    .next());
            listener.onReceivePubMsg();
        }

    }

    /**
     * One listener per key. Registering again under the same key replaces the earlier one.
     */
    public void registerReceiveMsgListener(String key, ReceiveMsgListener listener) {
        if (receiveMsgListenerMap.containsKey(key)) {
            receiveMsgListenerMap.remove(key);
        }
        receiveMsgListenerMap.put(key, listener);
    }

    public ReceiveMsgListener removeReceiveMsgListener(String key) {
        return receiveMsgListenerMap.remove(key);
    }

    /**
     * "" when the SDK is missing or the user is not cached. A cache miss also starts a query.
     */
    public String getAvatar(long id) {
        if (mUInfoSDK == null) {
            return "";
        }
        UInfoSDK.UInfoItem item = mUInfoSDK.getUInfo(id);
        if (item == null) {
            mUInfoSDK.queryUInfo(id);
        } else {
            return item.avatar;
        }

        return "";
    }

    public void setUploadAvatar(UploadAvatar uploadAvatar) {
        this.uploadAvatar = uploadAvatar;
    }

    @Override
    public void preview(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void startRecordVideo() {
        mImSDK.getVideoFoldr();
        // The IM SDK is always called, and the pub SDK as well when a pub chat is open.
        if (chatFormat == SDKManager.PUB_CHAT_KF
                || chatFormat == SDKManager.PUB_CHAT_PUBLIC) {
            mPubSDK.getVideoFoldr();
        }
    }

    @Override
    public void cancelRecordVideo() {
    }

    @Override
    public void stopRecordVideo() {
    }

    @Override
    public void releaseRecorder() {
    }

    @Override
    public void recordVideoFocus() {
    }

    public void setCid(long uid, int cid) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // cid is stored per user, keyed by "SDKDEMO_CID_" followed by the uid.
        prefs.edit().putInt("SDKDEMO_CID_" + uid, cid).commit();
    }

    public void deleteLocalChat(long poiId, long uid, short customType, int chatFormat) {
        // The chatFormat argument shadows the field, so the chat to delete need not be the one
        // open.
        switch (chatFormat) {
            case PEER_CHAT:
                mImSDK.deleteChatList(poiId, customType, false);
                break;
            case GROUP_CHAT:
                mImSDK.deleteGroupChatlist(poiId, false);
                break;
            case PUB_CHAT_PUBLIC:
            case PUB_CHAT_KF:
                mPubSDK.deleteChat(poiId, uid);
                break;
        }
    }

    public boolean getTopDialog(long kfUid) {
        String topDialog = mUInfoSDK.getConfig("TopDialog", String.valueOf(kfUid));
        // Only "true", in any case, enables it. A missing or other value gives false.
        return "true".equalsIgnoreCase(topDialog);
    }

    public boolean getNotify(long kfUid) {
        String notify = mUInfoSDK.getConfig("notify", String.valueOf(kfUid));
        // On by default: only "false", in any case, disables it, so a missing config returns true.
        return !"false".equalsIgnoreCase(notify);
    }
}
