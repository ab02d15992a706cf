package com.dianping.shield.node.adapter;

import com.dianping.agentsdk.framework.AutoExposeViewType;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.status.AttachStatusListener;
import com.dianping.shield.node.adapter.status.StatusHost;
import com.dianping.shield.node.cellnode.AttachStatus;
import com.dianping.shield.node.cellnode.CellAttachEvent;
import com.dianping.shield.node.cellnode.CellNode;
import com.dianping.shield.node.cellnode.CellRecord;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Tracks the attach status of cell nodes and can force nodes of listed cells out of its maps,
 * reporting them as detached.
 */
public class CellExposeManager extends AttachStatusManager<CellNode> {

    private ArrayList<CellRecord> visibleCells;

    public CellExposeManager(StatusHost host) {
        super(host);
        initIgnoreFilter();
    }

    /**
     * Stores the cell list; attached nodes of listed cells are reported as detached
     * and dropped from the status maps.
     * @param mVisibleCells cell list
     */
    public void setVisibleCells(ArrayList<CellRecord> mVisibleCells) {
        visibleCells = mVisibleCells;

        // The list is stored before this check, so later visibility checks see it even when there
        // is nothing to detach.
        if(attachStatuses == null || attachStatuses.size() == 0 || positions == null || positions.size() == 0)
            return;

        // Removal waits for a second pass because removing from attachStatuses while iterating its
        // key set would throw ConcurrentModificationException.
        ArrayList<CellNode> cellsShouldBeRemoved = new ArrayList<>();
        for(CellNode node : attachStatuses.keySet()){
            if(isCellVisible(node) && attachStatuses.get(node) != AttachStatus.DETACHED){
                cellsShouldBeRemoved.add(node);

                //manually notify listeners of the detach
                if(listeners != null && !listeners.isEmpty()) {
                    for(AttachStatusListener listener  : listeners){
                        // Each event carries the node's last position and previous status, so it
                        // must be built before the maps are cleared below.
                        listener.onStatusChanged(new CellAttachEvent<CellNode>(
                                positions.get(node),
                                node,
                                attachStatuses.get(node),
                                AttachStatus.DETACHED,
                                ScrollDirection.OUT_STATIC,
                                null));
                    }

                }
            }
        }
        //remove cells from status maps
        for(CellNode node : cellsShouldBeRemoved){
            attachStatuses.remove(node);
            positions.remove(node);
        }
    }

    /**
     * Adds a filter matching IgnoreScrolling cells while the scroll direction is not static
     */
    private void initIgnoreFilter(){
        filters().add(new Function1<AttachInfo<CellNode>, Boolean>() {
            @Override
            public Boolean invoke(AttachInfo<CellNode> info) {
                AutoExposeViewType.Type type = null;
                if(info.getNode().detail != null){
                    type = info.getNode().detail.getExposeType();
                }
                if(type == AutoExposeViewType.Type.IgnoreScrolling){
                    // Such cells are filtered only while scrolling; with a STATIC direction they
                    // pass through.
                    return info.getDirection() != ScrollDirection.STATIC;
                }
                return false;
            }
        });
    }

    /**
     * get whether the cell of a node is in the stored cell list
     * @param node cell node to observe
     * @return whether the cell is listed
     */
    private boolean isCellVisible(CellNode node){
        // A node lacking detail or adapter is compared against a null context.
        CellRecord context = node.detail != null && node.detail.adapter != null ? node.detail.adapter.context : null;
        for(CellRecord record : visibleCells){
            if(record.equals(context))
                return true;
        }
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
        super.reset();
        // The list is cleared in place, so a caller still holding the list given to
        // setVisibleCells sees it emptied too.
        if(visibleCells != null)
            visibleCells.clear();
    }
}
