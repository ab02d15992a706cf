package com.sankuai.xm.imui.session.view.adapter.impl;

import com.sankuai.xm.imui.session.view.adapter.IFileMsgAdapter;

/**
 * The default adapter of a file message's row: the view's own layout serves.
 */
public class FileMsgAdapter extends BaseMsgAdapter implements IFileMsgAdapter {
}
