package com.dianping.shield.dynamic.protocols;

import android.support.v4.app.Fragment;

/**
 * The host that runs a dynamic module's script for a chassis, on the chassis's page.
 */
public interface DynamicHost {
    Fragment getHostFragment();
}
