/*
 * Converts between server chat data and TuanIMMessage, as a lazily created singleton. On receive
 * it sets the message type from the status flag and copies the send unit's fields, building a jump
 * URL from the shop and deal IDs. On send it marks the message as text and carries only the deal
 * ID.
 */
package com.dianping.communication.plugins.tuan;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.PaladinResources;

public class TuanMessageTranslator extends BaseMessageTranslator<TuanIMMessage> {

    static {
        PaladinResources.track("541d7ef23231963d26c7e889c09ce739");
    }

    public static TuanMessageTranslator getInstance() {
        return TuanMessageTranslatorHolder.translate;
    }

    /**
     * Holder-class idiom: the instance is created when getInstance first touches this class, and
     * class initialisation makes that happen once.
     */
    private static class TuanMessageTranslatorHolder {
        public static TuanMessageTranslator translate = new TuanMessageTranslator();
    }

    @Override
    public void setTypeToReceive(TuanIMMessage tuanIMMessage, ImMessageData imMessageData) {
        // Only status 1 yields SEND_TUAN; every other value, including 0, is treated as received.
        if (imMessageData.messageStatus == 1) {
            tuanIMMessage.messageType(MessageTypeGenerate.SEND_TUAN);
        } else {
            tuanIMMessage.messageType(MessageTypeGenerate.RECEIVE_TUAN);
        }
    }

    @Override
    public void setExtraToReceive(TuanIMMessage dpim, ImMessageData im) {
    }

    @Override
    public void setContentToReceive(TuanIMMessage message, ImMessageData im) {

        ImSendUnitDo sendUnit = im.imSendUnit;
        // With no send unit the message keeps null text fields, zero prices and no jump URL.
        if (sendUnit != null) {
            message.dealID(sendUnit.bizId);
            message.tuanName(sendUnit.title);
            message.coverImageUrl(sendUnit.imageUrl);
            // salePrice goes to maketPrice and marketPrice to originPrice, which the view holder
            // shows plain and struck through respectively.
            message.maketPrice(sendUnit.salePrice);
            message.oringinPrice(sendUnit.marketPrice);
            message.tuanTitle(sendUnit.unitName);
            String tuanUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin?";
            // These parameters are appended after the trailing "?", so the query starts with "?&".
            // For shopType 1, messageType 6, shopId 100 and bizId "abc" this gives
            // ...shop_queryuniturl.bin?&shoptype=1&unittype=6&shopid=100&bizid=abc, with each
            // value concatenated as-is without encoding.
            tuanUrl += "&shoptype=" + sendUnit.shopType + "&unittype=" + im.messageType + "&shopid=" + im.shopId + "&bizid=" + sendUnit.bizId;
            message.jumpUrl(tuanUrl);
        }
    }

    @Override
    public void setSenderToSend(TuanIMMessage tuanIMMessage, SenderMessage imMessage) {
        imMessage.sender(Sender.TXT);
    }

    @Override
    public void setContentToSend(TuanIMMessage tuanIMMessage, SenderMessage imMessage) {
        String DealId = tuanIMMessage.getDealID();
        // Only the deal ID goes out; the name, image and prices are not sent.
        imMessage.message(DealId);
    }

    @Override
    public void setExtraToSend(TuanIMMessage tuanIMMessage, SenderMessage imMessage) {

    }

    @Override
    public TuanIMMessage getMessageInstance() {
        return TuanIMMessage.build();
    }
}
