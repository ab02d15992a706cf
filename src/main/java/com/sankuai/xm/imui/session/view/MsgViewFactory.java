package com.sankuai.xm.imui.session.view;

import android.content.Context;

import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;

/**
 * Makes the message view of a view type ({@link MsgViewType}); a type that has no view here gets
 * the unknown message's.
 */
public class MsgViewFactory {

    public static BaseCommonView create(Context context, int viewType, IMsgViewAdapter msgViewAdapter) {
        switch (viewType) {
            case MsgViewType.VIEW_TYPE_TEXT_MSG:
                return new TextMsgView(context);
            case MsgViewType.VIEW_TYPE_LINK_MSG:
                return new LinkMsgView(context);
            case MsgViewType.VIEW_TYPE_PUB_LINK_MSG:
                return new PubLinkMsgView(context);
            case MsgViewType.VIEW_TYPE_IMAGE_MSG:
                return new ImageMsgView(context);
            case MsgViewType.VIEW_TYPE_VOICE_MSG:
                return new AudioMsgView(context);
            case MsgViewType.VIEW_TYPE_FILE_MSG:
                return new FileMsgView(context);
            default:
                return new UnknownMsgView(context);
        }
    }
}
