package com.meituan.android.mrn.debug.websocket.message;

/**
 * One measurement the debugger panel reports (memory, CPU, FPS, ...), as text.
 */
public interface BasicParameter {
    String getValue();
}
