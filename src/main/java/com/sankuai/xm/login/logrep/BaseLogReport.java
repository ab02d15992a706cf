package com.sankuai.xm.login.logrep;

import java.util.Map;

/**
 * The login module's event log: events with their parameters, kept in a file and reported to
 * the server.
 */
public interface BaseLogReport {
    void logEvent(String key, String subKey, Object subVal);

    void logEvent(String key, Map<String, Object> params);

    void logEvent(String key);

    /** Writes the buffered events to the file; doMove also hands the file on for reporting. */
    void saveToFile(boolean doMove);

    /** Uploads the log file (at once when force, else when it is due). */
    void reportLogToServe(boolean force);
}
