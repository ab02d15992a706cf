package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * 编辑文本
 *
 * 当编辑文本框附加到面板上后：（可用于监听编辑事件）
 * 调用 {@link #onAttached() onAttached} 回调
 *
 * 可通过 {@link #getEditView() getEditView} 获取编辑文本框
 */
abstract public class EditController extends Controller {

    private InputPanel.EditView mEditView;

    public EditController(Context context) {
        super(context);
    }

    // 绑定编辑文本框到输入面板
    void attach(InputPanel.EditView editPanel) {
        // The view is stored before onAttached, so the callback can already read getEditView.
        mEditView = editPanel;
        onAttached();
    }

    public InputPanel.EditView getEditView() {
        return mEditView;
    }

    // call by attach
    protected void onAttached() {
    }
}
