/*
 * Turns a publish broadcast that carries JSON into an outgoing chat message. It acts only when the
 * receiving Context is itself an IView, whose presenter sends the message. The "data" extra is
 * parsed, and an action of "Send" continues. If BellKit has no translate registered for the
 * message type, the raw object goes to PicassoMessageSender. Otherwise a SubscriptionMessage is
 * built from the nested picassoData.extraData and sent through the presenter.
 */
package com.dianping.communication.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.communication.plugins.subscription.SubscriptionMessage;
import com.dianping.communication.utils.PicassoMessageSender;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.meituan.android.paladin.PaladinResources;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageReceive extends BroadcastReceiver {

    static {
        PaladinResources.record("ea37f42ed657ea5643efcfb6131e78c3");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("com.dianping.mta.parrot.publish.key")) {
            // Only a Context that is an IView can supply the presenter and view used for sending;
            // any other context drops the broadcast.
            if (context instanceof IView) {
                IChatPresenter presenter = ((IView) context).getPresenter();
                String data = intent.getStringExtra("data");
                // A missing or empty "data" extra means there is nothing to parse, so the
                // broadcast is ignored.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String action = jsonObject.optString("action");
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (action != null && action.equals("Send") && object != null) {
                        // messageType arrives as a string inside the JSON and is parsed to the int
                        // key used for the translate lookup below.
                        int messageType = Integer.parseInt(object.optString("messageType"));
                        // picassoData is itself a JSON string nested inside the object, so it
                        // needs a second parse, and its extraData needs a third.
                        JSONObject transPicassoData = new JSONObject(object.optString("picassoData"));
                        String messageBody = object.optString("messageBody");
                        Object translate = BellKit.getInstance().getTranslate(messageType);
                        // A null translate means BellKit has nothing registered for this type, so
                        // the whole object is handed to PicassoMessageSender with an empty string
                        // argument.
                        if (translate == null) {
                            PicassoMessageSender.sendPicassoMessage(object, (IView) context, "", messageType, context);
                        } else {
                            JSONObject extra = new JSONObject(transPicassoData.optString("extraData"));
                            String redirectUrl = extra.optString("redirectUrl");
                            int status = Integer.parseInt(extra.optString("status"));
                            String messageExtra = object.optString("messageExtra");
                            SubscriptionMessage subscriptionMessage = SubscriptionMessage.build();
                            // Each subscription message gets a fresh random UUID as its id and is
                            // tagged SEND_SUBSCRIPTION, whatever messageType came in; status comes
                            // from extraData as a string parsed to an int.
                            subscriptionMessage.extraData(messageExtra).state(status).jumpUrl(redirectUrl).messageBody(messageBody)
                                    .messageId(UUID.randomUUID().toString()).messageType(MessageTypeGenerate.SEND_SUBSCRIPTION);
                            presenter.sendMessage(subscriptionMessage);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
