/*
 * Converts case messages between the server's ImMessageData and CaseIMMessage through one shared
 * instance created by a holder class. On receive, setTypeToReceive picks the send or receive case
 * type from messageStatus, and setContentToReceive copies the send unit's fields and builds a jump
 * URL. On send, the message goes out through the text sender carrying only the case id. The extra
 * hooks in both directions are empty.
 */
package com.dianping.communication.plugins.cases;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.PaladinResources;

public class CaseMessageTranslator extends BaseMessageTranslator<CaseIMMessage> {
    static {
        PaladinResources.register("4cf273f1deee26916f82e11ccddf578b");
    }

    /**
     * The holder class loads only on the first call, so the instance is created lazily, and JVM
     * class initialization makes that creation happen once.
     */
    public static CaseMessageTranslator getInstance() {
        return CaseMessageTranslatorHolder.translate;
    }

    @Override
    public void setContentToReceive(CaseIMMessage message, ImMessageData data) {
        ImSendUnitDo uniData = data.imSendUnit;
        // Without a send unit the message keeps every case field null and gets no jump URL.
        if (uniData == null) {
            return;
        }
        // Mind the mapping: the send unit's unitName becomes the case title, while its title
        // becomes the case name.
        message.caseID(uniData.bizId);
        message.caseTitle(uniData.unitName);
        message.caseName(uniData.title);
        //封面图
        message.coverImageUrl(uniData.imageUrl);
        //案例描述
        message.caseDes(uniData.desc);
        //设置Url
        String url = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin?" + "&shoptype=" + uniData.shopType + "&unittype=" + data.messageType + "&shopid=" + data.shopId + "&bizid=" + uniData.bizId;
        // The URL joins the base URL, the query path and the parameters shoptype, unittype (taken
        // from the message's messageType), shopid and bizid; e.g. shopType 1, messageType 4,
        // shopId 9 and bizId 77 give
        // "...shop_queryuniturl.bin?&shoptype=1&unittype=4&shopid=9&bizid=77".
        message.jumpUrl(url);
    }

    @Override
    public void setExtraToReceive(CaseIMMessage message, ImMessageData data) {

    }

    @Override
    public void setSenderToSend(CaseIMMessage message, SenderMessage senderMessage) {
        // Case messages go out through the plain text sender.
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setContentToSend(CaseIMMessage message, SenderMessage senderMessage) {
        // Only the case id is sent as the message text; on receive, the title, name, description
        // and cover are set from the send unit instead.
        senderMessage.message(message.getCaseID());
    }

    @Override
    public void setExtraToSend(CaseIMMessage message, SenderMessage senderMessage) {

    }


    @Override
    public void setTypeToReceive(CaseIMMessage message, ImMessageData data) {

        // messageStatus 1 selects SEND_CASE; every other value, including 0, selects RECEIVE_CASE.
        if (data.messageStatus == 1) {
            message.messageType(MessageTypeGenerate.SEND_CASE);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_CASE);
        }
    }

    @Override
    public CaseIMMessage getMessageInstance() {
        // Returns a new empty message on every call.
        return CaseIMMessage.build();
    }

    private static class CaseMessageTranslatorHolder {
        public static CaseMessageTranslator translate = new CaseMessageTranslator();
    }
}
