/*
 * Holds only a log tag and a static initializer call, with no recording logic.
 */
package com.dianping.video.recorder.manager;

import com.meituan.android.paladin.b;

public class VideoRecorderUnit {

    private static final String TAG = "VideoRecorderUnit";

    static {
        b.a("2f3e7eaaac2e1e30a1e69f6dcc4c12e9");
    }

}
