/*
 * Declares a single hook, bindCaptureProvider, that takes no arguments and returns nothing.
 */
package com.dianping.portal.feature;

public interface BindCaptureProviderInterface {

    public void bindCaptureProvider();
}
