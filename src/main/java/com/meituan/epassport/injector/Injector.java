package com.meituan.epassport.injector;

/**
 * Injects the members of any object the component knows.
 */
public interface Injector {
    void inject(Object object);
}
