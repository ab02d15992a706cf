/*
 * Builds and sends a Picasso chat message from a JSON request holding jsName, messageBody and
 * picassoData. It fills a PicassoMessage with a fresh UUID, a type taken from the script name, and
 * the given title and type. It then lays out the script asynchronously through
 * PicassoVCInput.compute, and sends the message only when a computed result arrives.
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
import com.meituan.android.paladin.b;

import java.util.UUID;

import org.json.JSONObject;

public class SendPicassoHelper {

    static {
        b.a("d7ad96d9cbc25f8c5572db056c0c6275");
    }

    /**
     * piccsso消息发送统一入口
     */
    public static void doSendMessage(JSONObject jsonObject, IView view, final String title, final int type, Context context) {
        final PicassoMessage picassoMessage = PicassoMessage.build();
        picassoMessage.messageId(UUID.randomUUID().toString());
        // The "type" parameter of the jsName value picks the message type: exactly "0" gives
        // SEND_PICASSO, and any other string gives SEND_PICASSOEMPTY.
        picassoMessage.messageType(PicassoJsHelper.getParameter(jsonObject.optString("jsName"), "type").equals("0") ? MessageTypeGenerate.SEND_PICASSO : MessageTypeGenerate.SEND_PICASSOEMPTY);
        picassoMessage.setMultiType(new IMsgType() {
            @Override
            public String getName() {
                return title;
            }

            @Override
            public String getType() {
                return type + "";
            }
        });
        picassoMessage.messageBody(jsonObject.optString("messageBody"));

        PicassoVCInput picassoVCInput = new PicassoVCInput();
        picassoMessage.picassoVcJsName(jsonObject.optString("jsName"));
        picassoVCInput.layoutString = PicassoJsHelper.getJsFile(jsonObject.optString("jsName"));
        String picassoData = jsonObject.optString("picassoData");
        // Adds the self and peer ids to picassoData under imBaseInfo. If picassoData is not valid
        // JSON, the original string passes through unchanged, and with no presenter imBaseInfo
        // stays an empty object.
        try {
            JSONObject picassoJson = new JSONObject(picassoData);
            JSONObject imBaseInfo = new JSONObject();
            if (view.getPresenter() != null) {
                imBaseInfo.put("selfId", view.getPresenter().getShopId());
                imBaseInfo.put("peerId", view.getPresenter().getUserId());
            }
            picassoJson.put("imBaseInfo", imBaseInfo);
            picassoData = picassoJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        picassoVCInput.jsonData = picassoData;
        if (context != null) {
            // Width is two thirds of the screen, converted with px2dip; for example, 1080 px gives
            // 1080 / 3 * 2 = 720 px before conversion. With no context, a fixed 250 is used.
            picassoVCInput.width = ParrotPXUtils.px2dip(context, ParrotScreenUtils.getScreenWidthPixels(context) / 3 * 2);
        } else {
            picassoVCInput.width = 250;

        }
        picassoVCInput.compute(context).subscribe(new PicassoSubscriber<PicassoVCInput>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(PicassoVCInput picassoVCInput) {
                picassoMessage.picassoVCInput(picassoVCInput);
                if (view != null && view.getPresenter() != null) {
                    view.getPresenter().sendMessage(picassoMessage);
                }
            }
        });

    }
}
