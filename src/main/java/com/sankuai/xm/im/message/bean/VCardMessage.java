package com.sankuai.xm.im.message.bean;

/**
 * 名片消息
 */
public class VCardMessage extends IMMessage {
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

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof VCardMessage)) {
            return;
        }
        VCardMessage message = (VCardMessage) outputMessage;
        message.cardId = this.cardId;
        message.cardName = this.cardName;
        message.cardType = this.cardType;
    }
}
