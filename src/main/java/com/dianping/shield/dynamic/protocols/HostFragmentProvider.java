package com.dianping.shield.dynamic.protocols;

import android.support.v4.app.Fragment;

/**
 * A dynamic module host that knows the fragment of the page it sits on.
 */
public interface HostFragmentProvider {
    Fragment getHostFragment();
}
