/*
 * Converts between TaoCan messages and the IM models. On receive, setTypeToReceive picks the send
 * or receive type from messageStatus, and setContentToReceive copies the send unit's fields and
 * builds a jump URL. On send, only the TaoCan ID goes out as the message body, marked as
 * Sender.TXT. One shared instance is created lazily through a holder class.
 */
package com.dianping.communication.plugins.taocan;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.b;

public class TaoCanMessageTranslator extends BaseMessageTranslator<TaoCanIMMessage> {
    static {
        b.a("209dcdefe6d947e9b0ca03a3d9f67fab");
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created once, lazily, without explicit locking.
     */
    private static class TaoCanMessageTranslatorHolder {
        public static TaoCanMessageTranslator translate = new TaoCanMessageTranslator();
    }

    public static TaoCanMessageTranslator getInstance() {
        return TaoCanMessageTranslatorHolder.translate;
    }

    @Override
    public void setContentToReceive(TaoCanIMMessage message, ImMessageData data) {
        ImSendUnitDo unitDo = data.imSendUnit;
        // Without a send unit the message keeps its empty fields and gets no jump URL.
        if (unitDo == null) {
            return;
        }
        message.taocanID(unitDo.bizId);
        message.taocanName(unitDo.title);
        message.coverImageUrl(unitDo.imageUrl);
        // The mapping crosses names: the message's maketPrice takes the unit's salePrice, and its
        // originPrice takes the unit's marketPrice, which the view holders show struck through.
        message.maketPrice(unitDo.salePrice);
        message.oringinPrice(unitDo.marketPrice);
        message.taocanDes(unitDo.desc);
        message.taocanTitle(unitDo.unitName);
        // The URL is the ParrotManager base URL plus a fixed query path, followed by shoptype,
        // unittype (the data's messageType), shopid and bizid.
        String url = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin?";
        url += "&shoptype=" + unitDo.shopType + "&unittype=" + data.messageType + "&shopid=" + data.shopId + "&bizid=" + unitDo.bizId;

        message.jumpUrl(url);

    }

    @Override
    public void setContentToSend(TaoCanIMMessage message, SenderMessage senderMessage) {
        // Only the ID travels; the name, prices and image are not put on the outgoing message.
        senderMessage.message(message.getTaocanID());
    }

    @Override
    public void setTypeToReceive(TaoCanIMMessage message, ImMessageData data) {
        // Status 1 maps to SEND_TAOCAN; every other value, including 0, maps to RECEIVE_TAOCAN.
        if (data.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_TAOCAN);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_TAOCAN);
        }
    }

    @Override
    public TaoCanIMMessage getMessageInstance() {
        return TaoCanIMMessage.build();
    }

    @Override
    public void setSenderToSend(TaoCanIMMessage message, SenderMessage senderMessage) {
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setExtraToReceive(TaoCanIMMessage message, ImMessageData data) {
    }

    @Override
    public void setExtraToSend(TaoCanIMMessage message, SenderMessage senderMessage) {

    }
}
