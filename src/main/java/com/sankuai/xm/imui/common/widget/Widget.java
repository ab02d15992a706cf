/*
 * Base for a unit of UI managed by a WidgetPanel: the panel fills in host, panel and view and
 * calls attach with a context before createView, then calls detach on uninstall. Subclasses build
 * their view in createView and may react through onVisibilityChanged.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Widget<H extends WidgetPanel.PanelHost> {
    /**
     * Package-private so WidgetPanel can assign these fields directly while creating the widget's
     * view.
     */
    Context context;
    WidgetPanel panel;
    H host;

    View view;

    @CallSuper
    public void attach(Context context) {
        this.context = context;
    }

    @CallSuper
    public void detach() {
        this.context = null;
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space. The callback fires only when the
     * VISIBLE state flips: hiding a GONE view fires nothing, showing it fires.
     */
    protected void setVisible(boolean visible) {
        if (null == getView()) {
            return;
        }
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        int oldVisibility = getView().getVisibility();
        if (oldVisibility != visibility) {
            getView().setVisibility(visibility);
        }
        if ((oldVisibility == View.VISIBLE) != visible) {
            onVisibilityChanged(visible);
        }
    }

    protected void onVisibilityChanged(boolean visible) {

    }

    public final Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    public H getHost() {
        return host;
    }

    public WidgetPanel getPanel() {
        return panel;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);
}
