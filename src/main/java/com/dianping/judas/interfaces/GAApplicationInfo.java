package com.dianping.judas.interfaces;

/**
 * Marks the application whose views report GA events: an application that does not implement it
 * sends none.
 */
public interface GAApplicationInfo {
}
