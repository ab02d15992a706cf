/*
 * Translates IM data into PicassoMessage objects and back. On receive, it adds an imBaseInfo block
 * to the Picasso data JSON and builds a PicassoVCInput with the JS file and a width. It then loads
 * the input and blocks the calling thread for up to 4 seconds until the load delivers a result or
 * fails, and stores a loaded input on the message for the view holders to paint. setTypeToReceive
 * picks one of three layouts per direction from the VC name's "type" parameter, while sending
 * passes the message body as text.
 */
package com.dianping.communication.plugins.picasso;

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
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class PicassoMessageTranslator extends BaseMessageTranslator<PicassoMessage> {

    static {
        PaladinResources.register("003bd204cfaaa69f33efedf5e84d267f");
    }

    private static final String TAG = PicassoMessageTranslator.class.getSimpleName();
    private static class PicassoMessageTranslatorHolder {
        static PicassoMessageTranslator translate = new PicassoMessageTranslator();
    }

    public static PicassoMessageTranslator getInstance() {
        return PicassoMessageTranslatorHolder.translate;
    }

    @Override
    public PicassoMessage getMessageInstance() {
        return PicassoMessage.build();
    }

    @Override
    public void setContentToSend(PicassoMessage message, SenderMessage senderMessage) {
        senderMessage.message(message.getMessageBody());
    }

    @Override
    public void setExtraToSend(PicassoMessage message, SenderMessage senderMessage) {

    }

    @Override
    public void setExtraToReceive(PicassoMessage message, ImMessageData imMessageData) {

    }

    @Override
    public void setSenderToSend(PicassoMessage message, SenderMessage senderMessage) {
        senderMessage.sender(Sender.TXT);
    }

    /**
     * Monitor shared by the waiting thread and the load callbacks; it guards the done flag and the
     * picassoVCInput assignment.
     */
    private final Object lock = new Object();

    @Override
    public void setContentToReceive(final PicassoMessage message, ImMessageData imMessageData) {
        message.jsName(imMessageData.jsName);
        message.picassoVcJsName(imMessageData.jsVcName);
        PicassoVCInput vcInput = new PicassoVCInput();
        //获取传下来的数据
        String data = imMessageData.picassoData;
        //为vc的jsdata添加baseinfo
        try {
            // If parsing fails, the exception is printed and the original string is used without
            // imBaseInfo.
            JSONObject json = new JSONObject(data);
            JSONObject baseData = new JSONObject();
            baseData.put("selfId", imMessageData.shopId);
            baseData.put("peerId", imMessageData.userId);
            // Same rule as setTypeToReceive: status 1 means the message was sent by this side.
            baseData.put("isSend", imMessageData.messageStatus == 1);
            json.put("imBaseInfo", baseData);
            data = json.toString();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        //将在vc中需要的数据赋值
        vcInput.dataJson = data;
        //设置vc的名字
        vcInput.pageUrl = imMessageData.jsVcName;

        vcInput.jsContent = PicassoJsHelper.getJsFile(imMessageData.jsVcName);
        if (mContext != null && mContext.get() != null) {
            // Two thirds of the screen width, converted to dp; with integer pixels, 1080 gives
            // 1080 / 3 = 360, times 2 = 720 px before conversion.
            vcInput.width = DimenUtils.pxToDp(mContext.get(), ScreenUtils.getScreenWidth(mContext.get()) / 3 * 2);
        } else {
            // Fixed fallback width for when no live context is available.
            vcInput.width = 250;
        }

        // Without a context no load happens, so the message gets no picassoVCInput from this call.
        if (mContext != null &&  mContext.get() != null) {
            // One-element array so the anonymous callbacks can set a flag the enclosing method
            // reads; both the writes and the reads happen under lock.
            final boolean[] done = new boolean[1];
            vcInput.load(mContext.get())
                    //将数据填充封装message中
                    .subscribe(new PicassoSubscriber<PicassoVCInput>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error also ends the wait and leaves picassoVCInput unset.
                            synchronized (lock) {
                                done[0] = true;
                                try {
                                    lock.notifyAll();
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNext(PicassoVCInput bean) {
                            synchronized (lock) {
                                // Stored under the lock, so the waiting thread sees the input once
                                // it observes done as true.
                                message.picassoVCInput(bean);
                                done[0] = true;
                                try {
                                    lock.notifyAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            synchronized (lock) {
                try {
                    // Waits until done is set or 4000 ms have passed in total; remaining is
                    // recomputed after each wakeup, so a wakeup at 1500 ms leaves 2500 ms rather
                    // than restarting the full wait. If a callback has already fired, the loop
                    // does not wait at all.
                    long deadline = System.currentTimeMillis() + 4000;
                    long remaining = 4000;
                    while (!done[0] && remaining > 0) {
                        lock.wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setTypeToReceive(PicassoMessage message, ImMessageData imMessageData) {
        String type = PicassoJsHelper.getParameter(imMessageData.jsVcName,"type");      //"type" 代表给定的Picasso消息的显示样式参数
        //Picasso消息进行分类处理
        if (imMessageData.messageStatus == 1) {
            // type "0" maps to SEND_PICASSO (bubble), "1" to SEND_PICASSOEMPTY, and any other
            // value to SEND_PICASSOEMPTYAVATAR; the receive branch below follows the same mapping.
            message.messageType(type.equals("0") ? MessageTypeGenerate.SEND_PICASSO : type.equals("1") ? MessageTypeGenerate.SEND_PICASSOEMPTY : MessageTypeGenerate.SEND_PICASSOEMPTYAVATAR);
        } else {
            message.messageType(type.equals("0") ? MessageTypeGenerate.RECEIVE_PICASSO : type.equals("1") ? MessageTypeGenerate.RECEIVE_PICASSOEMPTY : MessageTypeGenerate.RECEIVE_PICASSOEMPTYAVATAR);
        }
    }
}
