/*
 * Looks up an argument by key, with the result type chosen by the caller.
 */
package com.meituan.passport.base.argument;

public interface ArgumentSource {

    <T> T getArgument(String key);
}
