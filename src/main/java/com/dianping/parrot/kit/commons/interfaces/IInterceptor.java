package com.dianping.parrot.kit.commons.interfaces;

/**
 * Sees each received message after translation; may add to the kit message (tips) and tells
 * whether it took the message over.
 */
public interface IInterceptor<MESSAGE, DATA> {
    boolean interceptorTranslator(MESSAGE message, DATA data);
}
