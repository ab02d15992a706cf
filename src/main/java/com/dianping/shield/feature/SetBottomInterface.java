package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.SetBottomFunctionInterface;

/** A cell whose rows of some view types stay at the bottom of the page, and the container doing it. */
public interface SetBottomInterface {
    boolean isBottomView(int viewType);

    SetBottomFunctionInterface getSetBottomFunctionInterface();
}
