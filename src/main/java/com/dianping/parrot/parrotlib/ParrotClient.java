package com.dianping.parrot.parrotlib;

import com.dianping.apimodel.QueryshopchatgrouplistBin;
import com.dianping.apimodel.ShopchatgrouptypeBin;
import com.dianping.apimodel.Shop_businesscardBin;
import com.dianping.apimodel.Shop_chatbriefBin;
import com.dianping.apimodel.Shop_chatlist_configBin;
import com.dianping.apimodel.Shop_desposit_permissionBin;
import com.dianping.apimodel.Shop_desposit_queryBin;
import com.dianping.apimodel.Shop_msgread_updateBin;
import com.dianping.apimodel.Shop_queryunitsBin;
import com.dianping.apimodel.Shop_quickreply_deleteBin;
import com.dianping.apimodel.Shop_quickreply_insertBin;
import com.dianping.apimodel.Shop_quickreply_queryBin;
import com.dianping.apimodel.Shop_quickreply_updateBin;
import com.dianping.apimodel.Shop_updatechatstatusBin;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.ModelArrayRequestHandler;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImSendGroupDo;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.callback.InitChatFunctionCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.interfaces.ParrotApi;
import com.dianping.parrot.parrotlib.interfaces.ParrotMessage;
import com.dianping.parrot.parrotlib.interfaces.PullRequester;

/**
 * The shop's chat on the chat server (the dzim API through the merchant API service): the chat
 * lists and their groups, messages (pull, send, read), the shop's card, quick replies, deposit
 * orders and the unread summary. Answers reach the callback as the decoded model (or array), or
 * the server's error text.
 */
public class ParrotClient implements ParrotApi {

    /** The shop's chats of one group (0 or less: all), limit chats from offset. */
    @Override
    public void requestPageList(int chatGroupType, int limit, int offset, BusinessCardCallback callback) {
        QueryshopchatgrouplistBin bin = new QueryshopchatgrouplistBin();
        if (chatGroupType > 0) {
            bin.chatgrouptype = chatGroupType;
        }
        bin.limit = limit;
        bin.offset = offset;
        // read afresh: new chats and unread counts come in all the time
        bin.cacheType = com.dianping.dataservice.mapi.CacheType.DISABLED;
        many(bin.getRequest(), callback);
    }

    /** The shop's chats of all groups, limit chats from offset. */
    @Override
    public void requestPage(int limit, int offset, BusinessCardCallback callback) {
        requestPageList(0, limit, offset, callback);
    }

    /** The deposit order a message is about. */
    @Override
    public void requestDetail(int messageId, BusinessCardCallback callback) {
        Shop_desposit_queryBin bin = new Shop_desposit_queryBin();
        bin.messageid = String.valueOf(messageId);
        one(bin.getRequest(), callback);
    }

    /** Renames a quick reply. */
    @Override
    public void requestNamedDetail(int quickReplyId, String name, BusinessCardCallback callback) {
        Shop_quickreply_updateBin bin = new Shop_quickreply_updateBin();
        bin.quickreplyid = quickReplyId;
        bin.quickreplyname = name;
        one(bin.getRequest(), callback);
    }

    /** How the chat list is set up for the shop. */
    @Override
    public void requestAll(BusinessCardCallback callback) {
        one(new Shop_chatlist_configBin().getRequest(), callback);
    }

    @Override
    public void pullMessages(PullRequester pullRequester, ReceiveCallBackWithStatus callBack) {
        pullRequester.sendPull(callBack);
    }

    @Override
    public void sendMessage(ParrotMessage parrotMessage, SendCallBack callBack) {
        parrotMessage.sendMessage(callBack);
    }

    /** The shop's business card. */
    @Override
    public void requestByKey(String shopId, BusinessCardCallback callback) {
        Shop_businesscardBin bin = new Shop_businesscardBin();
        bin.shopid = shopId;
        one(bin.getRequest(), callback);
    }

    /** Marks the shop's chat with the user as read. */
    @Override
    public void markRead(String shopId, String userId, int chatType) {
        Shop_updatechatstatusBin bin = new Shop_updatechatstatusBin();
        bin.shopid = shopId;
        bin.userid = userId;
        bin.chattype = chatType;
        one(bin.getRequest(), null);
    }

