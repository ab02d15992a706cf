/*
 * Supplies new session instances without callers naming the concrete session type.
 */
package com.dianping.imagemanager.image.loader;

interface SessionFactory<Session extends BaseSession> {
    Session createSession();
}
