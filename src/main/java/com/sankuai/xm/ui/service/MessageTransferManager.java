/*
 * Acts as a single shared hub between chat UI screens and a pluggable messaging backend. Outgoing
 * requests are forwarded to whatever UIBaseServiceInterface was set, after downcasting to
 * ServiceInterface or VideoRecorderService; if the backend is missing or of another type, the call
 * does nothing or returns a fixed default. Incoming events go the other way: each on* method fans
 * out to UI listeners kept in HashMaps keyed by id or string, or to single-slot listeners. Session
 * values such as uid, name, app id and cookie are plain fields set by the caller.
 * setServiceInterface must run before any forwarding call has effect, and preview must run before
 * video callbacks reach a listener.
 */
package com.sankuai.xm.ui.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.UIDownloadDescription;
import com.sankuai.xm.ui.adapter.UIAudioPlayListener;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.adapter.UIPubMenuInfo;
import com.sankuai.xm.ui.adapter.UIRecordListener;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.sendpanel.plugins.BigSmileysCenter;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageTransferManager
{
    /**
     * Holds the activity last passed to setCurrentActivity. It starts as null, and the manager
     * stores the reference without clearing it on any lifecycle event.
     */
    private Activity mCurrentActivity;
    /**
     * Marked volatile so that the double-checked locking in getInstance can never hand another
     * thread a reference to a half-built instance.
     */
    private static volatile MessageTransferManager messageTransferManager = null;
    /**
     * The only backend. Every forwarding method checks its runtime type first; null or an
     * unrelated implementation turns calls into no-ops that return 0, false, null or 11.
     */
    private UIBaseServiceInterface baseServiceInterface;
    private long myUId;
    private String myName;
    private short mMyAppid;
    private int mDeviceType;
    private String mCookie;
    /**
     * Maps an integer key, as callers pass it, to an array resource id. It is public, but
     * setMsgLongClickItems rebuilds it wholesale. It stays empty until that method runs, so
     * hasMsgLongClickItems(7) is false before the first call.
     */
    public HashMap<Integer, Integer> mMsgLongClickItems = new HashMap<Integer, Integer>();
    /**
     * Set by preview and cleared by releaseRecorder. It is the only receiver of the onVideo*
     * callbacks.
     */
    private VideoRecordListener mUIVideoRecordListener;
    private OnRecordBtnTouchListener mOnRecordBtnTouchListener;
    /**
     * Last list given to setPubMenu, handed back as the same reference by getPubMenus. It is null
     * until set.
     */
    private ArrayList<UIPubMenuInfo> mPubMenus = null;
    /**
     * Download listeners keyed by a caller-chosen string. They receive progress and finish events
     * after the chat fragment listeners do.
     */
    private HashMap<String, DownloadUIListener> downloadUIListeners;
    /**
     * Chat fragment listeners keyed by a long id. They are the main target of message, status,
     * download and title events.
     */
    private HashMap<Long, IChatFragmentListener> mIChatFragmentListeners;
    private HashMap<String, IRosterListFragmentListener> mIRosterListFragmentListeners;
    private HashMap<String, IChatListFragmentListener> mIChatListFragmentListeners;
    /**
     * Single-slot listeners: each setter replaces the previous one, and passing null clears it.
     * Every dispatch method checks for null before calling.
     */
    private IGroupListFragmentListener mIGroupListFragmentListener;
    private IGMemberFragmentListener mIGMemberFragmentListener;
    private IPubListFragmentListener mIPubListFragmentListener;
    private IUserConfigListener mIUserConfigListener;
    private ISearchListener mISearchListener;
    /**
     * Starts at the default and is replaced only through setAudioMsgStampLimit, which ignores
     * non-positive values.
     */
    private long audioMsgStampLimit = DEFAULT_AUDIO_MSG_STAMP_LIMIT;
    /**
     * 是否显示默认大表情,默认为true
     */
    private boolean useDefaultSmiley = true;

    /**
     * 头像是否圆角
     */
    public boolean roundImage;

    /**
     * 3 * 60 * 1000 = 180000, which is three minutes when counted in milliseconds.
     */
    private static final int DEFAULT_AUDIO_MSG_STAMP_LIMIT = 3 * 60 * 1000;

    /**
     * The private constructor forces access through getInstance. It creates all four listener maps
     * up front, so the dispatch loops never meet a null map.
     */
    private MessageTransferManager()
    {
        mCurrentActivity = null;
        mOnRecordBtnTouchListener = null;
        downloadUIListeners = new HashMap<String, DownloadUIListener>();
        mIChatFragmentListeners = new HashMap<Long, IChatFragmentListener>();
        mIRosterListFragmentListeners = new HashMap<String, IRosterListFragmentListener>();
        mIChatListFragmentListeners = new HashMap<String, IChatListFragmentListener>();
    }

    /**
     * Lazily creates the single instance. A plain check runs before the lock and a second check
     * runs inside it, so that two threads racing past the first check still produce only one
     * object.
     */
    public static MessageTransferManager getInstance()
    {
        if (messageTransferManager == null)
        {
            synchronized (MessageTransferManager.class)
            {
                // Re-checks under the class lock, because another thread may have created the
                // instance after the unsynchronized check passed.
                if (messageTransferManager == null)
                {
                    messageTransferManager = new MessageTransferManager();
                }
            }
        }
        return messageTransferManager;
    }

    /**
     * Package-private and null until initBigSmiley is called. getBigSmileyCenter returns it as is.
     */
    BigSmileysCenter mBigSmileysCenter;


    public String getMyName()
    {
        return myName;
    }

    public void setMyName(String myName)
    {
        this.myName = myName;
    }

    public long getMyUId()
    {
        return myUId;
    }

    public void setMyUId(long myuid)
    {
        this.myUId = myuid;
    }

    public short getMyAppid()
    {
        return mMyAppid;
    }

    public void setMyAppid(short appid)
    {
        this.mMyAppid = appid;
    }

    public int getDeviceType()
    {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType)
    {
        this.mDeviceType = deviceType;
    }

    public String getCookie()
    {
        return mCookie;
    }

    public void setCookie(String cookie)
    {
        this.mCookie = cookie;
    }

    /**
     * Returns 0 when no ServiceInterface is set. onQueryUIInfoRes compares incoming source ids
     * against this value to decide whether the open chat's title changes.
     */
    public long getChatId()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getChatId() : 0;
    }

    public long getcustomerUid()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getcustomerUid() : 0;
    }

    /**
     * Replaces the whole mapping. Entries are copied into the manager's own map, so later edits to
     * the caller's map have no effect. A null argument clears everything except the default entry
     * added below. For example, passing null leaves exactly one entry: 7 mapped to
     * message_items_long_click_multi_link.
     */
    public void setMsgLongClickItems(HashMap<Integer, Integer> items)
    {
        mMsgLongClickItems.clear();
        if (items != null)
        {
            mMsgLongClickItems.putAll(items);
        }
        // 未设置 7 时使用默认的长按菜单
        if (!mMsgLongClickItems.containsKey(7))
        {
            // Fills in key 7 only when the caller did not supply it, so a caller-given value for 7
            // always wins over this default.
            mMsgLongClickItems.put(7, R.array.message_items_long_click_multi_link);
        }
    }

    public void setOnRecordBtnTouchListener(OnRecordBtnTouchListener listener)
    {
        mOnRecordBtnTouchListener = listener;
    }

    public OnRecordBtnTouchListener getOnRecordBtnTouchListener()
    {
        return mOnRecordBtnTouchListener;
    }

    /**
     * Callers must check hasMsgLongClickItems first. For a missing key the map returns null, and
     * unboxing that null to int throws NullPointerException.
     */
    public int getMsgLongClickItems(int type)
    {
        return mMsgLongClickItems.get(type);
    }

    public boolean hasMsgLongClickItems(int type)
    {
        return mMsgLongClickItems.containsKey(type);
    }

    /**
     * Writes the public roundImage field. Code reading the field directly sees the same value that
     * getRoundImage returns.
     */
    public void setRoundImage(boolean roundImage)
    {
        this.roundImage = roundImage;
    }

    public boolean getRoundImage()
    {
        return roundImage;
    }

    /**
     * Like the other value getters, this yields 0 without a ServiceInterface backend, so 0 cannot
     * be told apart from a backend that really answers 0.
     */
    public short getChatFormat()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getChatFormat() : 0;
    }

    public short getPeerAppId()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getPeerAppId() : 0;
    }

    public Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    /**
     * Accepts any UIBaseServiceInterface. Chat features need a ServiceInterface, video features
     * need a VideoRecorderService, and a backend of neither type makes all forwarding calls inert.
     */
    public void setServiceInterface(UIBaseServiceInterface baseService)
    {
        baseServiceInterface = baseService;
    }

    /**
     * Returns the backend's result code. When no ServiceInterface is set it returns 11 and sends
     * nothing; resendMessage, startRecordVoice and cancelMessage use the same fallback.
     */
    public int sendMessage(UIMessage message, short role)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).sendMessage(message, role) : 11;
    }

    public int resendMessage(final String msguuid)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).resendMessage(msguuid) : 11;
    }

    /**
     * Silently does nothing without a ServiceInterface, so no progress or finish callback will
     * follow for that url.
     */
    public void download(String url, String extend, UIDownloadDescription uiDownloadDescription, boolean autoDecode)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).download(url, extend, uiDownloadDescription, autoDecode);
        }
    }

    public void cancelDownloadTask(String url)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).cancelDownloadTask(url);
        }
    }

    /**
     * Null means either that no backend is set or that the backend returned null. Callers cannot
     * distinguish the two.
     */
    public File getDownloadFile(String url)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getDownloadFile(url) : null;
    }

    /**
     * Written as an if/return pair instead of the ternary used elsewhere, but it behaves the same
     * way: the backend's code, or 11 without a ServiceInterface.
     */
    public int startRecordVoice(UIRecordListener listener)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            return ((ServiceInterface) baseServiceInterface).startRecordVoice(listener);
        }
        return 11;
    }

    public void stopRecordVoice()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).stopRecordVoice();
        }
    }

    public void cancelRecordVoice()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).cancelRecordVoice();
        }
    }

    public void playVoiceMail(String msguuid, String filePath, UIAudioPlayListener audioPlayListener)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).playVoiceMail(msguuid, filePath, audioPlayListener);
        }
    }

    public void stopPlayVoiceMail()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).stopPlayVoiceMail();
        }
    }

    public void notifySpeakPhoneModeChange(boolean isSpeakerPhone, boolean isPlayMsg)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).changeSpeakPhoneMode(isSpeakerPhone, isPlayMsg);
        }
    }

    /**
     * Returns 0 without a backend, the same value a silent input would give. A level meter driven
     * by this simply shows nothing.
     */
    public double getAmplitude()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getAmplitude() : 0;
    }

    public int getUnreadCount()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getUnreadCount() : 0;
    }

    public void notifyJoinChat()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).notifyJoinChat();
        }
    }

    public void notifyLeaveChat()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).notifyLeaveChat();
        }
    }

    public void notifyCustomMsgClick(String uuid)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).notifyCustomMsgClick(uuid);
        }
    }

    public void onResumeNotity()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).onResumeNotity();
        }
    }

    public boolean isConnected()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).isConnected() : false;
    }

    public void onPauseNotify()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).onPauseNotify();
        }
    }

    /**
     * Returns null rather than an empty list when no ServiceInterface is set, so callers must
     * handle null before iterating.
     */
    public ArrayList<UIMessage> getMessageList(long lastMsgId, int rows)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getMessageList(lastMsgId, rows) : null;
    }

    public UIMessage getMessageByUuid(String uuid)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getMessageByUuid(uuid) : null;
    }

    /**
     * Only triggers the query. Results arrive later through onQueryMessageRes, which delivers the
     * count and list to every chat fragment listener.
     */
    public void queryMessageListByMsgId(long msgid, int rows)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).queryMessageListByMsgId(msgid, rows);
        }
    }

    public int getVoiceEnergy(Context context)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getVoiceEnergy(context) : 0;
    }

    public void setVoiceEnergy(Context context, int ring)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).setVoiceEnergy(context, ring);
        }
    }

    public int getCurrentUnReadMsgCount()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getCurrentUnReadMsgCount() : 0;
    }

    public void onPubMenuClick(String menuid)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).onPubMenuClick(menuid);
        }
    }

    public ArrayList<UIChatlistInfo> getChatListInfos()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getChatListInfos() : null;
    }

    /**
     * Does nothing at all without a ServiceInterface; no activity is started and no error is
     * reported to the caller.
     */
    public void startChatActivity(Context context, long toUid, short toAppId, short role, long customerUid, CharSequence desc, int lastStatus)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).startChatActivity(context, toUid, toAppId, role, customerUid, desc, lastStatus);
        }
    }

    public ArrayList<UIInfo> getUIInfos(short appId)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getUIInfos(appId) : null;
    }

    public ArrayList<UIGMemberInfo> getGMembers(long gid)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getGMembers(gid) : null;
    }

    public UIInfo getUIInfo(long uid, short appid)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getUIInfo(uid, appid) : null;
    }

    public void addGroupMembers(long gid, ArrayList<Long> members)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).addGroupMembers(gid, members);
        }
    }

    /**
     * Holds this manager's monitor while forwarding. No other method here takes that lock, so it
     * serializes only concurrent removeGroupMembers calls.
     */
    public synchronized void removeGroupMembers(long gid, ArrayList<Long> members)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).removeGroupMembers(gid, members);
        }
    }

    public void destoryGroup(long gid)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).destoryGroup(gid);
        }
    }

    public void exitGroup(long gid)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).exitGroup(gid);
        }
    }

    /**
     * The activity is stored even when no backend exists, so getCurrentActivity reflects it
     * regardless.
     */
    public void setCurrentActivity(Activity activity)
    {
        mCurrentActivity = activity;
        // The backend is notified only for a non-null activity. Clearing the current activity with
        // null updates the field but sends no notification.
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface && mCurrentActivity != null)
        {
            ((ServiceInterface) baseServiceInterface).notifySetCurrentActivity();
        }
    }

    public void deleteMessage(String msgUuid)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).deleteMessage(msgUuid);
        }
    }

    /**
     * Returns the backend's code, or 11 without a ServiceInterface, matching sendMessage.
     */
    public int cancelMessage(String uuid, boolean isGroup)
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).cancelMessage(uuid, isGroup) : 11;
    }

    public void deleteChat(long uid, long customeruid, short appid, int role)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).deleteChat(uid, customeruid, appid, role);
        }
    }

    public void notifyChatsRead(ArrayList<UIChatlistInfo> uiChatListInfo)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).notifyChatsRead(uiChatListInfo);
        }
    }

    public void testLogin()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).testLogin();
        }
    }

    /**
     * The video methods test for VideoRecorderService rather than ServiceInterface. A backend that
     * implements only the chat interface ignores all of them.
     */
    public void recordVideoFocus()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof VideoRecorderService)
        {
            ((VideoRecorderService) baseServiceInterface).recordVideoFocus();
        }
    }

    public void setmISearchListener(final ISearchListener mISearchListener)
    {
        this.mISearchListener = mISearchListener;
    }

    /**
     * The listener is stored before the type check. Even without a video backend, any later
     * onVideo* events go to this listener until releaseRecorder clears it.
     */
    public void preview(SurfaceHolder holder, VideoRecordListener listener)
    {
        mUIVideoRecordListener = listener;
        if (baseServiceInterface != null && baseServiceInterface instanceof VideoRecorderService)
        {
            ((VideoRecorderService) baseServiceInterface).preview(holder);
        }
    }

    public void startRecordVideo()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof VideoRecorderService)
        {
            ((VideoRecorderService) baseServiceInterface).startRecordVideo();
        }
    }

    public void cancelRecordVideo()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof VideoRecorderService)
        {
            ((VideoRecorderService) baseServiceInterface).cancelRecordVideo();
        }
    }

    public void stopRecordVideo()
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof VideoRecorderService)
        {
            ((VideoRecorderService) baseServiceInterface).stopRecordVideo();
        }
    }

    /**
     * Clears the listener before releasing the recorder. Because every onVideo* method checks for
     * null, callbacks arriving after this point are dropped.
     */
    public void releaseRecorder()
    {
        mUIVideoRecordListener = null;
        if (baseServiceInterface != null && baseServiceInterface instanceof VideoRecorderService)
        {
            ((VideoRecorderService) baseServiceInterface).releaseRecorder();
        }
    }

    public short getCipherType()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getCipherType() : 0;
    }

    public void notifyMsgCountChange(int count)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).notifyMsgCountChange(count);
        }
    }

    /**
     * Returns null without a ServiceInterface, the same value a backend may return for an empty
     * draft.
     */
    public String getDraft()
    {
        return baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface ? ((ServiceInterface) baseServiceInterface).getDraft() : null;
    }

    public void setDraft(String draft)
    {
        if (baseServiceInterface != null && baseServiceInterface instanceof ServiceInterface)
        {
            ((ServiceInterface) baseServiceInterface).setDraft(draft);
        }
    }

    /**
     * Fans out to every chat fragment listener in HashMap order, which is unspecified. A listener
     * that registers or removes a chat listener inside this callback changes the map
     * mid-iteration, and HashMap's iterator then throws ConcurrentModificationException. The same
     * rule applies to every dispatch loop below.
     */
    public void onSendMessageRes(final UIMessage uiMessage)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onSendMessageUIRes(uiMessage);
        }
    }

    public void onSendMessageStatus(final String msgUuid, final int msgStatus, final int fileStatus)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onSendMessageUIStatusRes(msgUuid, msgStatus, fileStatus);
        }
    }

    /**
     * Every registered chat listener gets the same list instance, so changes one listener makes to
     * it are seen by the others.
     */
    public void onRecvMessage(final ArrayList<UIMessage> uiMessages)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onRecvMessageUIRes(uiMessages);
        }
    }

    public void onRecvMessageStatus(final String msgUuid, final int msgStatus, final int fileStatus)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onRecvMessageStatusUIRes(msgUuid, msgStatus, fileStatus);
        }
    }

    public void onQueryMessageRes(final int count, final ArrayList<UIMessage> uiMessages)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onQueryMessageUIRes(count, uiMessages);
        }
    }

    /**
     * Takes the list from whichever chat listener the HashMap iterates first and stops there. With
     * no listener registered it returns null. With several registered, which one answers is not
     * defined.
     */
    public ArrayList<UIMessage> getMsgLists()
    {
        ArrayList<UIMessage> list = null;
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            list = listener.getMsgLists();
            break;
        }
        return list;
    }

    public void onChatListChange(final ArrayList<UIChatlistInfo> infos)
    {
        for (String tag : mIChatListFragmentListeners.keySet())
        {
            IChatListFragmentListener listener = mIChatListFragmentListeners.get(tag);
            listener.onChatListChange(infos);
        }
    }

    /**
     * Chat-list listeners always receive the info first, whatever its type. uiInfo must be
     * non-null, because reading uiInfo.type in the switch dereferences it after that first loop
     * has already run.
     */
    public void onQueryUIInfoRes(final long sourceid, final UIInfo uiInfo)
    {
        for (String tag : mIChatListFragmentListeners.keySet())
        {
            IChatListFragmentListener listener = mIChatListFragmentListeners.get(tag);
            listener.onQueryUIInfoRes(sourceid, uiInfo);
        }
        switch (uiInfo.type)
        {
            // Type 1 goes to chat, roster and group-member listeners. Types outside 1 to 3 reach
            // only the chat-list listeners from the loop above.
            case 1:
                for (Long tag : mIChatFragmentListeners.keySet())
                {
                    IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
                    listener.onQueryUInfoRes(sourceid, uiInfo);
                }
                for (String tag : mIRosterListFragmentListeners.keySet())
                {
                    IRosterListFragmentListener listener = mIRosterListFragmentListeners.get(tag);
                    listener.onQueryUInfoRes(sourceid, uiInfo);
                }
                if (mIGMemberFragmentListener != null)
                {
                    mIGMemberFragmentListener.onQueryUInfoRes(sourceid, uiInfo);
                }
                break;
            // Example: when getChatId() is 42, an info with sourceid 42 and name "Team" makes
            // every chat listener get onChatTitleChange("Team"). An empty or null name skips the
            // title update, but the group listeners below are still notified.
            case 2:
                // 当前会话的信息更新时同步标题
                if (sourceid == getChatId() && !TextUtils.isEmpty(uiInfo.name))
                {
                    for (Long tag : mIChatFragmentListeners.keySet())
                    {
                        IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
                        listener.onChatTitleChange(uiInfo.name);
                    }
                }
                if (mIGroupListFragmentListener != null)
                {
                    mIGroupListFragmentListener.onQueryGInfoRes(sourceid, uiInfo);
                }
                if (mIGMemberFragmentListener != null)
                {
                    mIGMemberFragmentListener.onQueryGInfoRes(sourceid, uiInfo);
                }
                break;
            // Same title rule as type 2. The info then goes only to the single pub-list listener,
            // not to the group listeners.
            case 3:
                // 当前会话的信息更新时同步标题
                if (sourceid == getChatId() && !TextUtils.isEmpty(uiInfo.name))
                {
                    for (Long tag : mIChatFragmentListeners.keySet())
                    {
                        IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
                        listener.onChatTitleChange(uiInfo.name);
                    }
                }
                if (mIPubListFragmentListener != null)
                {
                    mIPubListFragmentListener.onQueryUIInfoRes(sourceid, uiInfo);
                }
                break;
        }
    }

    /**
     * Dropped without error when no group-member listener is set. The add and remove result
     * methods below behave the same way.
     */
    public void onQueryGrpMembersRes(final long gid, final ArrayList<UIGMemberInfo> member)
    {
        if (mIGMemberFragmentListener != null)
        {
            mIGMemberFragmentListener.onQueryGrpMembersRes(gid, member);
        }
    }

    /**
     * Chat fragment listeners are notified before roster listeners, each group in HashMap order.
     */
    public void onGetBuddyList(final ArrayList<UIInfo> buddys)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onGetBuddyList(buddys);
        }
        for (String tag : mIRosterListFragmentListeners.keySet())
        {
            IRosterListFragmentListener listener = mIRosterListFragmentListeners.get(tag);
            listener.onGetBuddyList(buddys);
        }
    }

    /**
     * Sets the title on every registered chat fragment, not only the one for the current chat id.
     */
    public void setChatTitle(final CharSequence title)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onChatTitleChange(title);
        }
    }

    public void onGrpListGetRes(final ArrayList<UIInfo> gInfos)
    {
        if (mIGroupListFragmentListener != null)
        {
            mIGroupListFragmentListener.onGrpListGetRes(gInfos);
        }
    }

    public void onDeleteMessageRes(final int res, final String msguuid)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onDeleteMessageRes(res, msguuid);
        }
    }

    /**
     * Only chat-list listeners hear about chat deletion; open chat fragments are not told.
     */
    public void onDeleteChatRes(int res, UIChatlistInfo dingDongChatInfo)
    {
        for (String tag : mIChatListFragmentListeners.keySet())
        {
            IChatListFragmentListener listener = mIChatListFragmentListeners.get(tag);
            listener.onDeleteChatRes(res, dingDongChatInfo);
        }
    }

    public void onGroupMembersAddRes(int res, long gid, ArrayList<Long> members)
    {
        if (mIGMemberFragmentListener != null)
        {
            mIGMemberFragmentListener.onGroupMembersAddRes(res, gid, members);
        }
    }

    public void onGroupMembersRemoveRes(int res, long gid, ArrayList<Long> members)
    {
        if (mIGMemberFragmentListener != null)
        {
            mIGMemberFragmentListener.onGroupMembersRemoveRes(res, gid, members);
        }
    }

    /**
     * Stores the list before notifying, so a listener that calls getPubMenus from its callback
     * already sees the new list.
     */
    public void setPubMenu(ArrayList<UIPubMenuInfo> menulist)
    {
        mPubMenus = menulist;
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            // Passes true for any non-null list, including an empty one, and false only for null.
            listener.onNotifyPubMenuChanges(menulist != null ? true : false);
        }
    }

    /**
     * Delegates to the PluginsManager singleton. The manager keeps no plugin state of its own.
     */
    public void installPlugins(int... plugins)
    {
        PluginsManager.getInstance().installPlugins(plugins);
    }

    public void registerPluginType(final HashMap<Integer, BaseFragment> plugins)
    {
        PluginsManager.getInstance().registerPluginType(plugins);
    }

    /**
     * One listener per key: registering again under the same string replaces the earlier listener.
     * The remove before put leaves the map in the same state a plain put would.
     */
    public void registerIChatListFragmentListener(final String intentString, IChatListFragmentListener iChatListFragmentListener)
    {
        if (mIChatListFragmentListeners.containsKey(intentString))
        {
            mIChatListFragmentListeners.remove(intentString);
        }
        mIChatListFragmentListeners.put(intentString, iChatListFragmentListener);
    }

    /**
     * Returns the listener that was removed, or null if none was registered under that key.
     */
    public IChatListFragmentListener removeIChatListFragmentListener(final String intentString)
    {
        return mIChatListFragmentListeners.remove(intentString);
    }

    /**
     * Same replace-on-duplicate rule as the string-keyed registries. The id is boxed to Long, so
     * it must match exactly the id later passed to removeIChatFragmentListener.
     */
    public void registerIChatFragmentListener(final long id, IChatFragmentListener iChatFragmentListener)
    {
        if (mIChatFragmentListeners.containsKey(id))
        {
            mIChatFragmentListeners.remove(id);
        }
        mIChatFragmentListeners.put(id, iChatFragmentListener);
    }

    public IChatFragmentListener removeIChatFragmentListener(final long id)
    {
        return mIChatFragmentListeners.remove(id);
    }

    public void registerIRosterListFragmentListener(final String intentString, IRosterListFragmentListener iRosterListFragmentListener)
    {
        if (mIRosterListFragmentListeners.containsKey(intentString))
        {
            mIRosterListFragmentListeners.remove(intentString);
        }
        mIRosterListFragmentListeners.put(intentString, iRosterListFragmentListener);
    }

    public void setIGroupListFragmentListener(IGroupListFragmentListener iGroupListFragmentListener)
    {
        mIGroupListFragmentListener = iGroupListFragmentListener;
    }

    public IRosterListFragmentListener removeIRosterListFragmentListener(final String intentString)
    {
        return mIRosterListFragmentListeners.remove(intentString);
    }

    public void setIGMemberFragmentListener(IGMemberFragmentListener iGMemberFragmentListener)
    {
        mIGMemberFragmentListener = iGMemberFragmentListener;
    }

    public void setIPubListFragmentListener(IPubListFragmentListener iPubListFragmentListener)
    {
        mIPubListFragmentListener = iPubListFragmentListener;
    }

    /**
     * Same replace-on-duplicate rule. Registered download listeners hear every url's progress and
     * finish, not just their own.
     */
    public void registerDownloadUIListener(final String intentString, DownloadUIListener downloadUIListener)
    {
        if (downloadUIListeners.containsKey(intentString))
        {
            downloadUIListeners.remove(intentString);
        }
        downloadUIListeners.put(intentString, downloadUIListener);
    }

    public DownloadUIListener removeDownloadUIListener(final String intentString)
    {
        return downloadUIListeners.remove(intentString);
    }

    public void setIUserConfigListener(IUserConfigListener listener)
    {
        mIUserConfigListener = listener;
    }

    public ArrayList<UIPubMenuInfo> getPubMenus()
    {
        return mPubMenus;
    }


    /**
     * Connection state changes reach only chat-list listeners. Chat fragments have no connection
     * callback here and can poll isConnected instead.
     */
    public void onConnected()
    {
        for (String tag : mIChatListFragmentListeners.keySet())
        {
            IChatListFragmentListener listener = mIChatListFragmentListeners.get(tag);
            listener.onConnected();
        }
    }

    public void onConnecting()
    {
        for (String tag : mIChatListFragmentListeners.keySet())
        {
            IChatListFragmentListener listener = mIChatListFragmentListeners.get(tag);
            listener.onConnecting();
        }
    }

    public void onDisconnected()
    {
        for (String tag : mIChatListFragmentListeners.keySet())
        {
            IChatListFragmentListener listener = mIChatListFragmentListeners.get(tag);
            listener.onDisconnected();
        }
    }

    /**
     * No-op unless preview has stored a listener that releaseRecorder has not yet cleared. The
     * other onVideo* methods follow the same rule.
     */
    public void onVideoPreview()
    {
        if (mUIVideoRecordListener != null)
        {
            mUIVideoRecordListener.onPreview();
        }
    }

    public void onVideoStart(String fileName, String thumbName)
    {
        if (mUIVideoRecordListener != null)
        {
            mUIVideoRecordListener.onStart(fileName, thumbName);
        }
    }

    public void onVideoCancel(String fileName, String thumbName)
    {
        if (mUIVideoRecordListener != null)
        {
            mUIVideoRecordListener.onCancel(fileName, thumbName);
        }
    }

    /**
     * Passes the recording's length, size and dimensions through unchanged. The manager does not
     * check or convert them.
     */
    public void onVideoEnd(String fileName, String thumbName, int timeLength, int size, short width, short height)
    {
        if (mUIVideoRecordListener != null)
        {
            mUIVideoRecordListener.onEnd(fileName, thumbName, timeLength, size, width, height);
        }
    }

    public void onVideoError(int errType, String errString)
    {
        if (mUIVideoRecordListener != null)
        {
            mUIVideoRecordListener.onError(errType, errString);
        }
    }

    /**
     * Chat fragment listeners are called before download listeners, so a fragment's UI updates
     * first for the same url and value.
     */
    public void onDownloadProgress(final String url, final int value)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onDownloadProgress(url, value);
        }
        for (String tag : downloadUIListeners.keySet())
        {
            DownloadUIListener downloadUIListener = downloadUIListeners.get(tag);
            downloadUIListener.onDownloadProgress(url, value);
        }
    }

    /**
     * Same two-stage order as progress. res and filePath are passed on without inspection,
     * whatever res reports.
     */
    public void onDownloadFinish(int res, String url, String filePath)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onDownloadFinish(res, url, filePath);
        }
        for (String tag : downloadUIListeners.keySet())
        {
            DownloadUIListener downloadUIListener = downloadUIListeners.get(tag);
            downloadUIListener.onDownloadFinish(res, url, filePath);
        }
    }

    /**
     * Stores the reference only. It stays null until this is called, and getBigSmileyCenter
     * returns it as is.
     */
    public void initBigSmiley(BigSmileysCenter bigSmileysCenter)
    {
        mBigSmileysCenter = bigSmileysCenter;
    }

    public BigSmileysCenter getBigSmileyCenter()
    {
        return mBigSmileysCenter;
    }

    public boolean isUseDefaultSmiley()
    {
        return useDefaultSmiley;
    }

    public void setUseDefaultSmiley(boolean useDefaultSmiley)
    {
        this.useDefaultSmiley = useDefaultSmiley;
    }

    /**
     * Dropped silently when no user-config listener is set.
     */
    public void onSetConfigRes(int res, String type, String key, String value)
    {
        if (mIUserConfigListener != null)
        {
            mIUserConfigListener.onSetConfigRes(res, type, key, value);
        }
    }

    /**
     * Zero and negative values are ignored, so the limit stays positive. For example,
     * setAudioMsgStampLimit(0) keeps the previous value, which is 180000 if it was never changed.
     */
    public void setAudioMsgStampLimit(long millisecond)
    {
        if (millisecond > 0)
        {
            audioMsgStampLimit = millisecond;
        }
    }

    public long getAudioMsgStampLimit()
    {
        return audioMsgStampLimit;
    }

    /**
     * Upload progress goes only to chat fragment listeners; registered download listeners are not
     * told.
     */
    public void onUploadProgress(String url, int value)
    {
        for (Long tag : mIChatFragmentListeners.keySet())
        {
            IChatFragmentListener listener = mIChatFragmentListeners.get(tag);
            listener.onUploadProgress(url, value);
        }
    }

    /**
     * Handed to the single search listener if one is set, otherwise discarded.
     */
    public void onLocalSearchRes(int limit, List<UIInfo> rosterList)
    {
        if (mISearchListener != null)
        {
            mISearchListener.onLocalSearchRes(limit, rosterList);
        }
    }
}
