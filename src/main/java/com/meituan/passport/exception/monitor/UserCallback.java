package com.meituan.passport.exception.monitor;

import com.meituan.passport.converter.SuccessCallback;

/**
 * A monitor a request chain tells of its success (MonitorFactory gives one per sign-in scene).
 */
public interface UserCallback<T> extends SuccessCallback<T> {
}
