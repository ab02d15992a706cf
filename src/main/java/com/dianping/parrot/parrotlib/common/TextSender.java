/*
 * Singleton transmitter for text messages. It tells the callback that sending has begun, then
 * hands the message to a lazily created TextSendHelper that posts it to the server. Media sends
 * also end here after their upload, so for them sending() fires twice: once in MediaSender and
 * once here.
 */
package com.dianping.parrot.parrotlib.common;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.helper.TextSendHelper;
import com.dianping.parrot.parrotlib.interfaces.MessageDeliverer;
import com.dianping.parrot.parrotlib.interfaces.MessageTransmitter;
import com.dianping.parrot.parrotlib.interfaces.ParrotMessage;

public class TextSender implements MessageTransmitter{
    private static TextSender instance;
    MessageDeliverer helper;

    private TextSender(){

    }

    public static TextSender getInstance(){
        if(instance == null){
            synchronized(TextSender.class){
                if(instance == null)
                    instance = new TextSender();
            }
        }
        return instance;
    }

    @Override
    public void transmitMessage(ParrotMessage message, SendCallBack callBack){
        if(callBack != null)
            callBack.sending();
        if(helper == null){
            helper = new TextSendHelper();
        }
        helper.deliverMessage(message, callBack);
    }
}
