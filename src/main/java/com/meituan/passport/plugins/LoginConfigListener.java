/*
 * Callback for loading the login config, receiving a result on success or a Throwable on failure.
 */
package com.meituan.passport.plugins;

import com.meituan.passport.pojo.LoginConfigResult;

public interface LoginConfigListener {
    void onConfigLoaded(LoginConfigResult configResult);

    void onConfigError(Throwable error);
}
