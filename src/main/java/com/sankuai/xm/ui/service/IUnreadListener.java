package com.sankuai.xm.ui.service;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

/**
 * The open chat's messages, as its screen shows them (the picture pager pages through their
 * pictures).
 */
public interface IUnreadListener {
    List<IMMessage> getMsgLists();
}
