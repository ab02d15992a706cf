package com.dianping.parrot.kit.commons.interfaces;

import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;

/**
 * An item of the chat's function panel (photo, card, ...): its name, icon, type code, place and
 * what it does when chosen.
 */
public interface IFunction {
    String getName();

    int getType();

    int getDefIconId();

    String getRemoteIcon();

    int getOrder();

    boolean isShow();

    void setShow(boolean show);

    void loadResource();

    void setListener(IFunctionSelectedListener listener);

    IFunctionSelectedListener getListener();

    /** The function for one entry of the server's list: a new copy for cloneable functions, else this one. */
    IFunction generate();

    void setType(int type);

    void setRemoterIcon(String icon);

    void setName(String name);

    void setJsVcName(String jsVcName);

    String getJsVCName();

    void setInfo(String shopId, String userId);

    String getShopId();

    String getUserId();

    void setOrder(int order);

    /** Whether a tip pops over the input bar for this function. */
    boolean isShowPop();

    /** Whether the function shows even without a client-side twin (Picasso-loaded functions). */
    boolean isAlwaysShow();

    /** Whether the function's cell carries the "new" mark. */
    boolean isShowNew();
}
