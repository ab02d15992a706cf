/*
 * The single interface that screens use to reach the service layer. It covers the current session
 * (chat id, format, cipher type, draft), voice recording and playback, group management, chat list
 * and unread counts, and sending, resending, cancelling, querying and deleting messages. It also
 * carries notifications about entering, leaving and reading chats, and downloads. Video recording
 * comes in through VideoRecorderService.
 */
package com.sankuai.xm.ui.service;

import android.content.Context;

import com.sankuai.xm.ui.UIDownloadDescription;
import com.sankuai.xm.ui.adapter.UIAudioPlayListener;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.adapter.UIRecordListener;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.io.File;
import java.util.ArrayList;

public interface ServiceInterface extends VideoRecorderService {

    void testLogin();

    long getcustomerUid();

    boolean isConnected();

    void setDraft(String s);

    long getChatId();

    short getChatFormat();

    short getCipherType();

    /**
     * The passed listener receives the playback callbacks; stopPlayVoiceMail takes no arguments.
     */
    void playVoiceMail(String url, String path, UIAudioPlayListener listener);

    void stopPlayVoiceMail();

    /**
     * 获取录音的振幅
     */
    double getAmplitude();

    /**
     * Returns an int result code, unlike the stop and cancel calls, which return nothing;
     * recording callbacks go to the passed listener.
     */
    int startRecordVoice(UIRecordListener listener);

    void stopRecordVoice();

    void cancelRecordVoice();

    void queryMessageListByMsgId(long sessionId, int uid);

    ArrayList<UIGMemberInfo> getGMembers(long chatId);

    void destoryGroup(long chatId);

    void exitGroup(long chatId);

    void removeGroupMembers(long chatId, ArrayList<Long> uids);

    void addGroupMembers(long chatId, ArrayList<Long> uids);

    ArrayList<UIInfo> getUIInfos(short chatType);

    /**
     * 获得Services维护的、反映联系人最新信息的聊天对象信息
     */
    UIInfo getUIInfo(long uid, int chatType);

    String getDraft();

    /**
     * 获取某个会话最近tagCount条消息
     *
     * @param chatId   会话id
     * @param tagCount 要获取的消息数量
     */
    ArrayList<UIMessage> getMessageList(long chatId, int tagCount);

    /**
     * 按uuid获取一条消息
     */
    UIMessage getMessageByUuid(String uuid);

    ArrayList<UIChatlistInfo> getChatListInfos();

    int getCurrentUnReadMsgCount();

    /**
     * Two flags: whether the speaker should be on, and whether the switch should show a toast.
     */
    void changeSpeakPhoneMode(boolean speakOn, boolean needToast);

    /**
     * Opening a chat needs the chat id, chat type and app id, the caller's own id, a display name,
     * and the unread count for that chat.
     */
    void startChatActivity(Context context, long chatId, short chatType, short appId, long selfId, CharSequence chatName, int unreadCount);

    short getPeerAppId();

    int getVoiceEnergy(Context context);

    void setVoiceEnergy(Context context, int level);

    /**
     * Identifies the chat by its id together with a message id, an app id and its unread count.
     */
    void deleteChat(long chatId, long msgId, short appId, int UnReadCount);

    /**
     * 开始发送消息
     */
    int sendMessage(UIMessage uiMsg, short appInfo);

    /**
     * 消息重发
     */
    int resendMessage(String msgId);

    /**
     * 消息取消
     */
    int cancelMessage(String msgId, boolean isLocal);


    void onPubMenuClick(String linkUrl);

    int getUnreadCount();

    /**
     * Paired with onResumeNotity below.
     */
    void onPauseNotify();

    void onResumeNotity();

    /**
     * 聊天界面加载完数据
     */
    void notifyJoinChat();

    /**
     * 聊天界面离开
     */
    void notifyLeaveChat();


    /**
     * 通知消息已读
     */
    void notifyChatsRead(ArrayList<UIChatlistInfo> uiChatListInfo);

    /**
     * 通知消息数变化
     */
    void notifyMsgCountChange(int count);

    void notifySetCurrentActivity();

    void deleteMessage(String msgId);

    void notifyCustomMsgClick(String artId);

    void cancelDownloadTask(String uri);

    /**
     * 下载资源
     */
    void download(String uri, String localPath, UIDownloadDescription uiDownloadDescription, boolean deleteOld);

    /**
     * 获取资源的本地存储路径
     */
    File getDownloadFile(String uri);
}
