package com.dianping.codelog.Appender;

/**
 * An output of the code log: info and error entries of a category (the level) under a tag.
 */
public interface Appender {
    void i(String category, String customTag, String msg);

    void e(String category, String customTag, String msg);

    /** Gets the output ready; called once when the code log starts. */
    void open();
}
