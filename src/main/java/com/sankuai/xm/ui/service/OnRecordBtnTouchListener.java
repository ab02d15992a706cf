/*
 * Redeclares onTouch from View.OnTouchListener so that record-button touch handling has its own
 * named type.
 */
package com.sankuai.xm.ui.service;

import android.view.MotionEvent;
import android.view.View;

/**
 * 长按语音输入的接口，由UI层调用，上层设置回调进行相应逻辑处理
 */
public interface OnRecordBtnTouchListener extends View.OnTouchListener {
    boolean onTouch(View v, MotionEvent event);
}
