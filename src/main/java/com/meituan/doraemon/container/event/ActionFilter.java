/*
 * Supplies the action names to subscribe to and decides which delivered actions pass.
 */
package com.meituan.doraemon.container.event;

import java.util.List;

public interface ActionFilter {
    List<String> getActions();

    boolean filter(String action);
}
