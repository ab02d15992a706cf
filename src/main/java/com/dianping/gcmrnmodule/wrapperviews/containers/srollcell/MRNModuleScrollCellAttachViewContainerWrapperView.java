/*
 * Wraps the attach view of a scroll cell. Instead of writing its fields into the caller's map, it
 * lets the parent container fill a fresh map and stores that map under the key attachViewInfo.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.srollcell;

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class MRNModuleScrollCellAttachViewContainerWrapperView extends MRNModuleViewContainerWrapperView{

    static {
        b.a("8aac0701bf954a8363d1dd7a0d9af244");
    }

    public MRNModuleScrollCellAttachViewContainerWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public void updateInfo(Map<String, Object> info) {
        HashMap<String, Object> attachViewInfo = new HashMap<>();
        // The parent fills attachViewInfo, not info, so the container's fields end up nested one
        // level down. The caller's info map must be mutable.
        super.updateInfo(attachViewInfo);
        info.put("attachViewInfo", attachViewInfo);
    }
}
