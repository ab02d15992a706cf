/*
 * Wrapper view for a loading-more container that writes its children's info into a parent's map
 * under the key loadingMoreViewInfo.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.module;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.facebook.react.bridge.ReactContext;

import java.util.HashMap;
import java.util.Map;

public class MRNModuleLoadingMoreViewContainerWrapperView extends MRNModuleBaseWrapperView {


    public MRNModuleLoadingMoreViewContainerWrapperView(ReactContext context) {
        super(context);
    }


    @Override
    public void updateInfo(Map<String, Object> map) {
        // With no children the key is removed, so earlier info does not stay in the map.
        if (childWrapperViewList.isEmpty()) {
            map.remove("loadingMoreViewInfo");
        } else {
            for (MRNModuleBaseWrapperView childView : childWrapperViewList) {
                Map<String, Object> updateMap = new HashMap<>();
                childView.updateInfo(updateMap);
                // Each child's map goes under the same key, so with several children only the last
                // child's map is kept.
                map.put("loadingMoreViewInfo", updateMap);
            }
        }
    }
}
