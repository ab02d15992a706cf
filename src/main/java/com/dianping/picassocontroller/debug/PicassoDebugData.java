/*
 * Deprecated plain holder for script data and its project and agent names.
 */
package com.dianping.picassocontroller.debug;

import com.meituan.android.paladin.b;

@Deprecated
public class PicassoDebugData {
    public String jsData;
    public String projectName;
    public String agentName;

    static {
        b.a("9f6bcdc4df8b42ff747b7c41e7e0da94");
    }
}
