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
}
