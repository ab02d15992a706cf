/*
 * Reports each layout node's computed size to its native view: after the base class collects its
 * usual updates, the node queues its width and height as extra data for the view.
 */
package com.meituan.android.mrn.component.map.viewmanager;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.meituan.android.paladin.PaladinManager;

import java.util.HashMap;

public class SizeReportingShadowNode extends LayoutShadowNode {
    static {
        PaladinManager.record("e77875ed62b70eb55e171c8b51c45db8");
    }

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        super.onCollectExtraUpdates(uiViewOperationQueue);
        // Keys "width" and "height" hold boxed Float layout sizes.
        HashMap hashMap = new HashMap();
        hashMap.put("width", Float.valueOf(getLayoutWidth()));
        hashMap.put("height", Float.valueOf(getLayoutHeight()));
        uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), hashMap);
    }
}
