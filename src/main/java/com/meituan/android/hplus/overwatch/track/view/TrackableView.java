/*
 * Empty marker interface with no methods to implement.
 */
package com.meituan.android.hplus.overwatch.track.view;

@SuppressWarnings("unused")
public interface TrackableView {
}
