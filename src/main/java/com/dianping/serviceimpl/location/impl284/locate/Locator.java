/*
 * Single-method contract that starts a locate and takes a LocateListener callback.
 */
package com.dianping.serviceimpl.location.impl284.locate;

public interface Locator {
    void locate(LocateListener listener);
}
