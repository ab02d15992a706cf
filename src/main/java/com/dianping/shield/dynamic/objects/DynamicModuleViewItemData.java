package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.protocols.ClickItemListener;
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.ExposeItemListener;
import com.dianping.shield.dynamic.protocols.LoadItemListener;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.dianping.shield.dynamic.utils.DMConstant;

import org.json.JSONObject;

/**
 * The data of one view item: the view info a script sent (its bound "data", "context", "jsName",
 * "identifier" and "viewType"), the size it is painted at (dp), its computed input and the
 * listeners of its module.
 */
public class DynamicModuleViewItemData implements Cloneable {
    public JSONObject viewInfo;
    /** The view info as the engine's model reads it (its events among them). */
    public ViewInfo newViewInfo;
    public String identifier;
    public String jsName;
    public String jsonData;
    public JSONObject jsContextInject;
    public int viewType;
    public int width;
    public int height;
    public boolean isHover;
    public int sectionIndex;
    public int rowIndex;
    public int selectionStyle = DMConstant.SelectionStyle.NONE.value;
    public DMConstant.VCViewComputeStep computeStep = DMConstant.VCViewComputeStep.First;
    public DynamicModuleViewData viewData;

    public LoadItemListener loadItemListener;
    public ClickItemListener clickItemListener;
    public ExposeItemListener exposeItemListener;
    public ComputeViewInputListener computeViewInputListener;

    /**
     * Takes a new view info: its fields are read again, and the computed input is dropped, since it
     * was made from the old one.
     */
    public void updateViewInfo(JSONObject viewInfo) {
        resetViewInfo(viewInfo);
        if (viewData != null) {
            viewData.setViewInput(null);
        }
    }

    /**
     * Takes a view info whose bound data is unchanged: the input stays.
     */
    public void resetViewInfo(JSONObject viewInfo) {
        this.viewInfo = viewInfo;
        if (viewInfo == null) {
            return;
        }
        identifier = viewInfo.optString("identifier", null);
        jsName = viewInfo.optString("jsName", null);
        jsonData = viewInfo.optString("data", null);
        jsContextInject = viewInfo.optJSONObject("context");
        viewType = viewInfo.optInt("viewType");
    }

    public boolean hasInput() {
        return viewData != null && viewData.hasInput();
    }

    public void setViewItemListener(DynamicViewListenerProvider provider) {
        if (provider == null) {
            loadItemListener = null;
            clickItemListener = null;
            exposeItemListener = null;
            return;
        }
        loadItemListener = provider.getLoadItemListener();
        clickItemListener = provider.getClickItemListener();
        exposeItemListener = provider.getExposeItemListener();
    }

    public void onLoad() {
        if (loadItemListener != null) {
            loadItemListener.onItemLoad(this);
        }
    }

    public void notifyItemLoad() {
        onLoad();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
