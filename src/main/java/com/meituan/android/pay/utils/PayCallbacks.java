package com.meituan.android.pay.utils;

import com.meituan.android.pay.model.bean.BankInfo;

import java.util.Map;

/**
 * What a quick pay step (the bank-info and password pages) tells its host, the target fragment or
 * the activity: the next step's answer with the params the step submitted, and the seconds left
 * on the SMS code's resend timer (-1 once it ends).
 */
public interface PayCallbacks {

    void onDataLoaded(BankInfo bankInfo, Map<Object, Object> params);

    void onTimerTick(long secondsLeft);
}
