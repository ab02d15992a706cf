/*
 * Singleton transmitter for media messages. It tells the callback that sending has begun, then
 * hands the message to a MediaSendHelper, which uploads the content and resends it as text. The
 * helper is created on the first transmit and reused by every later call on the shared instance.
 */
package com.dianping.parrot.parrotlib.common;

import android.util.Log;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.helper.MediaSendHelper;
import com.dianping.parrot.parrotlib.interfaces.MessageDeliverer;
import com.dianping.parrot.parrotlib.interfaces.MessageTransmitter;
import com.dianping.parrot.parrotlib.interfaces.ParrotMessage;

public class MediaSender implements MessageTransmitter{
    private static MediaSender instance;
    MessageDeliverer helper;

    private MediaSender(){
    }

    public static MediaSender getInstance(){
        if(instance == null){
            synchronized(MediaSender.class){
                if(instance == null)
                    instance = new MediaSender();
            }
        }
        return instance;
    }

    private final String tag = MediaSender.class.getSimpleName();

    @Override
    public void transmitMessage(ParrotMessage message, SendCallBack callBack){
        Log.e(tag, tag + "Send");
        if(callBack != null)
            callBack.sending();
        // Built once on first use; a null callback is tolerated both here and in the helper.
        if(helper == null){
            helper = new MediaSendHelper();
        }
        helper.deliverMessage(message, callBack);
    }
}
