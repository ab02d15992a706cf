/*
 * Logging contract with error and info levels, each optionally tagged, plus a plain
 * tag-and-message print.
 */
package com.dianping.video.log;

public interface CodeLog {
    void e(Class classInfo, String msg);

    void e(Class classInfo, String tag, String msg);

    void i(Class classInfo, String msg);

    void i(Class classInfo, String tag, String msg);

    void print(String tag, String msg);
}
