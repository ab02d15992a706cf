/*
 * Callback that receives the Calendar picked in a date selector.
 */
package com.dianping.merchant.t.impl;

import java.util.Calendar;

/**
 * date selector 日期选取回调
 */
public interface DateSelectImpl {

    void dateChange(Calendar calendar);

}
