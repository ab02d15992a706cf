package com.dianping.shield.component.interfaces;

/**
 * The decoration a row's item state hands its view (a scroll row's touch interception); rows keep
 * it from their item (its header style) and reset it to none.
 */
public interface ItemStyle {
}
