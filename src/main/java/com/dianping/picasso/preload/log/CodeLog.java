package com.dianping.picasso.preload.log;

/**
 * The preloader's log hook; the host plugs its own log in through PicassoPreload.setCodeLog.
 */
public interface CodeLog {
    void print(String method, String msg);

    void i(Class clazz, String msg);

    void i(Class clazz, String tag, String msg);

    void e(Class clazz, String errorMsg);

    void e(Class clazz, String tag, String errorMsg);
}
