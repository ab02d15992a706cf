/*
 * Chat message model filled through chained setters that each return this and read back through
 * plain getters. It holds both parties' ids, names and avatars, the content, the send status and a
 * list of tip sub-messages ordered by their order value. The message type is resolved through the
 * MessageTypeProxy singleton and the translator comes from BellKit with index 0. Equality and
 * hashing depend only on messageId, so two instances with the same id count as one message in sets
 * and list lookups.
 */
package com.dianping.parrot.kit.commons.model;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.MessageTypeProxy;
import com.dianping.parrot.kit.commons.interfaces.IBaseMessage;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.dianping.picasso.PicassoInput;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * MessageView展示数据的基类
 */
public class BaseMessage implements IBaseMessage {
    /**
     * Stored in sendStatus, which stays null until sendStatus(...) is called.
     */
    public enum SendStatus {
        SEND_GOING,
        SEND_SUCCEED,
        SEND_FAILED,
        SEND_ILLEGAL,
        SEND_SENSITIVE,
        SEND_BLACKBLOCK
    }

    static {
        b.a("e0c4955aadcb644fdeaa0f2ee2cfc927");
    }

    protected PicassoInput picassoInput;
    protected IMsgType messageType;
    protected String messageId;
    protected String selfId;
    protected String selfName;
    protected String selfAvatar;
    protected String peerId;
    protected String peerName;
    protected String peerAvatar;
    protected String dateTime;
    protected String messageSummary;
    protected String messageBody;
    protected SendStatus sendStatus;
    protected boolean isSender;
    /**
     * Starts as an empty list, so addTip can append without a null check. getTips returns this
     * same list, so changes a caller makes to it affect the message.
     */
    protected List<BaseMessage> tips = new ArrayList<>();
    protected String jsName;
    protected String illicitUrl; // 违规
    protected String bizId;
    protected String jumpUrl;
    private String shopAccountName;
    protected String telNo; // 电话
    protected int rangeTime;
    protected int order; // 位置
    private String picassoVcJsName;
    /**
     * isCreateTips defaults to true and messageTip to an empty string rather than null.
     */
    protected boolean isCreateTips = true;
    protected boolean isRead = false;
    protected String messageTip = "";

    protected PicassoVCInput picassoVCInput;

    /**
     * Linear scan that returns the first tip whose order equals the argument. When several tips
     * share an order, only the earliest in the list is found; with no match, or no tips, the
     * result is null.
     */
    public BaseMessage getTipByOrder(int order) {
        if (tips != null && tips.size() > 0) {
            for (BaseMessage message : tips) {
                if (message.getOrder() == order) {
                    return message;
                }
            }
        }
        return null;
    }

    public String getMessageTip() {
        return messageTip;
    }

    public BaseMessage setMessageTip(String messageTip) {
        this.messageTip = messageTip;
        return this;
    }

    public boolean isRead() {
        return isRead;
    }

    public BaseMessage setRead(boolean read) {
        isRead = read;
        return this;
    }

    private int shopAccountType;

    public int getShopAccountType() {
        return shopAccountType;
    }

    public BaseMessage setShopAccountType(int shopAccountType) {
        this.shopAccountType = shopAccountType;
        return this;
    }

    public String getShopAccountName() {
        return shopAccountName;
    }

    public BaseMessage setShopAccountName(String shopAccountName) {
        this.shopAccountName = shopAccountName;
        return this;
    }


    public String getBizId() {
        return bizId;
    }

    public BaseMessage setBizId(String bizId) {
        this.bizId = bizId;
        return this;
    }

    public BaseMessage illicitUrl(String illicitUrl) {
        this.illicitUrl = illicitUrl;
        return this;
    }

    public BaseMessage isCreateTips(boolean isCreateTips) {
        this.isCreateTips = isCreateTips;
        return this;
    }

    public BaseMessage picassoInput(PicassoInput picassoInput) {
        this.picassoInput = picassoInput;
        return this;
    }

    public BaseMessage picassoVCInput(PicassoVCInput picassoVCInput) {
        this.picassoVCInput = picassoVCInput;
        return this;
    }

    public BaseMessage jsName(String jsName) {
        this.jsName = jsName;
        return this;
    }

    public BaseMessage picassoVcJsName(String picassoVcJsName) {
        this.picassoVcJsName = picassoVcJsName;
        return this;
    }

    public BaseMessage order(int order) {
        this.order = order;
        return this;
    }


    public static int[] orders = {-2, -1, 1, 2};

