package com.dianping.widget;

/**
 * Hears how a NetworkImageView's image load goes; the same callbacks as the image manager's
 * listener.
 */
public interface OnLoadChangeListener extends com.dianping.imagemanager.utils.OnLoadChangeListener {
}
