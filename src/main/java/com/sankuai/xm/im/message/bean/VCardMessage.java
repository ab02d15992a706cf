/*
 * Card message naming an account, a sub type, and a card id, name and type. The constructor sets
 * message type 10, and copyTo passes all five fields to another VCardMessage after the base
 * fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 名片消息
 */
public class VCardMessage extends IMMessage {
    private String account = "";
    /**
     * subType and cardType are shorts kept and copied as given, with no meaning given to their
     * values here.
     */
    private short subType;
    /**
     * 0 until set.
     */
    private long cardId;
    private String cardName = "";
    private short cardType;

    public VCardMessage() {
        setMsgType(10);
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public short getCardType() {
        return cardType;
    }

    public void setCardType(short cardType) {
        this.cardType = cardType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public short getSubType() {
        return subType;
    }

    public void setSubType(short subType) {
        this.subType = subType;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        // Other targets end up with only the base fields.
        if (!(outputMessage instanceof VCardMessage)) {
            return;
        }
        VCardMessage message = (VCardMessage) outputMessage;
        message.cardId = this.cardId;
        message.cardName = this.cardName;
        message.cardType = this.cardType;
        message.account = this.account;
        message.subType = this.subType;
    }
}
