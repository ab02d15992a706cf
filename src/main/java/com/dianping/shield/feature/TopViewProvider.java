package com.dianping.shield.feature;

import android.view.View;

import com.dianping.agentsdk.pagecontainer.ViewExtraInfo2;

/**
 * Makes the view that keeps a cell's view on top of the page, and binds it again.
 */
public interface TopViewProvider {
    View createTopView(View cellView, ViewExtraInfo2 info);

    void bindTopView(View cellView, ViewExtraInfo2 info);
}
