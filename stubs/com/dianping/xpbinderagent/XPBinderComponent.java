package com.dianping.xpbinderagent;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the maker's XPBinder agent (gesture- and scroll-driven animations of Picasso views;
 * not in the tree, and no registry serves it): a view whose inner view the binder drives.
 */
public interface XPBinderComponent {
    WeakReference<View> getXpbInnerView();
}
