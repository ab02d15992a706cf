package com.dianping.agentsdk.pagecontainer;

import android.view.View;

/**
 * A page container with a bottom bar that shows one cover view over the page: a new view replaces
 * the old, none empties and hides the bar (false).
 */
public interface CoverViewContainer {
    boolean setCoverView(View coverView);
}
