/*
 * A RelativeLayout hosting a set of widgets for one PanelHost. attach stores the host and installs
 * the given widgets; installing hands each widget the host, panel and context, inflates its view
 * into this layout and records it, while uninstalling removes the view and detaches the widget.
 * detach clears the host and uninstalls every widget. Installs are accepted only while attached;
 * an earlier attempt is logged and dropped. PanelEvent gives events an integer type.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.imui.common.util.ImLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetPanel<W extends Widget> extends RelativeLayout {

    public static class PanelEvent {
        private int type;
        private Map<String, Object> extras = new HashMap<String, Object>();

        public PanelEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public interface PanelHost {}

    private boolean attached = false;
    private PanelHost host;
    private List<W> widgets = new ArrayList<W>();
    private LayoutInflater inflater;

    static {
        com.meituan.android.paladin.b.a("84ec403ed58632766cd8a9526e2d0134");
    }

    public WidgetPanel(Context context) {
        this(context, null);
    }

    public WidgetPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null host leaves the panel unattached and installs nothing; widgets installed earlier keep
     * the host they were given.
     */
    public void attach(PanelHost host, List<W> widgets) {
        if (null == host) {
            return;
        }
        attached = true;
        this.host = host;

        if (!CollectionUtils2.isEmpty(widgets)) {
            for (W w : widgets) {
                installWidget(w);
            }
        }
    }

    public void detach() {
        // Because attached is cleared before the loop, uninstallWidget leaves each widget's view
        // in this layout and only drops it from the list and detaches it.
        attached = false;
        host = null;
        // Walks from the end because uninstallWidget removes each widget from the list, so a
        // forward index would skip entries.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            uninstallWidget(widgets.get(i));
        }
    }

    public void installWidget(W widget) {
        // Null and already-installed widgets are ignored, so a widget appears at most once.
        if (null == widget || widgets.contains(widget)) {
            return;
        }
        if (attached) {
            // A widget whose createView returns null is still recorded, only without a view in the
            // layout.
            View view = createWidgetView(widget);
            if (null != view) {
                addView(view);
            }
            widgets.add(widget);
        } else {
            ImLog.logError("WidgetPanel.installWidget: MUST call onAttach before installing widget!");
        }
    }

    public void uninstallWidget(W widget) {
        if (null == widget || !widgets.contains(widget)) {
            return;
        }
        widgets.remove(widget);
        if (attached) {
            View view = widget.getView();
            if (null != view) {
                removeView(view);
            }
        }
        widget.detach();
    }

    /**
     * Returns the live list rather than a copy; changes made through it bypass install and
     * uninstall.
     */
    public List<W> getInstalledWidgets() {
        return widgets;
    }

    /**
     * Host, panel and context are set before createView so the widget can use them while building
     * its view; the view is added to the layout by installWidget, not here.
     */
    protected View createWidgetView(W widget) {
        if (null == widget) {
            return null;
        }
        widget.host = host;
        widget.panel = this;
        widget.attach(getContext());
        widget.view = widget.createView(inflater, this);
        return widget.view;
    }
}
