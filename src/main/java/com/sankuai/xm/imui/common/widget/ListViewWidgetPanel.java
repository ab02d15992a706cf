/*
 * Specializes the widget panel for list-based widgets: a ListHost supplies the ListView, the
 * backing data list, data pulls and refresh handling. DataEvent carries a list of items that
 * dispatchEvent hands to each installed widget in install order. RefreshRequest bundles a
 * requested count with optional data for the host's refresh callback.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewWidgetPanel<D> extends WidgetPanel<BaseWidget<D>> {

    static {
        com.meituan.android.paladin.b.a("00c5734bcd28faa9522791fd8e55b708");
    }

    public ListViewWidgetPanel(Context context) {
        this(context, null);
    }

    public ListViewWidgetPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewWidgetPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only widgets installed while the panel was attached receive the event, because installWidget
     * records a widget only then.
     */
    public void dispatchEvent(DataEvent<D> event) {
        for (BaseWidget<D> widget : getInstalledWidgets()) {
            widget.onEvent(event);
        }
    }

    /**
     * Contract the list's owner implements; BaseWidget reads getHostView and getDataList and asks
     * for more items through pullData.
     */
    public interface ListHost<D> extends PanelHost {
        ListView getHostView();

        void onRefreshRequest(RefreshRequest<D> refreshRequest);

        List<D> getDataList();

        void pullData(int size);
    }


    /**
     * The count is fixed at construction; data is optional and set through the chaining setter.
     */
    public static class RefreshRequest<D> {
        private Map<String, Object> extras = new HashMap<String, Object>();

        private int    count;
        private List<D> data;

        public RefreshRequest(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public List<D> getData() {
            return data;
        }

        public RefreshRequest<D> setData(List<D> data) {
            this.data = data;
            return this;
        }

    }

    /**
     * The event type comes from PanelEvent; the item list is attached afterwards through the
     * chaining setter.
     */
    public static class DataEvent<D> extends PanelEvent {
        private List<D> data;

        public DataEvent(int type) {
            super(type);
        }

        public List<D> getData() {
            return data;
        }

        public DataEvent<D> setData(List<D> data) {
            this.data = data;
            return this;
        }
    }
}