    public int getOrder() {
        return order;
    }

    public BaseMessage rangeTime(int time) {
        this.rangeTime = time;
        return this;
    }

    public BaseMessage telNo(String telno) {
        this.telNo = telno;
        return this;
    }

    public BaseMessage jumpUrl(String url) {
        this.jumpUrl = url;
        return this;
    }

    public BaseMessage messageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public BaseMessage selfId(String selfId) {
        this.selfId = selfId;
        return this;
    }

    public BaseMessage selfName(String selfName) {
        this.selfName = selfName;
        return this;
    }

    public BaseMessage selfAvatar(String selfAvatar) {
        this.selfAvatar = selfAvatar;
        return this;
    }

    public BaseMessage peerId(String peerId) {
        this.peerId = peerId;
        return this;
    }

    public BaseMessage peerName(String peerName) {
        this.peerName = peerName;
        return this;
    }

    public BaseMessage peerAvatar(String peerAvatar) {
        this.peerAvatar = peerAvatar;
        return this;
    }

    public BaseMessage dateTime(String dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public BaseMessage messageSummary(String messageSummary) {
        this.messageSummary = messageSummary;
        return this;
    }

    public BaseMessage messageBody(String messageBody) {
        this.messageBody = messageBody;
        return this;
    }

    public BaseMessage sendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
        return this;
    }

    public BaseMessage messageType(IMsgType type) {
        this.messageType = type;
        return this;
    }

    public BaseMessage isSender(boolean isSender) {
        this.isSender = isSender;
        return this;
    }

    public String getIllicitUrl() {
        return illicitUrl;
    }

    public boolean getIsCreateTip() {
        return isCreateTips;
    }

    public PicassoInput getPicassoInput() {
        return picassoInput;
    }

    public String getJsName() {
        return jsName;
    }


    public String getPicassoVcJsName() {
        return picassoVcJsName;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSelfId() {
        return selfId;
    }

    public String getSelfName() {
        return selfName;
    }

    public String getSelfAvatar() {
        return selfAvatar;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public String getPeerAvatar() {
        return peerAvatar;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getMessageSummary() {
        return messageSummary;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public IMsgType getMessageType() {
        return messageType;
    }

    public PicassoVCInput getPicassoVCInput() {
        return picassoVCInput;
    }

    public boolean isSender() {
        return isSender;
    }

    /**
     * Looks up the registered type for messageType in the proxy singleton; the result can be null,
     * which getType handles.
     */
    public IMsgType getRealType() {
        return MessageTypeProxy.getInstence().get(messageType);
    }

    /**
     * Calls getRealType twice and falls back to "0" when no registered type is found.
     */
    public String getType() {
        if (getRealType() != null) {
            return getRealType().getType();
        } else {
            return "0";
        }
    }

    /**
     * Index 0 selects the translator for plain messages; ImageMessage overrides this with index 2.
     */
    @Override
    public MessageTranslator getTranslate() {
        return BellKit.getInstance().getTranslate(0);
    }

    /**
     * Appends with no duplicate check and no ordering; call sortTips afterwards if tips must be in
     * order.
     */
    public BaseMessage addTip(BaseMessage tip) {
        this.tips.add(tip);
        return this;
    }

    public List<BaseMessage> getTips() {
        return this.tips;
    }

    /**
     * Sorts ascending by order. For example, tips with orders 2, -1, 1 end up as -1, 1, 2;
     * Collections.sort is stable, so equal orders keep their insertion order.
     */
    public void sortTips() {
        if (tips == null || tips.isEmpty())
            return;
        Collections.sort(tips, new Comparator<BaseMessage>() {
            @Override
            public int compare(BaseMessage arg0, BaseMessage arg1) {
                return arg0.getOrder() - arg1.getOrder();
            }
        });
    }

    /**
     * Returns a new instance with every field at its default, ready for chained setters.
     */
    public static BaseMessage build() {
        return new BaseMessage();
    }

    /**
     * Only messageId is compared. When both ids are null, the two messages are unequal unless they
     * are the same object, because otherId must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof BaseMessage)) {
            return false;
        }

        String otherId = ((BaseMessage) obj).getMessageId();
        return otherId != null && otherId.equals(messageId);
    }

    /**
     * Kept consistent with equals: a null id hashes to 0, and otherwise the hash is the id
     * string's hash.
     */
    @Override
    public int hashCode() {
        return messageId == null ? 0 : messageId.hashCode();
    }
}
