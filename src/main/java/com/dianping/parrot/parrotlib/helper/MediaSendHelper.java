/*
 * Uploads a media message's body along with its width and height. On success it swaps the body for
 * the returned URL and resends the same message through the text transmitter, which reports the
 * final outcome.
 */
package com.dianping.parrot.parrotlib.helper;

import android.util.Log;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.callback.UploadCallBack;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.interfaces.MessageDeliverer;
import com.dianping.parrot.parrotlib.interfaces.ParrotMessage;
import com.dianping.parrot.parrotlib.utils.ImageUploader;

public class MediaSendHelper implements MessageDeliverer{
    private static final String tag = MediaSendHelper.class.getSimpleName();

    @Override
    public void deliverMessage(final ParrotMessage message, final SendCallBack callBack){
        Log.e(tag, tag + " Send");
        ImageUploader.uploadImage(message.getMessage(), message.getWidth(), message.getHeight(), new UploadCallBack(){
            @Override
            public void onSuccess(String imgUrl){
                Log.e(tag, imgUrl);
                // The message object is changed in place, so from here on its getMessage() returns
                // the URL rather than the original content.
                Sender.TXT.createSender().transmitMessage(message.updateMessage(imgUrl), callBack);
            }

            @Override
            public void onError(){
                if(callBack != null)
                    callBack.sendError("媒体发送失败");
            }
        });
    }
}
