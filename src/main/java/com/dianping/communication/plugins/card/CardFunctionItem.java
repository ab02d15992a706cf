/*
 * Adds a chat function entry, type 1 under link name "Card", that sends the shop's business card
 * as a rendered card message. On selection it asks the chat presenter for the card asynchronously.
 * When the card arrives it builds a JSON payload naming the card's JS bundle and carrying
 * imBaseInfo (shop as selfId, user as peerId) plus the card data under extraData. It then hands
 * the payload to PicassoMessageSender. CardMessageTranslator later reads the same
 * imBaseInfo/extraData shape back on the receiving side.
 */
package com.dianping.communication.plugins.card;

import android.app.Activity;

import com.dianping.communication.utils.PicassoMessageSender;
import com.dianping.dppos.R;
import com.dianping.models.BusinessCardDO;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@ExtraFunctionItem(linkName = "Card")
public class CardFunctionItem extends AFunction {

    static {
        b.a("d384b0606e2955b723a0b845a65ad91c");
    }

    public CardFunctionItem() {
        super("名片");
    }

    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction function, WeakReference<Activity> activity) {
            if (activity != null && activity.get() != null) {
                Activity act = activity.get();
                // Needs a host activity that implements IView with a non-null presenter. Otherwise
                // the selection is silently dropped.
                if (act instanceof IView) {
                    final IChatPresenter presenter = ((IView) act).getPresenter();
                    if (presenter != null) {
                        presenter.getBusinessCard(new BusinessCardCallback<BusinessCardDO>() {
                            @Override
                            public void onReceive(BusinessCardDO bcdo) {
                                // A null card sends nothing, and the error callback below ignores
                                // failures, so the user gets no feedback in either case.
                                if (bcdo != null) {
                                    JSONObject postObj = new JSONObject();
                                    try {
                                        postObj.put("jsName",
                                                "MTAParrotPicassoJS/src/message/BusinessCardItem-bundle.js");

                                        // messageBody carries the shop id, and this is the body
                                        // CardMessageTranslator.setContentToSend passes on as the
                                        // text message.
                                        postObj.put("messageBody", presenter.getShopId());
                                        JSONObject paMessage = new JSONObject();
                                        JSONObject imBase = new JSONObject();
                                        imBase.put("selfId", presenter.getShopId());
                                        imBase.put("peerId", presenter.getUserId());
                                        paMessage.put("imBaseInfo", imBase);
                                        // Round-trips the card through its own JSON string so it
                                        // nests as an object rather than as an escaped string.
                                        paMessage.put("extraData", new JSONObject(bcdo.toJson()));
                                        // picassoData is stored as a string, not as a nested
                                        // object, so the receiver must parse it again.
                                        postObj.put("picassoData", paMessage.toString());
                                        PicassoMessageSender.sendPicassoMessage(postObj, (IView) act, CardFunctionItem.this.getName(),
                                                CardFunctionItem.this.getType(), act);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onReceiveError(String message) {

                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    public void setListener(IFunctionSelectedListener listener) {

    }

    @Override
    public int getDefIconId() {
        return b.a(R.drawable.chatplug_button_card);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    @Override
    public int getType() {
        // Type 1 matches the viewType "1" that CardViewHolder registers under the same "Card" link
        // name.
        return 1;
    }
}
