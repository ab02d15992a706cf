package com.dianping.gcmrnmodule.wrapperviews;

import android.view.ViewParent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the module wrapper views: a JS tag that draws nothing of its own but carries the
 * info (a model object) its props and its wrapper children describe. The view managers add and
 * remove the wrapper children (MRNModuleBaseViewGroupManager); refreshInfo rebuilds the info from
 * them, children first; events go to JS through the context's UIManager.
 */
public class MRNModuleBaseWrapperView extends ReactViewGroup {

    protected final List<MRNModuleBaseWrapperView> childWrapperViewList = new ArrayList<>();

    private Object info;

    public MRNModuleBaseWrapperView(ReactContext context) {
        super(context);
    }

    public void addChildWrapperView(MRNModuleBaseWrapperView child, int index) {
        childWrapperViewList.add(Math.max(0, Math.min(index, childWrapperViewList.size())), child);
    }

    public void removeChildWrapperView(MRNModuleBaseWrapperView child) {
        childWrapperViewList.remove(child);
    }

    /** The wrapper children, in the order JS gave them. */
    public List<MRNModuleBaseWrapperView> getChildWrapperViews() {
        return childWrapperViewList;
    }

    /** The nearest host wrapper view above this one (null when it is not inside one). */
    public MRNModuleBaseHostWrapperView getHostWrapperView() {
        if (this instanceof MRNModuleBaseHostWrapperView) {
            return (MRNModuleBaseHostWrapperView) this;
        }
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof MRNModuleBaseHostWrapperView)) {
            parent = parent.getParent();
        }
        return (MRNModuleBaseHostWrapperView) parent;
    }

    /** The model this view describes; a subclass names its type. */
    protected Object createInfo() {
        return null;
    }

    public Object getInfo() {
        if (info == null) {
            info = createInfo();
        }
        return info;
    }

    /** Rebuilds the info of the wrapper children, then of this view (a subclass fills its own fields after super). */
    public void refreshInfo() {
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            child.refreshInfo();
        }
        getInfo();
    }

    public void postEvent(Event event) {
        UIManagerModule uiManager = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class);
        if (uiManager != null) {
            uiManager.getEventDispatcher().dispatchEvent(event);
        }
    }
}
