/*
 * Contract for running an action with no argument, a typed parameter or string headers.
 */
package com.meituan.epassport.core;

import java.util.Map;

public interface IExecutor<T> {
    void execute();

    void execute(T param);

    void execute(Map<String, String> headers);
}
