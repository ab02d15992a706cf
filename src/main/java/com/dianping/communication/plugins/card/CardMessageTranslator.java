/*
 * Converts between stored card messages and PicassoMessage objects for the chat list. Its single
 * instance is created lazily through the holder class. On receive, setContentToReceive rebuilds
 * the JSON input (extraData plus imBaseInfo), sets a width, and starts an asynchronous load of the
 * view input. It then blocks the calling thread until the load reports back or 4 seconds pass. On
 * send, the message body goes out as a plain text message.
 */
package com.dianping.communication.plugins.card;

import com.dianping.communication.plugins.picasso.PicassoMessage;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.communication.utils.ScreenUtils;
import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CardMessageTranslator extends BaseMessageTranslator<PicassoMessage> {


    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call.
     * The JVM's class initialisation makes that one-time creation thread-safe.
     */
    private static class CardMessageTranslatorHolder {
        private static CardMessageTranslator translate = new CardMessageTranslator();
    }

    public static CardMessageTranslator getInstance() {
        return CardMessageTranslatorHolder.translate;
    }

    @Override
    public PicassoMessage getMessageInstance() {
        return PicassoMessage.build();
    }

    @Override
    public void setContentToReceive(final PicassoMessage picassoMessage, final ImMessageData receive) {

        picassoMessage.jsName(receive.jsName);

        final PicassoVCInput picassoVCInput = new PicassoVCInput();
        // If the stored extraData is not valid JSON, this stays an empty string and the view is
        // loaded with empty data.
        String extraData = "";
        try {
            JSONObject jsonObj = new JSONObject();
            // extraData holds a JSON object as a string, matching what CardFunctionItem
            // serialises, so it is parsed back into an object here.
            jsonObj.put("extraData", new JSONObject(receive.imSendUnit.extraData));

            JSONObject imInfo = new JSONObject();
            imInfo.put("selfId", receive.shopId);
            imInfo.put("peerId", receive.userId);
            jsonObj.put("imBaseInfo", imInfo);
            extraData = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        picassoVCInput.dataJson = extraData;
        String jsContent = PicassoJsHelper.getJsFile(receive.jsVcName);
        picassoVCInput.jsContent = jsContent;
        if (mContext != null && mContext.get() != null) {
            // The width is two thirds of the screen width in pixels, converted to dp. Integer
            // division runs first: 1080 px gives 1080 / 3 * 2 = 720 px before conversion.
            picassoVCInput.width = DimenUtils.pxToDp(mContext.get(), ScreenUtils.getScreenWidth(mContext.get()) / 3 * 2);
        } else {
            // Fallback width used when the context is gone.
            picassoVCInput.width = 250;
        }

        if (mContext != null && mContext.get() != null) {
            // The latch has a count of 1, so whichever of onNext or onError fires first releases
            // the waiting thread.
            final CountDownLatch latch = new CountDownLatch(1);
            picassoVCInput.load(mContext.get()).subscribe(new PicassoSubscriber<PicassoVCInput>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            synchronized (lock) {
                                try {
                                    latch.countDown();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNext(PicassoVCInput vcInput) {
                            synchronized (lock) {
                                // Setting the loaded input and counting down happen under the same
                                // lock, so the input is stored before the waiting thread is
                                // released.
                                picassoMessage.picassoVCInput(vcInput);
                                try {
                                    latch.countDown();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
            );
            // Block until the Picasso input has loaded or the timeout elapses
            try {
                // Returns after the first countDown or after 4000 ms, whichever comes first. On a
                // timeout the message is returned without its loaded input, and a later onNext
                // still sets it. This call must not run on a thread the load itself needs, or it
                // always waits the full timeout.
                latch.await(4000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Declared after the method that uses it, but instance fields are initialised in the
     * constructor, so it exists before any call.
     */
    private final Object lock = new Object();

    static {
        b.a("78e68d0b25db86ac33faed432d65503c");
    }

    private static final String TAG = CardMessageTranslator.class.getSimpleName();

    @Override
    public void setExtraToReceive(PicassoMessage message, ImMessageData receive) {

    }

    @Override
    public void setTypeToReceive(PicassoMessage picassoMessage, ImMessageData receive) {
        // Status 1 is shown as a sent message, and every other status as a received one.
        if (receive.messageStatus == 1) {
            picassoMessage.messageType(MessageTypeGenerate.SEND_PICASSO);
        } else {
            picassoMessage.messageType(MessageTypeGenerate.RECEIVE_PICASSO);
        }

    }

    @Override
    public void setSenderToSend(PicassoMessage picassoMessage, SenderMessage senderMessage) {
        // Card messages go out through the text sender, with the body described below as the
        // message text.
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setContentToSend(PicassoMessage picassoMessage, SenderMessage senderMessage) {
        senderMessage.message(picassoMessage.getMessageBody());
    }

    @Override
    public void setExtraToSend(PicassoMessage picassoMessage, SenderMessage senderMessage) {

    }


}
