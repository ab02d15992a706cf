/*
 * Adds tip messages to an incoming chat message from its ImMessageData, through one shared
 * instance. When the data marks the user as first and the message allows tips, it adds a prefix
 * text tip, then a product card tip, then a trailing text tip. A status text tip is added under
 * its own condition. Each tip's id is the parent id plus "_" and its order, so tips keep a fixed
 * place around the message.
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

public class BaseInterceptor implements IInterceptor<BaseMessage, ImMessageData> {

    static {
        b.a("68f0c73882edde54988ddbd14381550d");
    }

    /**
     * Returns the one instance held by BaseInterceptorHolder, created when the holder class is
     * first loaded.
     */
    public static IInterceptor getInstance() {
        return BaseInterceptorHolder.interceptor;
    }

    @Override
    public boolean interceptorTranslator(BaseMessage message, ImMessageData data) {
        if (data.userFirst && message.getIsCreateTip()) {
            if (!TextUtils.isEmpty(data.prefixText)) {
                createTextTip(message, data.prefixText, -2);
            }
            if (data.preSendUnit != null) {
                createUnitTip(message, data);
            }
            if (!TextUtils.isEmpty(data.postText)) {
                createTextTip(message, data.postText, 1);
            }
        }
        // The status tip needs a non-null title and a non-zero tipStatus, and is added whether or
        // not the first-user condition held.
        if (data.imMessageTip != null && data.imMessageTip.tipTitle != null && data.imMessageTip.tipStatus != 0) {
            createTextTip(message, data.imMessageTip.tipTitle, 2);
        }
        return false;
    }

    private void createUnitTip(BaseMessage message, ImMessageData data) {
        BaseMessage tipMessage = null;
        ImSendUnitDo preSendUnit = data.preSendUnit;
        // Unit types 3, 4 and 6 build package, case and deal cards; any other type leaves
        // tipMessage null, so nothing is added.
        switch (preSendUnit.imSendUnitType) {
            case 3:
                // The sale price goes into maketPrice and the market price into oringinPrice, the
                // same as in the deal branch below.
                tipMessage = TaoCanIMMessage.build()
                        .taocanID(preSendUnit.bizId)
                        .taocanName(preSendUnit.title)
                        .coverImageUrl(preSendUnit.imageUrl)
                        .maketPrice(preSendUnit.salePrice)
                        .oringinPrice(preSendUnit.marketPrice)
                        .messageId(message.getMessageId() + "_-1")
                        .messageType(MessageTypeGenerate.RECEIVE_TIPTAOCAN)
                        .order(-1);
                break;
            case 4:
                tipMessage = CaseIMMessage.build()
                        .caseID(preSendUnit.bizId)
                        .caseName(preSendUnit.title)
                        .coverImageUrl(preSendUnit.imageUrl)
                        .messageId(message.getMessageId() + "_-1")
                        .messageType(MessageTypeGenerate.RECEIVE_TIPCASE)
                        .order(-1);
                break;
            case 6:
                tipMessage = TuanIMMessage.build()
                        .dealID(preSendUnit.bizId)
                        .tuanName(preSendUnit.title)
                        .coverImageUrl(preSendUnit.imageUrl)
                        .maketPrice(preSendUnit.salePrice)
                        .oringinPrice(preSendUnit.marketPrice)
                        .messageId(message.getMessageId() + "_-1")
                        .messageType(MessageTypeGenerate.RECEIVE_TIPTUAN)
                        .order(-1);
                break;

        }

        if (tipMessage != null) {
            message.addTip(tipMessage);
        }
    }

    /**
     * The index serves as both the id suffix and the display order.
     */
    private void createTextTip(BaseMessage message, String text, int index) {
        BaseMessage tipMessage = BaseMessage.build();
        tipMessage.messageId(message.getMessageId()+"_"+index)
                .messageType(MessageTypeGenerate.RECEIVE_TEXTTIP)
                .messageBody(text)
                .order(index);
        message.addTip(tipMessage);
    }

    private static class BaseInterceptorHolder {
        public static BaseInterceptor interceptor = new BaseInterceptor();
    }

}
