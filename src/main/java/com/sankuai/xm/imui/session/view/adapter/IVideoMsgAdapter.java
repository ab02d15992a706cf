/*
 * Declares an adapter for video messages that supplies, for each message item, the pixel corner
 * radius of the shape and its border color as a packed color int.
 */
package com.sankuai.xm.imui.session.view.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.Px;

import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.imui.session.entity.MessageItem;

public interface IVideoMsgAdapter extends IExtraAdapter<VideoMessage>{

    /**
     * Video消息中Shape的圆角大小
     */
    @Px
    int getShapeCornerRadius(MessageItem<VideoMessage> item);

    /**
     * video消息中Shape边框颜色
     */
    @ColorInt
    int getShapeBorderColor(MessageItem<VideoMessage> item);
}
