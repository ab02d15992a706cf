/*
 * Lets a holder expose the ServiceTask it runs, as a raw type.
 */
package com.meituan.passport.service;

public interface ServiceProvider {
    ServiceTask getService();
}
