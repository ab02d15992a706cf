/*
 * Callback contract with two methods, each taking a source class, a tag and a message.
 */
package com.dianping.imagemanager.base;

public interface IMCodeLog {
    void i(Class clazz, String tag, String msg);
    void e(Class clazz, String tag, String msg);
}
