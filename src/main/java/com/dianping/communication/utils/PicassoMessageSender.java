/*
 * Builds a PicassoMessage from a JSON description with the keys "jsName", "messageBody" and
 * "picassoData", loads its Picasso view asynchronously, and sends the message through the view's
 * presenter once loading emits a result. Before loading, "picassoData" gets an "imBaseInfo" object
 * with the shop id as selfId and the user id as peerId.
 */
package com.dianping.communication.utils;

import android.content.Context;

import com.dianping.communication.plugins.picasso.PicassoMessage;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.meituan.android.paladin.PaladinResources;

import java.util.UUID;

import org.json.JSONObject;

public class PicassoMessageSender {
    static {
        PaladinResources.record("d7ad96d9cbc25f8c5572db056c0c6275");
    }

    public static void sendPicassoMessage(final JSONObject messagejson, final IView view, final String typeName, final int type, final Context context) {

        final PicassoMessage picassoMessage = PicassoMessage.build();
        picassoMessage.messageId(UUID.randomUUID().toString());
        // The message type is SEND_PICASSO only when the "type" parameter of jsName equals "0",
        // otherwise SEND_PICASSOEMPTY.
        picassoMessage.messageType(PicassoJsHelper.getParameter(messagejson.optString("jsName"), "type").equals("0") ? MessageTypeGenerate.SEND_PICASSO : MessageTypeGenerate.SEND_PICASSOEMPTY);
        picassoMessage.setMultiType(new IMsgType() {
            @Override
            public String getName() {
                return typeName;
            }

            @Override
            public String getType() {
                // The int type is reported as a string, e.g. 3 becomes "3".
                return "" + type;
            }
        });
        picassoMessage.messageBody(messagejson.optString("messageBody"));
        PicassoVCInput input = new PicassoVCInput();
        picassoMessage.picassoVcJsName(messagejson.optString("jsName"));
        String jsName = messagejson.optString("jsName");
        input.jsContent = PicassoJsHelper.getJsFile(jsName);

        String picassoData = messagejson.optString("picassoData");
        try {
            // A missing "picassoData" key yields "", which fails to parse, so the raw string is
            // kept without imBaseInfo.
            JSONObject picassoDataJson = new JSONObject(picassoData);
            JSONObject imBaseInfo = new JSONObject();
            // Without a presenter an empty imBaseInfo object is still added.
            if (view.getPresenter() != null) {
                imBaseInfo.put("selfId", view.getPresenter().getShopId());
                imBaseInfo.put("peerId", view.getPresenter().getUserId());
            }
            picassoDataJson.put("imBaseInfo", imBaseInfo);
            picassoData = picassoDataJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        input.dataJson = picassoData;
        if (context != null) {
            // Width is two thirds of the screen width in pixels, converted to dp; the division
            // comes first, e.g. 1080 / 3 * 2 = 720 px. Without a context a fixed 250 is used.
            input.width = DimenUtils.pxToDp(context, ScreenUtils.getScreenWidth(context) / 3 * 2);
        } else {
            input.width = 250;
        }
        // Errors and completion are ignored, so a failed load sends nothing.
        input.load(context).subscribe(new PicassoSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object picassoVCInput) {
                // Each emitted result is attached to the same message object and sent.
                onPicassoVcReady((PicassoVCInput) picassoVCInput);
            }

            public void onPicassoVcReady(PicassoVCInput que) {
                PicassoMessage picassoMessage1 = picassoMessage;
                picassoMessage1.picassoVCInput(que);
                // Sending needs a non-null view and presenter; otherwise the loaded message is dropped.
                if (view != null && view.getPresenter() != null) {
                    view.getPresenter().sendMessage(picassoMessage1);
                }
            }

        });
    }
}
