/*
 * Checks router event records: a record passes only when it is non-null and has a non-empty
 * action, and MCEventRouter adds this check first among its handlers.
 */
package com.meituan.doraemon.api.router;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

/**
 * 默认实现的事件派发处理者，校验事件是否有效
 */
public class DefaultEventHandle implements IEventHandle {

    static {
        b.a("27847e81ef1fca103946ae7d1097d110");
    }

    @Override
    public boolean process(MCEventRouter.RouterEventRecord record) {
        if(record == null || TextUtils.isEmpty(record.action)){
            return false;
        }
        return true;
    }
}
