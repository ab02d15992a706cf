/*
 * Gives list-backed widgets paging and scrolling helpers over their ListHost: counts come from the
 * host's data list, pulls go through the host capped at a page size, and visible indexes are
 * turned from ListView positions into data indexes by subtracting header rows. Every helper
 * tolerates a missing host.
 */
package com.sankuai.xm.imui.common.widget;

import android.widget.ListView;

import com.sankuai.xm.base.util.CollectionUtils2;

public abstract class BaseWidget<D> extends Widget<ListViewWidgetPanel.ListHost<D>> {
    /**
     * Upper bound applied by requestData; defaults to 30 items.
     */
    private int pageSize = 30;

    public BaseWidget<D> setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void onEvent(ListViewWidgetPanel.DataEvent<D> dataEvent) {
    }

    protected int getDataCount() {
        return CollectionUtils2.sizeOf(getHost().getDataList());
    }

    protected boolean hasData() {
        return null != getHost() && CollectionUtils2.sizeOf(getHost().getDataList()) > 0;
    }

    /**
     * With a page size of 30, requestData(50) pulls 30 while requestData(10) pulls 10; nothing
     * happens without a host.
     */
    protected void requestData(int pageSize) {
        if (pageSize > this.pageSize) {
            pageSize = this.pageSize;
        }
        if (null != getHost()) {
            getHost().pullData(pageSize);
        }
    }

    /**
     * List positions count header rows, so with two headers and first visible position 5 this
     * returns data index 3; 0 when there is no list view.
     */
    protected int getFirstVisibleIndex() {
        return getListView() != null ? getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount() : 0;
    }

    protected int getLastVisibleIndex() {
        return getListView() != null ? getListView().getLastVisiblePosition() - getListView().getHeaderViewsCount() : 0;
    }

    /**
     * Posting defers setSelection until the list view's queue runs, after work already queued
     * there such as layout.
     */
    protected void scrollToPosition(final int position) {
        if (getListView() != null) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListView().setSelection(position);
                }
            });
        }
    }

    private ListView getListView() {
        if (null == getHost()) {
            return null;
        }
        return getHost().getHostView();
    }
}
