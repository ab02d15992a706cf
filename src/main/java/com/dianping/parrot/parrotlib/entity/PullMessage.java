/*
 * Fluent builder for a message-history pull that also performs the pull. Callers set shop, user,
 * status, app, chat type, last message id, page size, the isShowEnd flag and the pull type through
 * chained setters, then call sendPull. sendPull copies those fields into a Shop_chatmessageBin
 * request with caching disabled and runs it on the manager's MApi service. The resulting list goes
 * back to the callback together with the stored isShowEnd flag and pull type, so the caller can
 * tell which pull an answer belongs to.
 */
package com.dianping.parrot.parrotlib.entity;

import com.dianping.apimodel.Shop_chatmessageBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImMessageList;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.interfaces.PullRequester;

public class PullMessage implements PullRequester{
    /**
     * Holds the pending request. It is set in sendPull and cleared by the success handler.
     */
    MApiRequest<ImMessageList> mPullMessageRequest;
    int appId;
    int chattype;
    int lastMessageId;
    String shopId;
    String userId;
    int status;
    int maxNum;
    /**
     * Not sent to the server; it is only echoed back to the callback along with the result.
     */
    boolean isShowEnd;
    ReceiveCallBackWithStatus.PullType pullType;

    public ReceiveCallBackWithStatus.PullType getPullType(){
        return pullType;
    }

    public PullMessage setPullType(ReceiveCallBackWithStatus.PullType pullType){
        this.pullType = pullType;
        return this;
    }

    public PullMessage appId(int appId){
        this.appId = appId;
        return this;
    }

    public PullMessage chattype(int chattype){
        this.chattype = chattype;
        return this;
    }

    public int getChattype(){
        return chattype;
    }

    public PullMessage lastMessageId(int lastMessageId){
        this.lastMessageId = lastMessageId;
        return this;
    }

    public PullMessage isShowEnd(boolean isShowEnd){
        this.isShowEnd = isShowEnd;
        return this;
    }

    public PullMessage maxNum(int maxNum){
        this.maxNum = maxNum;
        return this;
    }

    /**
     * Fields start at Java defaults until set: ints are 0, strings and pullType are null, and
     * isShowEnd is false.
     */
    public static PullMessage build(){
        return new PullMessage();
    }

    public PullMessage shopId(String shopId){
        this.shopId = shopId;
        return this;
    }


    public PullMessage userId(String userId){
        this.userId = userId;
        return this;
    }


    public PullMessage status(int status){
        this.status = status;
        return this;
    }

    public boolean isShowEnd(){
        return isShowEnd;
    }


    public String getShopId(){
        return shopId;
    }


    public String getUserId(){
        return userId;
    }

    public int getStatus(){
        return status;
    }


    public int getLastMessageId(){
        return lastMessageId;
    }


    public int getMaxNum(){
        return maxNum;
    }


    public int getAppId(){
        return appId;
    }

    @Override
    public void sendPull(final ReceiveCallBackWithStatus callBack){
        Shop_chatmessageBin mPullMessageBean = new Shop_chatmessageBin();
        mPullMessageBean.shopid = getShopId();
        mPullMessageBean.userid = getUserId();
        mPullMessageBean.status = getStatus();
        mPullMessageBean.apptype = getAppId();
        mPullMessageBean.chattype = getChattype();
        mPullMessageBean.lastmessageid = getLastMessageId();
        mPullMessageBean.maxnum = getMaxNum();
        // Caching is disabled so that each pull asks the server.
        mPullMessageBean.cacheType = CacheType.DISABLED;
        mPullMessageRequest = (MApiRequest) mPullMessageBean.getRequest();
        ParrotManager.getInstance().getMApiService().exec(mPullMessageRequest, new ModelRequestHandler<ImMessageList>(){
            @Override
            public void onRequestFinish(MApiRequest<ImMessageList> mApiRequestSpec, ImMessageList imMessageList){
                mPullMessageRequest = null;
                // isShowEnd and pullType are read when the response arrives, so changes made to
                // this object after sendPull show up here.
                callBack.onReceive(imMessageList, isShowEnd(), getPullType());
            }

            @Override
            public void onRequestFailed(MApiRequest<ImMessageList> mApiRequestSpec, SimpleMsg simpleMsg){
                // The failure detail in simpleMsg is dropped; the callback always gets an empty
                // string.
                callBack.onReceiveError("");
            }
        });
    }
}
