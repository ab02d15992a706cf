/*
 * Lifecycle methods of the bind-phone presenter; the fragment calls unsubscribe from onDestroy to
 * drop every pending subscription.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;


public interface BindPhonePresenterContract {

    void unsubscribe();

    void setSwipeEnable(boolean swipeEnable);

    void subscribe();
}
