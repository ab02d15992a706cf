/*
 * Voice message adding a short codec to the media fields, with type 2 set by the constructor;
 * copyTo moves the codec after MediaMessage's copy, only to another VoiceMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 语音消息
 */
public class VoiceMessage extends MediaMessage {
    private short codec;

    public VoiceMessage() {
        setMsgType(2);
    }

    public short getCodec() {
        return codec;
    }

    public void setCodec(short codec) {
        this.codec = codec;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof VoiceMessage)) {
            return;
        }
        VoiceMessage message = (VoiceMessage) outputMessage;
        message.codec = this.codec;
    }
}
