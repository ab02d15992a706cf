/*
 * An EditController with no overrides, so attaching only stores the edit view.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.EditController;

/**
 * 编辑控制器（默认）
 */
public class DefaultEditController extends EditController {

    public DefaultEditController(Context context) {
        super(context);
    }
}
