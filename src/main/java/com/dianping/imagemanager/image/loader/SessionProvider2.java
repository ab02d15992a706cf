/*
 * Supplies RequestHolder-based Session objects to whoever needs one.
 */
package com.dianping.imagemanager.image.loader;

interface SessionProvider2<Session extends RequestHolder> {
    /**
     * 获取一个 Session 对象。
     */
    Session getSession();
}
