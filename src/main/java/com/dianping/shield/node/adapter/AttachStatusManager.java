package com.dianping.shield.node.adapter;

import android.graphics.Rect;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.status.AttachItemProvider;
import com.dianping.shield.node.adapter.status.AttachStatusCallback;
import com.dianping.shield.node.adapter.status.AttachStatusListener;
import com.dianping.shield.node.adapter.status.ElementList;
import com.dianping.shield.node.adapter.status.ElementStatusEventListener;
import com.dianping.shield.node.adapter.status.StatusHost;
import com.dianping.shield.node.adapter.status.ViewLocationRectInterface;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.AttachStatus;
import com.dianping.shield.node.cellnode.CellAttachEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the attach status of the elements of one container (a scroll, pager or grid of views) while
 * it runs (between ACT_START and ACT_STOP): each time the container's elements move, the elements
 * count as in sight while the container's rectangle is, and every change of an element's status is
 * told to the element list's listeners. The rectangle last measured can be stored and read again
 * in place of a new one (a cell forced out of sight and back in).
 */
public class AttachStatusManager<T> extends AbstractAttachManager<T> implements ViewLocationChangeProcessor<T> {

    public enum Action {
        ACT_START, ACT_STOP
    }

    private final ViewLocationRectInterface rectInterface;
    private ElementList<T> elementList;
    private Action action = Action.ACT_STOP;
    /** Items given by a provider (a row's views), measured against the host's rectangle. */
    private AttachItemProvider<T> itemProvider;
    private AttachStatusCallback statusCallback;
    /** Told of every item's change, beside the provider's own listeners. */
    protected final ArrayList<AttachStatusListener<T>> listeners = new ArrayList<>();

    /** The rectangle measured last, null once cleared; and the one stored. */
    private Rect currentRect;
    private boolean currentInfoCleared;
    private Rect storedRect;
    private boolean needLoadStore;

    public AttachStatusManager(final ViewLocationRectInterface rectInterface) {
        super(new StatusHost() {
            @Override
            public Rect getHostRect() {
                return rectInterface.getActualRect();
            }
        });
        this.rectInterface = rectInterface;
    }

    /** Measures its items against the host's rectangle (a container's edges). */
    public AttachStatusManager(StatusHost host) {
        super(host);
        this.rectInterface = null;
    }

    public void setItemProvider(AttachItemProvider<T> itemProvider) {
        this.itemProvider = itemProvider;
    }

    public void setStatusCallback(AttachStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * The provider's items count as in sight while the host's rectangle is; each item whose status
     * changes is told to the provider's listeners and to this manager's, with its position and the
     * direction of the move.
     */
    @Override
    public void onScrollDirection(ScrollDirection direction) {
        if (itemProvider == null) {
            return;
        }
        Rect rect = getHostRect();
        AttachStatus status = rect != null && !rect.isEmpty() ? AttachStatus.FULLY_ATTACHED : AttachStatus.DETACHED;
        for (int i = 0; i < itemProvider.getItemCount(); i++) {
            T item = itemProvider.getItem(i);
            AttachStatus old = attachStatuses.get(item);
            if (old == null) {
                old = AttachStatus.DETACHED;
            }
            attachStatuses.put(item, status);
            positions.put(item, i);
            if (old == status) {
                continue;
            }
            CellAttachEvent<T> event = new CellAttachEvent<>(i, item, old, status, direction, null);
            ArrayList<AttachStatusListener<T>> told = new ArrayList<>(listeners);
            ArrayList<AttachStatusListener<T>> own = itemProvider.getStatusListeners();
            if (own != null) {
                told.addAll(own);
            }
            for (AttachStatusListener<T> listener : told) {
                listener.onStatusChanged(event);
            }
        }
    }

    public void setElementList(ElementList<T> elementList) {
        this.elementList = elementList;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public void onViewLocationChanged(ScrollDirection direction) {
        if (action != Action.ACT_START || elementList == null) {
            return;
        }
        Rect rect;
        if (currentInfoCleared) {
            rect = null;
            currentInfoCleared = false;
        } else if (needLoadStore && storedRect != null) {
            rect = new Rect(storedRect);
        } else {
            rect = rectInterface.getActualRect();
        }
        currentRect = rect;
        AttachStatus status = rect != null && !rect.isEmpty() ? AttachStatus.FULLY_ATTACHED : AttachStatus.DETACHED;
        for (int i = 0; i < elementList.size(); i++) {
            T element = elementList.getDisplayElement(i);
            if (element == null) {
                continue;
            }
            AttachStatus old = attachStatuses.get(element);
            if (old == null) {
                old = AttachStatus.DETACHED;
            }
            attachStatuses.put(element, status);
            if (old == status) {
                continue;
            }
            ArrayList<ElementStatusEventListener<T>> listeners = elementList.getEventDispatcherList();
            if (listeners != null) {
                for (ElementStatusEventListener<T> listener : listeners) {
                    listener.onElementStatusChanged(new AppearanceDispatchData<T>(i, element, old, status));
                }
            }
        }
    }

    /** Forgets every element's status, so the next change tells each again. */
    public void clear() {
        attachStatuses.clear();
    }

    public void setNeedLoadStore(boolean needLoadStore) {
        this.needLoadStore = needLoadStore;
    }

    public void storeCurrentInfo() {
        storedRect = currentRect == null ? null : new Rect(currentRect);
    }

    /** The next change measures nothing in sight. */
    public void clearCurrentInfo() {
        currentRect = null;
        currentInfoCleared = true;
    }

    public void clearStoredPositionInfo() {
        storedRect = null;
        needLoadStore = false;
    }
}
