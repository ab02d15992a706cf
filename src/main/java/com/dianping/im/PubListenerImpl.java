/*
 * Receives the public-account SDK's callbacks and passes them on. Message lists, send and receive
 * states, deletions, downloads and uploads go to the chat screen's MessageTransferManager, after
 * UIMessageHandler converts SDK messages and chats into UI ones. Chat-list changes, account info,
 * menus and new-message notices go to SDKManager. Handlers with an empty body drop their result.
 * Both targets are reached through getInstance on each call, so the listener keeps no state of its
 * own.
 */
package com.dianping.im;

import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.pub.PubChatList;
import com.sankuai.xm.pub.PubInfoItem;
import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.pub.PubMenu;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubSDK;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The public-account SDK's events for the chat screen, as ImListenerImpl passes the IM SDK's:
 * messages, their states and the chat list go to the screen's service (MessageTransferManager),
 * account cards and menus to SDKManager.
 */
public class PubListenerImpl implements PubSDK.IPubListener {

    @Override
    public void onChatListChange(ArrayList<PubChatList> chatLists) {
        // Null or empty lists are dropped, so SDKManager only hears of a change that carries
        // chats.
        if (chatLists != null && !chatLists.isEmpty()) {
            SDKManager.getInstance().pubChatListChange(chatLists);
        }
    }

    /**
     * Menu-click results are not passed on; the other empty handlers below drop their results the
     * same way.
     */
    @Override
    public void onClickPubMenuRes(int res, long pubUid, String newAction) {
    }

    @Override
    public void onDeleteChatListRes(int res, long pubUid, long peerUid) {
        // Only the two ids are known here, so a bare chat is built from them and converted,
        // letting the screen find the deleted chat.
        PubChatList chat = new PubChatList();
        chat.pubUid = pubUid;
        chat.peerUid = peerUid;
        MessageTransferManager.getInstance().onDeleteChatRes(res, UIMessageHandler.pubChatList2UIChatlistInfo(chat));
    }

    @Override
    public void onDeleteMessageRes(int res, String msgUuid) {
        MessageTransferManager.getInstance().onDeleteMessageRes(res, msgUuid);
    }

    @Override
    public void onDownloadBigImageRes(int res, String msgUuid, String filePath, short type) {
    }

    @Override
    public void onDownloadProgress(int progress, String url) {
        // The screen's service takes the url first and the progress second, the reverse of this
        // callback's order.
        MessageTransferManager.getInstance().onDownloadProgress(url, progress);
    }

    @Override
    public void onDownloadSchedule(int schedule, int msgType, String msgUuid) {
    }

    @Override
    public void onDownloadFinish(int status, String url, String filePath) {
        MessageTransferManager.getInstance().onDownloadFinish(status, url, filePath);
    }

    @Override
    public void onUploadProgress(String msgUuid, int schedule) {
        MessageTransferManager.getInstance().onUploadProgress(msgUuid, schedule);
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
    public void onQueryMessageRes(int res, ArrayList<PubMessage> msgList) {
        // A null list stays null instead of being converted, so the screen still gets the result
        // code.
        MessageTransferManager.getInstance().onQueryMessageRes(res,
                msgList == null ? null : UIMessageHandler.pubMessageList2UIMessageList(msgList));
    }

    @Override
    public void onQueryPubInfoRes(int res, long pubId, PubInfoItem item) {
        SDKManager.getInstance().onQueryPubInfoRes(res, pubId, item);
    }

    @Override
    public void onQueryPubMenuRes(int res, long pubUid, ArrayList<PubMenu> menuList) {
        // Menus are passed on only when res is 0; any other result is dropped without notice.
        if (res == 0) {
            SDKManager.getInstance().onQueryPubMenuRes(pubUid, menuList);
        }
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
    public void onRecvPubMessage(ArrayList<PubMessage> msgList) {
        ArrayList<UIMessage> uiMessages = new ArrayList<UIMessage>();
        // Messages are converted in arrival order; the screen's service gets the whole batch
        // before SDKManager's receive listeners are told.
        for (PubMessage message : msgList) {
            uiMessages.add(UIMessageHandler.pubMessageToUImessage(message));
        }
        MessageTransferManager.getInstance().onRecvMessage(uiMessages);
        SDKManager.getInstance().notifyPubReceiveListeners();
    }

    @Override
    public void onRecvPubMessageStatus(String msgUuid, int msgStatus, int fileStatus) {
        MessageTransferManager.getInstance().onRecvMessageStatus(msgUuid, msgStatus, fileStatus);
    }

    @Override
    public void onSendPubMessageRes(PubMessage message) {
        // The uuid and status are logged before the converted message goes to the screen.
        ProtoLog.log("PubListenerImpl.onSendPubMessageRes, uuid=" + message.msgUuid + ", status=" + message.msgStatus);
        MessageTransferManager.getInstance().onSendMessageRes(UIMessageHandler.pubMessageToUImessage(message));
    }

    @Override
    public void onSendPubMessageStatus(String msgUuid, int msgStatus, int fileStatus) {
        MessageTransferManager.getInstance().onSendMessageStatus(msgUuid, msgStatus, fileStatus);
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
