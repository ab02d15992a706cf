/*
 * A frame callback that writes the current wall-clock time into an MRNFmpDebugView on each display
 * frame while the FMP debug panel is open. The constructor schedules the first frame itself. Each
 * frame posts the callback again only while the view reports it is shown.
 */
package com.meituan.android.mrn.debug;

import com.facebook.react.modules.core.ChoreographerCompat;
import com.meituan.android.mrn.monitor.MRNFsTimeLoggerImpl;
import com.meituan.android.paladin.b;

public class FmpDebugFrameCallback extends ChoreographerCompat.FrameCallback {

    static {
        b.a("e723a06d39eee9ca84dfc657f2d8646b");
    }

    private MRNFmpDebugView mMRNFmpDebugView;
    private ChoreographerCompat choreographer;

    public FmpDebugFrameCallback(MRNFmpDebugView mMRNFmpDebugView, ChoreographerCompat choreographer) {
        this.mMRNFmpDebugView = mMRNFmpDebugView;
        this.choreographer = choreographer;
        if (choreographer != null) {
            // With a null choreographer, nothing is ever scheduled and doFrame is never triggered
            // by this object.
            choreographer.postFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Returning here ends the chain, because nothing posts the callback again; a new instance
        // is needed to restart the updates.
        if (!MRNFsTimeLoggerImpl.isDebugPanelOpen || mMRNFmpDebugView == null || choreographer == null) {
            return;
        }
        // Uses System.currentTimeMillis rather than frameTimeNanos, so the value is wall-clock
        // milliseconds.
        mMRNFmpDebugView.setRealTime(System.currentTimeMillis());
        // keep refreshing while the debug view is shown
        if (mMRNFmpDebugView.mIsShow) {
            choreographer.postFrameCallback(this);
        }
    }
}
