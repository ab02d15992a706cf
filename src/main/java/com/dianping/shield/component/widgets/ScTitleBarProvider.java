package com.dianping.shield.component.widgets;

/**
 * A host screen that carries a Shield title bar.
 */
public interface ScTitleBarProvider {
    ScTitleBar getScTitleBar();
}
