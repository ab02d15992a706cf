/*
 * Declares an adapter for business card messages that supplies the pixel corner radius used for
 * the card's avatar.
 */
package com.sankuai.xm.imui.session.view.adapter;

import android.support.annotation.Px;

import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.imui.session.entity.MessageItem;

public interface IVCardMsgAdapter extends IExtraAdapter<VCardMessage>{

    /**
     * 名片消息区域头像圆角大小
     */
    @Px
    int getVCardAvatarCornerRadius(MessageItem<VCardMessage> item);
}
