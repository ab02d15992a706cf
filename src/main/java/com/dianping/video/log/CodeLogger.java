package com.dianping.video.log;

/**
 * The code-log calls the video module makes: plain and tagged debug and info lines.
 */
public interface CodeLogger {
    void debug(Class cls, String log);

    void debugWithTag(Class cls, String tag, String log);

    void info(Class cls, String log);

    void infoWithTag(Class cls, String tag, String log);

    void debugByTag(String tag, String log);
}
