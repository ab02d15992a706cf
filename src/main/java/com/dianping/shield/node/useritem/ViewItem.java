package com.dianping.shield.node.useritem;

import android.os.Handler;
import android.os.Looper;

import com.dianping.shield.component.extensions.common.ExtensionCell;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.IndexPath;
import com.dianping.shield.node.adapter.CellAdapter;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.AppearanceEvent;
import com.dianping.shield.node.cellnode.CellAttachEvent;
import com.dianping.shield.node.cellnode.ItemNode;
import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.itemcallbacks.ItemViewCallback;
import com.dianping.shield.node.itemcallbacks.MoveStatusCallback;
import com.dianping.shield.node.itemcallbacks.ViewClickCallbackWithData;
import com.dianping.shield.node.itemcallbacks.ViewPaintingCallback;
import com.dianping.shield.node.adapter.ShieldViewHolder;
import com.dianping.shield.node.processor.ExposeMoveStatusEventInfoHolder;
import com.dianping.shield.node.processor.ExposeMoveStatusEventListener;

/**
 * One view a module asks the page to show: its kind (the view type its views are made and reused
 * by), the data it is bound with, what paints it, and whom to tell when it is tapped, comes into
 * sight or leaves it, and when it counts as exposed.
 */
public class ViewItem {
    public String viewType;
    public Object data;
    public ExposeInfo exposeInfo;
    public ItemViewCallback<CellAdapter> paintingCallback;
    public ViewClickCallbackWithData clickCallback;
    /** What paints it in a container row (a pager's or scroll's views), with its path. */
    public ViewPaintingCallback<ShieldViewHolder> viewPaintingCallback;
    public MoveStatusCallback moveStatusCallback;

    private final ExposeMoveStatusEventInfoHolder exposeHolder = new ExposeMoveStatusEventInfoHolder();
    private Handler exposeHandler;

    /** The node that shows this view in the cell. */
    public ItemNode createNode(ExtensionCell cell) {
        return new ItemNode(cell, this);
    }

    /** Tells the view's move status callback that it came into sight or left it. */
    public void dispatchAttachEvent(CellAttachEvent<ViewItem> event, ExtensionCell cell) {
        AppearanceEvent[] events = AppearanceEvent.parseFromAttachStatus(event.oldStatus, event.newStatus);
        if (events == null || moveStatusCallback == null) {
            return;
        }
        NodePath path = pathOf(cell);
        for (AppearanceEvent appearance : events) {
            ExposeScope scope = appearance == AppearanceEvent.FULLY_APPEAR || appearance == AppearanceEvent.FULLY_DISAPPEAR
                    ? ExposeScope.COMPLETE : ExposeScope.PX;
            if (appearance == AppearanceEvent.PARTLY_APPEAR || appearance == AppearanceEvent.FULLY_APPEAR) {
                moveStatusCallback.onAppear(scope, event.direction, data, path, null);
            } else {
                moveStatusCallback.onDisappear(scope, event.direction, data, path, null);
            }
        }
    }

    /** Counts the view's exposures as its expose info asks, as it comes into sight and leaves. */
    public void dispatchExposeEvent(CellAttachEvent<ViewItem> event, ExtensionCell cell) {
        AppearanceEvent[] events = AppearanceEvent.parseFromAttachStatus(event.oldStatus, event.newStatus);
        if (events == null || exposeInfo == null) {
            return;
        }
        if (exposeHandler == null) {
            exposeHandler = new Handler(Looper.getMainLooper());
        }
        ExposeMoveStatusEventListener<ViewItem> exposeListener = new ExposeMoveStatusEventListener<>(exposeHolder, exposeInfo, exposeHandler);
        AppearanceDispatchData<ViewItem> dispatchData = new AppearanceDispatchData<>(event.position, this, event.oldStatus, event.newStatus);
        for (AppearanceEvent appearance : events) {
            if (appearance == AppearanceEvent.PARTLY_APPEAR || appearance == AppearanceEvent.FULLY_APPEAR) {
                exposeListener.onAppeared(appearance, dispatchData);
            } else {
                exposeListener.onDisappeared(appearance, dispatchData);
            }
        }
    }

    private static NodePath pathOf(ExtensionCell cell) {
        if (cell == null) {
            return null;
        }
        IndexPath indexPath = cell.getIndexPath();
        NodePath path = new NodePath();
        path.section = indexPath.section;
        path.row = indexPath.row;
        return path;
    }
}
