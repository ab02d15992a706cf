package com.sankuai.xm.pub;

import android.content.Context;

import com.sankuai.xm.login.LoginSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The public-account SDK: chats with public accounts and their service agents over the login
 * SDK's link, kept in a local database under its folder; results reach the listener.
 */
public class PubSDK {
    private final LoginSDK mLoginSDK;
    private final IPubListener mListener;
    private final PubMgr mMgr;

    /** Results and events of the SDK; res or rescode 0 is success. */
    public interface IPubListener {
        void onChatListChange(ArrayList<PubChatList> chatLists);

        void onClickPubMenuRes(int res, long pubUid, String newAction);

        void onDeleteChatListRes(int res, long pubUid, long peerUid);

        void onDeleteMessageRes(int res, String msgUuid);

        void onDownloadBigImageRes(int res, String msgUuid, String filePath, short type);

        void onDownloadProgress(int progress, String url);

        void onDownloadSchedule(int schedule, int msgType, String msgUuid);

        /** status: 14 downloaded, 13 failed, 15 cancelled. */
        void onDownloadFinish(int status, String url, String filePath);

        void onUploadProgress(String msgUuid, int schedule);

        void onKeepSysPubRes(int res, long pubUid);

        void onUnKeepSysPubRes(int res, long pubUid);

        void onStarSysPubRes(int res, PubListItem item);

        void onSubscribeRes(int res, long pubUid);

        void onUnsubscribeRes(int res, long pubUid);

        void onPullOfflinePubMsgFinished();

        void onQueryBCMessageRes(int res, ArrayList<PubMessage> msgList);

        void onQueryMessageRes(int res, ArrayList<PubMessage> msgList);

        void onQueryPubInfoRes(int res, long pubId, PubInfoItem item);

        void onQueryPubMenuRes(int res, long pubUid, ArrayList<PubMenu> menuList);

        void onQuerySubscribeListRes(int res, ArrayList<PubListItem> subList);

        void onQuerySysPubListRes(int res, ArrayList<PubListItem> subList);

        void onRecvBCNotify(short appId, long msgId, long fromUid);

        void onRecvPubMessage(ArrayList<PubMessage> msgList);

        void onRecvPubMessageStatus(String msgUuid, int msgStatus, int fileStatus);

        void onSendPubMessageRes(PubMessage message);

        void onSendPubMessageStatus(String msgUuid, int msgStatus, int fileStatus);

        /** A pass-through message from a public account. */
        void onRecvTTMsg(long msgId, long fromUid, long toUid, long cts, short appId, short toAppId,
                         String msgUuid, byte[] message);

        void onSendTTMsgRes(int res, String msgUuid, long stamp);

        void onLocalSearchPubMsg(String searchKey, List<PubMessage> messages);
    }

    /**
     * @param path the folder for the SDK's files (images, voice, files)
     */
    public PubSDK(LoginSDK loginSDK, String path, IPubListener listener) {
        mLoginSDK = loginSDK;
        mListener = listener;
        mMgr = new PubMgr(this, path);
    }

    /** Opens the uid's data; again for another uid. */
    public void init(long uid) {
        mMgr.init(uid);
    }

    public LoginSDK getLoginSDK() {
        return mLoginSDK;
    }

    public Context getContext() {
        return mLoginSDK.getContext();
    }

    public IPubListener getListener() {
        return mListener;
    }

    PubMgr getMgr() {
        return mMgr;
    }
}
