/*
 * Converts between PhysicianMessage and the IM wire objects. When sending, only the physician id
 * goes out, as text content. When receiving, the card fields and a jump URL are filled from the
 * message's send-unit data, and the message status chooses between the send and receive physician
 * types. The extra hooks are left empty in both directions.
 */
package com.dianping.communication.plugins.physician;

import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.BaseMessageTranslator;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.meituan.android.paladin.PaladinResources;

public class PhysicianMessageTranslator extends BaseMessageTranslator<PhysicianMessage> {
    static {
        PaladinResources.register("907139ddf10971b38ccdd3628d87960c");
    }

    /**
     * Holder idiom: the singleton is created when this nested class is first loaded, which happens
     * on the first getInstance call.
     */
    private static class PhysicianMessageTranslatorHolder{
        public static PhysicianMessageTranslator translate=new PhysicianMessageTranslator();
    }

    public static PhysicianMessageTranslator getInstance(){
        return PhysicianMessageTranslatorHolder.translate;
    }

    @Override
    public PhysicianMessage getMessageInstance() {
        return PhysicianMessage.build();
    }

    @Override
    public void setContentToSend(PhysicianMessage message, SenderMessage senderMessage) {
        // Only the id is sent; on the receiving side, name, description, title and cover are
        // filled again from imSendUnit.
        senderMessage.message(message.getPhysicianID());
    }

    @Override
    public void setExtraToSend(PhysicianMessage message, SenderMessage senderMessage) {

    }

    @Override
    public void setExtraToReceive(PhysicianMessage message, ImMessageData imMessageData) {

    }

    @Override
    public void setSenderToSend(PhysicianMessage message, SenderMessage senderMessage) {
        senderMessage.sender(Sender.TXT);
    }

    @Override
    public void setContentToReceive(PhysicianMessage message, ImMessageData imMessageData) {
        ImSendUnitDo imSendUnitDo=imMessageData.imSendUnit;
        // Without a send unit the message stays empty, with no card fields and no jump URL.
        if(imSendUnitDo != null){

            message.physicianID(imSendUnitDo.bizId).physicianName(imSendUnitDo.title)
                    .physicianDes(imSendUnitDo.desc).physicianTitle(imSendUnitDo.unitName)   //医师简介
                    .coverImgUrl(imSendUnitDo.imageUrl);

             String doctorUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryuniturl.bin?";
             // Example: shopType 10, messageType 7, shopId 123 and bizId 456 give the suffix
             // "&shoptype=10&unittype=7&shopid=123&bizid=456", appended directly after the "?" of
             // the base path.
             String params = "&shoptype="  + imSendUnitDo.shopType + "&unittype="
                      + imMessageData.messageType + "&shopid=" + imMessageData.shopId + "&bizid=" + imSendUnitDo.bizId;

            message.jumpUrl(doctorUrl + params);
        }
    }

    @Override
    public void setTypeToReceive(PhysicianMessage message, ImMessageData imMessageData) {
        // Status 1 marks a message from this side, shown as sent; any other value is treated as
        // received.
        if(imMessageData.messageStatus == 1){
            message.messageType(MessageTypeGenerate.SEND_PHYSICIAN);
        } else {
            message.messageType(MessageTypeGenerate.RECEIVE_PHYSICIAN);
        }
    }
}
