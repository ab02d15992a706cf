/*
 * Callback contract: a verify request carrying a code and type, a keyboard-view setter, and a
 * Handler hand-off.
 */
package com.dianping.merchant.home.hinterface;

import android.os.Handler;

public interface FrequentClickListener {
    /**
     * 验证消费码请求
     */
    void onVerifyClick(String verifyCode, int verifyType);
    void setShowKeyBoradView();
    void getHander(Handler mHandler);

}
