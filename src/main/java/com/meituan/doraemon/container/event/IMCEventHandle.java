/*
 * Callback that gets an action name and its parameters decoded into a map.
 */
package com.meituan.doraemon.container.event;

import java.util.Map;

public interface IMCEventHandle {
    void process(String action, Map<String, Object> paramMap);
}
