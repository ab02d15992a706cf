package com.meituan.android.common.locate.track.remote;

/** The track smoother's handle that the host hands to TrackSmoothManager, which only holds it. */
public class TrackHandle {
}
