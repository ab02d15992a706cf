/*
 * Stores and reports the AbstractMapView.Platform an object belongs to.
 */
package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.AbstractMapView;

public interface PlatformAware {
    void setPlatform(AbstractMapView.Platform platform);
    AbstractMapView.Platform getPlatform();
}
