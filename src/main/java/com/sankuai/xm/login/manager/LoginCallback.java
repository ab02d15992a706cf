package com.sankuai.xm.login.manager;

import com.sankuai.xm.login.beans.LoginInfo;

/**
 * What the login channel tells its owner: a result code, a packet's data, an event, a login
 * message, whether it is enabled, and a progress value with its status.
 */
public interface LoginCallback {
    void onCode(int code);

    void onData(int code, byte[] data);

    void onEvent(int event);

    void onMessage(LoginInfo message);

    void onEnabled(boolean enabled);

    void onProgress(long value, int status);
}