    /** The units (deals, cases, cards...) the shop can send the user: the function panel. */
    @Override
    public void fetchInfo(String shopId, String userId, final InitChatFunctionCallBack callBack) {
        Shop_queryunitsBin bin = new Shop_queryunitsBin();
        bin.shopid = shopId;
        bin.userid = userId;
        exec(bin.getRequest(), new ModelArrayRequestHandler<ImSendGroupDo>() {
            @Override
            public void onRequestFinish(MApiRequest<ImSendGroupDo> request, ImSendGroupDo[] groups) {
                callBack.onSuccess(groups);
            }

            @Override
            public void onRequestFailed(MApiRequest<ImSendGroupDo> request, SimpleMsg msg) {
                callBack.onFailure();
            }
        });
    }

    /** Tells the server the shop has read the user's messages with these ids (comma separated). */
    @Override
    public void requestByTwoKeys(String shopId, String userId, String messageIds, BusinessCardCallback callback) {
        Shop_msgread_updateBin bin = new Shop_msgread_updateBin();
        bin.shopid = shopId;
        bin.userid = userId;
        bin.messageids = messageIds;
        bin.clienttype = 2;
        one(bin.getRequest(), callback);
    }

    /** The shop's quick replies (whether they are on is the caller's), read afresh: the shop edits them. */
    @Override
    public void setEnabled(boolean enabled, BusinessCardCallback callBack) {
        Shop_quickreply_queryBin bin = new Shop_quickreply_queryBin();
        bin.cacheType = com.dianping.dataservice.mapi.CacheType.DISABLED;
        one(bin.getRequest(), callBack);
    }

    /** The summary of the shop's chats, with its unread count, read afresh (it changes with every message and account). */
    @Override
    public void requestUnread(BusinessCardCallback callback) {
        Shop_chatbriefBin bin = new Shop_chatbriefBin();
        bin.cacheType = com.dianping.dataservice.mapi.CacheType.DISABLED;
        one(bin.getRequest(), callback);
    }

    /** Adds a quick reply. */
    @Override
    public void requestUnreadByKey(String name, BusinessCardCallback callBack) {
        Shop_quickreply_insertBin bin = new Shop_quickreply_insertBin();
        bin.quickreplyname = name;
        one(bin.getRequest(), callBack);
    }

    /** Deletes a quick reply. */
    @Override
    public void deleteQuickReply(int quickReplyId, BusinessCardCallback callBack) {
        Shop_quickreply_deleteBin bin = new Shop_quickreply_deleteBin();
        bin.quickreplyid = quickReplyId;
        one(bin.getRequest(), callBack);
    }

    /** The shop's chat groups. */
    @Override
    public void requestCount(BusinessCardCallback callBack) {
        many(new ShopchatgrouptypeBin().getRequest(), callBack);
    }

    /** Whether the shop may take deposits in the chat. */
    @Override
    public void requestCountByKey(String shopId, BusinessCardCallback callBack) {
        Shop_desposit_permissionBin bin = new Shop_desposit_permissionBin();
        bin.shopId = shopId;
        one(bin.getRequest(), callBack);
    }

    @SuppressWarnings("unchecked")
    private static void one(MApiRequestSpec request, final BusinessCardCallback callback) {
        exec(request, new ModelRequestHandler<Object>() {
            @Override
            public void onRequestFinish(MApiRequest<Object> request, Object result) {
                if (callback != null) {
                    callback.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<Object> request, SimpleMsg msg) {
                if (callback != null) {
                    callback.onReceiveError(msg == null ? "" : msg.content());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void many(MApiRequestSpec request, final BusinessCardCallback callback) {
        exec(request, new ModelArrayRequestHandler<Object>() {
            @Override
            public void onRequestFinish(MApiRequest<Object> request, Object[] result) {
                if (callback != null) {
                    callback.onReceive(result);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<Object> request, SimpleMsg msg) {
                if (callback != null) {
                    callback.onReceiveError(msg == null ? "" : msg.content());
                }
            }
        });
    }

    private static void exec(MApiRequestSpec request, com.dianping.dataservice.RequestHandler handler) {
        ParrotManager.getInstance().getMApiService().exec((MApiRequest) request, handler);
    }
}
