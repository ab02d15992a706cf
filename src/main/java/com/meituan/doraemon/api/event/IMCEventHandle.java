/*
 * Receives each accepted event action with its parameters parsed into a map.
 */
package com.meituan.doraemon.api.event;

import java.util.Map;

/**
 * 事件处理类
 */
public interface IMCEventHandle {
    void process(String action, Map<String, Object> data);
}
