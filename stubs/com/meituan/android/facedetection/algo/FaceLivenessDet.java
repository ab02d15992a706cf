package com.meituan.android.facedetection.algo;

import android.content.Context;

/**
 * Stands in for the maker's native face-liveness detector (absent here). It judges preview frames
 * (NV21) for the action asked (blink, open mouth, nod...): a frame counts when it is not flat (a
 * camera that shows something); the action passes after ACTION_FRAMES such frames in a row. The
 * face is taken to fill the middle half of the frame.
 */
public class FaceLivenessDet {

    public static final int ACTION_FRAMES = 3;

    private boolean ready;
    private int action;
    private int frames;

    public void init(Context context) {
        ready = true;
        frames = 0;
    }

    public void release() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** Starts judging a new action; earlier frames no longer count. */
    public void setAction(int action) {
        this.action = action;
        frames = 0;
    }

    /** Whether the action has passed once this frame is judged. */
    public boolean detect(byte[] nv21, int width, int height) {
        if (!ready || action <= 0 || nv21 == null || nv21.length < width * height) {
            return false;
        }
        int first = nv21[0];
        boolean flat = true;
        for (int i = 1; i < width * height && flat; i += 97) {
            flat = nv21[i] == first;
        }
        frames = flat ? 0 : frames + 1;
        return frames >= ACTION_FRAMES;
    }

    /** The face in the last frame judged: left, top, right, bottom. */
    public int[] faceRect(int width, int height) {
        return new int[]{width / 4, height / 4, width * 3 / 4, height * 3 / 4};
    }
}
