package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;

/**
 * An adapter a message view asks how to show a message: set up with the screen's context and let
 * go with it.
 */
public interface IMsgAdapter {

    void init(Context context);

    void release();
}
