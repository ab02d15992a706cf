/*
 * Maps each message kind to its transmitter. TXT (code 1) yields the TextSender singleton and
 * MEDIA (code 2) the MediaSender singleton, so repeated createSender calls return the same object.
 */
package com.dianping.parrot.parrotlib.common;

import com.dianping.parrot.parrotlib.interfaces.MessageTransmitter;

public enum Sender{
    //消息发送器
    TXT(1){
        @Override
        public MessageTransmitter createSender(){
            return TextSender.getInstance();
        }
    },
    MEDIA(2){
        @Override
        public MessageTransmitter createSender(){
            return MediaSender.getInstance();
        }
    };

    public int type;

    public abstract MessageTransmitter createSender();

    Sender(int type){
        this.type = type;
    }
}
