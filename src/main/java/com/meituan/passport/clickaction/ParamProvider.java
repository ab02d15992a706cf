package com.meituan.passport.clickaction;

/**
 * Hands a click action the current value of one of its inputs, read at the time it is asked.
 */
public interface ParamProvider<T> {

    T getParam();
}
