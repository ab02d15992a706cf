package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.MessageItem;

import java.util.Set;

/**
 * The app's adapter of its general (business) messages: it builds and binds their content, one
 * view type for each of their kinds.
 */
public interface IGeneralMsgAdapter extends IExtraAdapter<GeneralMessage> {

    View createView(Context context, MessageItem<GeneralMessage> item, ViewGroup containerView);

    void bindView(View containerView, MessageItem<GeneralMessage> item);

    /** The view types its messages take, or null for one. */
    Set<Integer> getViewTypes();

    int getViewType(GeneralMessage message);
}
