/*
 * Receives a load's outcome: the content through fetch, or a message through error.
 */
package com.dianping.jsfilecache.callback;

public interface Callback2 {

    void fetch(String content);

    void error(String error);

}
