package com.dianping.parrot.kit.mvp;

/**
 * A chat presenter: the chat's shop and user as it holds them, released when its screen goes
 * away.
 */
public interface IPresenter {
    String getUserId();

    String getShopId();

    String getShopLogo();

    String getShopName();

    String getUserLogo();

    String getUserName();

    void onDestroy();
}
