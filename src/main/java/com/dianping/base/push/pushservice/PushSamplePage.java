/*
 * An empty Activity subclass whose only extra code is the static PaladinResources record call.
 */
package com.dianping.base.push.pushservice;

import android.app.Activity;

import com.meituan.android.paladin.PaladinResources;

public class PushSamplePage extends Activity {
    static {
        PaladinResources.record("3e1d711eac771aee30a3cf4dc60ad0cc");
    }
}
