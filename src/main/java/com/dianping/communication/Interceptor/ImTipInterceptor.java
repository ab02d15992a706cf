/*
 * Turns fields of an incoming ImMessageData into tip messages attached to a BaseMessage.
 * interceptorTranslator decides which tips apply, and addTextTip or addSendUnitTip builds each
 * with an order and an id made of the parent id, an underscore and that order. Each call adds at
 * most one tip per slot: -2 prefix text, -1 card, 1 post text, 2 status title. One field-free
 * instance is shared through getInstance.
 */
package com.dianping.communication.Interceptor;

import android.text.TextUtils;

import com.dianping.communication.plugins.cases.CaseIMMessage;
import com.dianping.communication.plugins.taocan.TaoCanIMMessage;
import com.dianping.communication.plugins.tuan.TuanIMMessage;
import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.commons.interfaces.IInterceptor;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.meituan.android.paladin.b;

public class ImTipInterceptor implements IInterceptor<BaseMessage, ImMessageData> {
    static {
        b.a("");
    }

    /**
     * Always returns false; the three first-message tips need both userFirst and getIsCreateTip(),
     * while the status tip is checked on its own.
     */
    @Override
    public boolean interceptorTranslator(BaseMessage baseMessage, ImMessageData imMessageData) {
        if (imMessageData.userFirst && baseMessage.getIsCreateTip()) {
            // Null or empty text adds no tip.
            if (!TextUtils.isEmpty(imMessageData.prefixText)) {
                addTextTip(baseMessage, imMessageData.prefixText, -2);
            }
            if (imMessageData.preSendUnit != null) {
                addSendUnitTip(baseMessage, imMessageData);
            }
            if (!TextUtils.isEmpty(imMessageData.postText)) {
                addTextTip(baseMessage, imMessageData.postText, 1);
            }
        }
        // tipTitle is only null-checked, so an empty title still yields a tip; tipStatus 0
        // suppresses it.
        if (imMessageData.imMessageTip != null && imMessageData.imMessageTip.tipTitle != null && imMessageData.imMessageTip.tipStatus != 0) {
            addTextTip(baseMessage, imMessageData.imMessageTip.tipTitle, 2);
        }
        return false;
    }

    /**
     * Only send unit types 3, 4 and 6 produce a card; any other type leaves tipMessage null and
     * nothing is added. Type 4 sets no price fields.
     */
    private void addSendUnitTip(BaseMessage baseMessage, ImMessageData imMessageData) {
        BaseMessage tipMessage = null;
        ImSendUnitDo sendUnitDo = imMessageData.preSendUnit;
        switch (sendUnitDo.imSendUnitType) {
            // Every card uses order -1, so parent id m1 gives card id m1_-1.
            case 3:
                tipMessage = TaoCanIMMessage.build().taocanID(sendUnitDo.bizId).taocanName(sendUnitDo.title)
                        .coverImageUrl(sendUnitDo.imageUrl).maketPrice(sendUnitDo.salePrice)
                        .oringinPrice(sendUnitDo.marketPrice).messageId(baseMessage.getMessageId() + "_" + -1)
                        .messageType(MessageTypeGenerate.RECEIVE_TIPTAOCAN).order(-1);
                break;
            case 4:
                tipMessage = CaseIMMessage.build().caseID(sendUnitDo.bizId).caseName(sendUnitDo.title)
                        .coverImageUrl(sendUnitDo.imageUrl)
                        .messageId(baseMessage.getMessageId() + "_" + -1)
                        .messageType(MessageTypeGenerate.RECEIVE_TIPCASE).order(-1);
                break;
            case 6:
                tipMessage = TuanIMMessage.build().dealID(sendUnitDo.bizId).tuanName(sendUnitDo.title)
                        .coverImageUrl(sendUnitDo.imageUrl).maketPrice(sendUnitDo.salePrice)
                        .oringinPrice(sendUnitDo.marketPrice).messageId(baseMessage.getMessageId() + "_" + -1)
                        .messageType(MessageTypeGenerate.RECEIVE_TIPTUAN).order(-1);
                break;
        }
        if (tipMessage != null) {
            baseMessage.addTip(tipMessage);
        }
    }

    /**
     * Created when getInstance first reads this holder.
     */
    private static class SingletonHolder {
        public static ImTipInterceptor instance = new ImTipInterceptor();
    }

    public static IInterceptor getInstance() {
        return SingletonHolder.instance;
    }

    private void addTextTip(BaseMessage baseMessage, String text, int order) {
        BaseMessage message = BaseMessage.build();
        // For parent id m1 and order -2 the id is m1_-2, the same scheme the card tips use.
        message.messageId(baseMessage.getMessageId() + "_" + order).messageType(MessageTypeGenerate.RECEIVE_TEXTTIP).messageBody(text).order(order);
        baseMessage.addTip(message);
    }
}
