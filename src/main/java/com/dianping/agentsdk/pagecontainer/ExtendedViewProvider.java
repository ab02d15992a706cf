package com.dianping.agentsdk.pagecontainer;

import android.view.View;

/**
 * A top-view provider that can make the set-top view itself from the feature that asks for it.
 */
public interface ExtendedViewProvider {
    boolean useExtendedTopView();

    View createExtendedTopView(Object feature, int section, View cellView, ViewExtraInfo2 info);
}
