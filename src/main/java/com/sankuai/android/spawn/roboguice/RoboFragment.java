/*
 * Fragment base type that adds nothing to ActionbarFragment except a static initializer.
 */
package com.sankuai.android.spawn.roboguice;

import com.meituan.android.paladin.b;
import com.sankuai.android.spawn.base.ActionbarFragment;

public class RoboFragment extends ActionbarFragment {
    static {
        b.a("83d97bb57a1a5c6fbf8738ea336aabb1");
    }
}
