/*
 * A log store that answers whether a named file exists and reports a path.
 */
package com.dianping.networklog;

public interface LogStorage {
    boolean hasFile(String fileName);

    String getPath();
}
