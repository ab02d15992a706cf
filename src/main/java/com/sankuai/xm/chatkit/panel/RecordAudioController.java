/*
 * Base for voice-record controllers. Package code binds the record view through attach, which
 * stores it before calling onAttached, so getRecordView returns null until then and is usable
 * inside onAttached.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * 语音录制控制器
 *
 * 当录制面板绑定到输入面板时：
 *
 * 调用 {@link #onAttached()}
 */
abstract public class RecordAudioController extends Controller {

    private InputPanel.RecordView mRecordView;

    public RecordAudioController(Context context) {
        super(context);
    }

    // 绑定录制界面
    void attach(InputPanel.RecordView edit) {
        mRecordView = edit;
        onAttached();
    }

    public InputPanel.RecordView getRecordView() {
        return mRecordView;
    }

    protected void onAttached() {
    }

}
