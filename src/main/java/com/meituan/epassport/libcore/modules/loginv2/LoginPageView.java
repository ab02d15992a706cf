package com.meituan.epassport.libcore.modules.loginv2;

/**
 * The login page's presenter as its fragment drives it: created, hidden or shown, and dropping
 * its running requests.
 */
public interface LoginPageView {

    void onCreate();

    void onConfigChanged(boolean isLandScape);

    void unsubscribe();
}
