package com.meituan.android.common.analyse.mtanalyse.interfaces;

/** Writes an event's data as the JSON text the event table keeps. */
public interface JsonSerializer {
    String serialize(Object obj);
}
