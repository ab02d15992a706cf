package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.FileMessage;

/**
 * The app's adapter of a file message's row; the view pairs it with its default.
 */
public interface IFileMsgAdapter extends IExtraAdapter<FileMessage> {
}
