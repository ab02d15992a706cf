package com.dianping.diting.report;

/**
 * 事件类型
 */

public enum EventType {

    /**
     * VIEW 事件
     */
    EVENT_VIEW,

    /**
     * Click 事件
     */
    EVENT_CLICK,

    /**
     * EDIT 事件
     */
    EVENT_EDIT,

    /**
     * Order 事件
     */
    EVENT_ORDER,

    /**
     * Pay 事件
     */
    EVENT_PAY
}
