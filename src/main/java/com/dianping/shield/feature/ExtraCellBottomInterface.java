package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.SetBottomFunctionInterface;

/** A cell whose section headers or footers of some view types stay at the bottom of the page. */
public interface ExtraCellBottomInterface {
    boolean isHeaderBottomView(int viewType);

    SetBottomFunctionInterface getHeaderSetBottomFunctionInterface();

    boolean isFooterBottomView(int viewType);

    SetBottomFunctionInterface getFooterSetBottomFunctionInterface();
}
