/*
 * Posts one message to the server through Shop_sendmessageBin and turns the SimpleMsg reply into
 * SendCallBack events. The reply's title holds the id reported on completion, and its content may
 * hold JSON tips. An imAccess block has a displayType that selects timeout, blacklist or no-access
 * handling. An imMessageTip block with a nonzero tipStatus marks the message as rejected for its
 * content. A request failure becomes sendError with an empty message.
 */
package com.dianping.parrot.parrotlib.helper;

import android.text.TextUtils;

import com.dianping.apimodel.Shop_sendmessageBin;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImAccess;
import com.dianping.models.ImMessageTipDo;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.interfaces.MessageDeliverer;
import com.dianping.parrot.parrotlib.interfaces.ParrotMessage;

import org.json.JSONObject;

public class TextSendHelper implements MessageDeliverer{
    /**
     * Request in flight, shared across calls on this helper and cleared when the response or
     * failure arrives.
     */
    MApiRequest request;

    @Override
    public void deliverMessage(ParrotMessage message, final SendCallBack callBack){
        Shop_sendmessageBin mSendMessageBean = new Shop_sendmessageBin();
        mSendMessageBean.shopid = message.getToId();
        mSendMessageBean.userid = message.getFromId();
        // Type must hold a decimal integer string; null or non-numeric text makes parseInt throw
        // before any request is made.
        mSendMessageBean.type = Integer.parseInt(message.getType());
        mSendMessageBean.message = message.getMessage();
        mSendMessageBean.extradata = message.getExtraData();
        mSendMessageBean.cx = ParrotManager.getInstance().getCx();
        if(mSendMessageBean.message == null)
            mSendMessageBean.message = "";
        mSendMessageBean.apptype = message.getAppId();
        request = (MApiRequest) mSendMessageBean.getRequest();
        ParrotManager.getInstance().getMApiService().exec(request, new ModelRequestHandler(){
            @Override
            public void onRequestFinish(MApiRequest mApiRequestSpec, Object o){
                handleResponse(mApiRequestSpec, (SimpleMsg)o);
            }

            public void handleResponse(MApiRequest<SimpleMsg> mApiRequestSpec, SimpleMsg simpleMsg){
                request = null;
                String receivelistid = simpleMsg.title();
                String receiveTip = simpleMsg.content();
                // Tips are parsed only when the content is non-empty and a callback exists;
                // otherwise only the completion check below runs.
                if(!TextUtils.isEmpty(receiveTip) && callBack != null){
                    try{
                        JSONObject jsonObject = new JSONObject(receiveTip);
                        if(jsonObject.has("imAccess")){
                            JSONObject imAccessTip = new JSONObject(jsonObject.optString("imAccess"));
                            ImAccess imAccess = new ImAccess();
                            imAccess.accessTip = imAccessTip.getString("accessTip");
                            imAccess.hasAccess = imAccessTip.getBoolean("hasAccess");
                            imAccess.displayType = imAccessTip.getInt("displayType");
                            // Trace: displayType 1 calls sendTimeout and 2 calls blackBlock, and
                            // both then leave the switch and continue to the message-tip check and
                            // possibly sendComplete. Any other nonzero value, such as 3, calls
                            // noAccess and returns, so no completion is reported. A value of 0
                            // skips all of these.
                            if(imAccess.displayType != 0){
                                switch(imAccess.displayType){
                                    case 1:{// 超时
                                        callBack.sendTimeout(imAccess.accessTip);
                                    }
                                    break;
                                    case 2:{// 黑名单
                                        callBack.blackBlock(imAccess.accessTip);
                                    }
                                    break;
                                    default:{

                                        callBack.noAccess(imAccess.accessTip, imAccess.displayType);
                                        return;
                                    }
                                }
                            }
                        }
                        // If imMessageTip is absent, optString yields an empty string and the
                        // JSONObject constructor throws. The catch logs it and flow reaches the
                        // completion check.
                        JSONObject imMessageTip = new JSONObject(jsonObject.optString("imMessageTip"));
                        ImMessageTipDo imMessageTipDo = new ImMessageTipDo();
                        imMessageTipDo.tipIconUrl = imMessageTip.optString("tipIconUrl");
                        imMessageTipDo.tipStatus = imMessageTip.optInt("tipStatus");
                        imMessageTipDo.tipTitle = imMessageTip.optString("tipTitle");
                        // Example: tipStatus 1 calls sendIllegality with the tip and the title id,
                        // then returns before sendComplete.
                        if(imMessageTipDo.tipStatus != 0){//消息违规
                            callBack.sendIllegality(imMessageTipDo, receivelistid);
                            return;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Reached when no tip ended the handler; an empty title means the callback gets no
                // completion event.
                if(!TextUtils.isEmpty(receivelistid) && callBack != null){//发送完毕
                    callBack.sendComplete(receivelistid);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequestSpec, SimpleMsg simpleMsg){//发送失败
                request = null;
                if(callBack != null){
                    callBack.sendError("");
                }
            }
        });
    }
}
