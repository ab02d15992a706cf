package com.dianping.shield.component.utils;

/**
 * The scroll event listeners of a row's view: a row keeps their provider (its item's footer style,
 * the scroll events its view sends) and resets it to none.
 */
public class ScrollEventListeners {

    /** What hands a row's view the listeners its scroll events go to. */
    public interface ScrollListenerProvider {
    }
}
