/*
 * Callback that logout2 invokes once the EPassport logout succeeds or fails.
 */
package com.dianping.utils;

public interface LogoutListener {
    void onLogoutFinished();
}
