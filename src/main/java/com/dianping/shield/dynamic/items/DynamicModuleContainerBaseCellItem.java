/*
 * Tracks the exposure of the view items inside one container cell through an AttachStatusManager,
 * and dispatches each status change to that item's exposeItem. Appear and disappear events from
 * the list start or stop the manager and are forwarded to the container view. An appear that
 * arrives before both the container view and the manager exist is stored, then replayed in
 * setContainerView once the processors are registered. getViewLocationProcessors creates the
 * manager lazily, tying it to the container's edge rect and to the live viewItemList. forceAppear
 * and forceDisappear drive the manager directly with an outer-prefixed direction.
 */
package com.dianping.shield.dynamic.items;

import android.graphics.Rect;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.shield.dynamic.views.DMBaseMarginView;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.entity.ViewExtraInfo;
import com.dianping.shield.node.adapter.AttachStatusManager;
import com.dianping.shield.node.adapter.ViewLocationChangeProcessor;
import com.dianping.shield.node.adapter.status.ElementContainerCommonInterface;
import com.dianping.shield.node.adapter.status.ElementList;
import com.dianping.shield.node.adapter.status.ElementStatusEventListener;
import com.dianping.shield.node.adapter.status.ViewLocationRectInterface;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.itemcallbacks.MoveStatusCallback;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DynamicModuleContainerBaseCellItem extends DynamicModuleBaseCellItem implements MoveStatusCallback {

    /**
     * Child view items, read live by the manager's element list, so changes to this list are seen
     * without registering again.
     */
    public ArrayList<DynamicModuleViewItem> viewItemList = new ArrayList<>();
    protected AttachStatusManager<DynamicModuleViewItem> attachStatusManager;
    /**
     * Holds a single listener that forwards each status change to its element's exposeItem.
     */
    protected ArrayList<ElementStatusEventListener<DynamicModuleViewItem>> dispatchers;
    protected DMBaseMarginView containerView;
    /**
     * Set when onAppear arrives before the container view and the manager exist, and cleared after
     * setContainerView handles it.
     */
    private boolean hasAppearPending = false;
    private ScrollDirection pendingScrollDirection;

    public DynamicModuleContainerBaseCellItem(HoloAgent agent) {
        super(agent);
        initDispatchers();
    }

    private void initDispatchers() {
        dispatchers = new ArrayList<ElementStatusEventListener<DynamicModuleViewItem>>();
        dispatchers.add(new ElementStatusEventListener<DynamicModuleViewItem>() {
            @Override
            public void onElementStatusChanged(@NotNull AppearanceDispatchData<DynamicModuleViewItem> data) {
                if (data != null && data.element != null) {
                    data.element.exposeItem(data);
                }
            }
        });
    }

    public ArrayList<DynamicModuleViewItem> getViewItemList() {
        return viewItemList;
    }

    public void setContainerView(DMBaseMarginView containerView) {
        this.containerView = containerView;
        // Processors are registered first, which creates the manager on the first call, so the
        // pending replay below can find it.
        this.containerView.updateViewLocationProcessors(getViewLocationProcessors(this.containerView.getContainerView()));
        // When the manager is still null here, for example because the container view had none,
        // the flag is cleared anyway and the pending appear is dropped.
        if (hasAppearPending) {
            if (attachStatusManager != null) {
                attachStatusManager.setAction(AttachStatusManager.Action.ACT_START);
                this.containerView.onAppear(pendingScrollDirection, null);
            }
            hasAppearPending = false;
        }
    }

    public void setAppearPending(boolean hasAppearPending, ScrollDirection pendingScrollDirection) {
        this.hasAppearPending = hasAppearPending;
        this.pendingScrollDirection = pendingScrollDirection;
    }

    @Override
    public void setSectionRow(int section, int row) {
        super.setSectionRow(section, row);
        if (viewItemList != null) {
            for (DynamicModuleViewItem viewItem : viewItemList) {
                viewItem.setSectionRow(section, row);
            }
        }
    }

    public ArrayList<ViewLocationChangeProcessor<?>> getViewLocationProcessors(final ElementContainerCommonInterface container) {
        ArrayList<ViewLocationChangeProcessor<?>> viewLocationChangeProcessors = new ArrayList<>();

        if (container != null) {
            // Created only once, so later calls return the same manager, and it keeps reading the
            // rect of the container given on the first call.
            if (attachStatusManager == null) {
                //create element status manager
                attachStatusManager = new AttachStatusManager<DynamicModuleViewItem>(new ViewLocationRectInterface() {
                    @NotNull
                    @Override
                    public Rect getActualRect() {
                        return container.getContainerEdgeRect();
                    }
                });
                attachStatusManager.setElementList(new ElementList<DynamicModuleViewItem>() {
                    @Override
                    public int size() {
                        return getViewItemList().size();
                    }

                    @Nullable
                    @Override
                    public DynamicModuleViewItem getDisplayElement(int index) {
                        // The index is supplied by the manager, so it must stay below size().
                        return getViewItemList().get(index);
                    }

                    @NotNull
                    @Override
                    public ArrayList<ElementStatusEventListener<DynamicModuleViewItem>> getEventDispatcherList() {
                        return dispatchers;
                    }
                });
            }
            // The result holds at most one processor, and it is empty when the container is null.
            viewLocationChangeProcessors.add(attachStatusManager);
        }

        return viewLocationChangeProcessors;
    }

    @Override
    public void onAppear(@NotNull ExposeScope scope, @NotNull ScrollDirection direction, @org.jetbrains.annotations.Nullable Object param, @org.jetbrains.annotations.Nullable NodePath nodePath, @org.jetbrains.annotations.Nullable ViewExtraInfo extraInfo) {
        if (attachStatusManager != null && containerView != null) {
            attachStatusManager.setAction(AttachStatusManager.Action.ACT_START);
            this.containerView.onAppear(direction, null);
        } else {
            // Defers the appear until setContainerView can replay it with this direction.
            setAppearPending(true, direction);
        }
    }

    @Override
    public void onDisappear(@NotNull ExposeScope scope, @NotNull ScrollDirection direction, @org.jetbrains.annotations.Nullable Object param, @org.jetbrains.annotations.Nullable NodePath nodePath, @org.jetbrains.annotations.Nullable ViewExtraInfo extraInfo) {
        if (attachStatusManager != null && containerView != null) {
            // The container is notified before the manager stops, so the disappearance is
            // processed while tracking is still active. A disappear that arrives before attachment
            // is ignored.
            containerView.onDisappear(direction, null);
            attachStatusManager.setAction(AttachStatusManager.Action.ACT_STOP);
        }
    }

    /**
     * Starts tracking, clears the current state and loads the stored positions, then recomputes
     * with the outer-prefixed direction and drops the stored info. It undoes forceDisappear.
     */
    public void forceAppear(@NotNull ScrollDirection direction) {
        if (attachStatusManager != null) {
            attachStatusManager.setAction(AttachStatusManager.Action.ACT_START);
            ScrollDirection outDirection = ScrollDirection.addOuterPrefix(direction);
            attachStatusManager.clear();
            attachStatusManager.setNeedLoadStore(true);
            attachStatusManager.onViewLocationChanged(outDirection);
            attachStatusManager.clearStoredPositionInfo();
        }
    }

    public void forceDisappear(@NotNull ScrollDirection direction) {
        if (attachStatusManager != null) {
            ScrollDirection outDirection = ScrollDirection.addOuterPrefix(direction);
            // Saves the current positions for forceAppear, then clears them and recomputes, so the
            // items get disappear events before tracking stops.
            attachStatusManager.storeCurrentInfo();
            attachStatusManager.clearCurrentInfo();
            attachStatusManager.onViewLocationChanged(outDirection);
            attachStatusManager.setAction(AttachStatusManager.Action.ACT_STOP);
        }
    }

}
