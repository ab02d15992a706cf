package com.dianping.shield.component.utils

/**
 * The scroll events of a container row (a pager's or scroll's list).
 */
class ComponentScrollEventHelper {
    /**
     * What hands a container row's view the dispatcher of its scroll events (set on the row item,
     * given to its view); no caller reads a member of it.
     */
    interface IEventDispatcherProvider
}
