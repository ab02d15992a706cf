package com.sankuai.xm.imui.session.view.adapter.impl;

import android.view.View;

import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;

/**
 * The session screen's default for every message view: a tap on an avatar does nothing, a long
 * press on a message opens its menu (CommonClickAdapter); an app hands its subclass through its
 * message view adapter's getCommonAdapter.
 */
public class CommonAdapter extends CommonClickAdapter implements ICommonAdapter {

    @Override
    public void onAvatarClick(View view, MessageItem item) {
    }
}
