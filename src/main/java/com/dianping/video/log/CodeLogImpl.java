/*
 * Implements both CodeLogger and CodeLog by writing every message to Android's Log at debug level,
 * whatever the method's name suggests, including info, e and i. Methods without a tag use the
 * fixed tag "CodeLogImpl", and tagged ones use the tag they are given. No method reads its Class
 * argument.
 */
package com.dianping.video.log;

import android.util.Log;

public class CodeLogImpl implements CodeLogger, CodeLog {

    static {
        com.meituan.android.paladin.b.a("b062bdfeb994abb2c70de7b0bbdd39ce");
    }

    @Override
    public void debug(Class cls, String log) {

        Log.d("CodeLogImpl", log);
    }

    @Override
    public void debugWithTag(Class cls, String tag, String log) {

        Log.d(tag, log);
    }

    @Override
    public void info(Class cls, String log) {

        Log.d("CodeLogImpl", log);
    }

    @Override
    public void infoWithTag(Class cls, String tag, String log) {

        Log.d(tag, log);
    }

    @Override
    public void debugByTag(String tag, String log) {

        Log.d(tag, log);
    }

    // CodeLog, the form CodeLogProxy falls back on

    @Override
    public void e(Class classInfo, String msg) {
        Log.d("CodeLogImpl", msg);
    }

    @Override
    public void e(Class classInfo, String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(Class classInfo, String msg) {
        Log.d("CodeLogImpl", msg);
    }

    @Override
    public void i(Class classInfo, String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
