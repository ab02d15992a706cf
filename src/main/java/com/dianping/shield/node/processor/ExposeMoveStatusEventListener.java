package com.dianping.shield.node.processor;

import android.os.Handler;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.AppearanceEvent;
import com.dianping.shield.node.cellnode.MoveStatusEventListener;
import com.dianping.shield.node.useritem.ExposeInfo;

/**
 * Counts an element's exposures: once it shows as much as its expose info asks (any part, or the
 * whole for a COMPLETE scope) and stays so for the stay time, it is exposed, up to the most
 * exposures allowed. Leaving sight before the stay time is up cancels that exposure.
 */
public class ExposeMoveStatusEventListener<T> implements MoveStatusEventListener<T> {
    private final ExposeMoveStatusEventInfoHolder holder;
    private final ExposeInfo exposeInfo;
    private final Handler handler;

    public ExposeMoveStatusEventListener(ExposeMoveStatusEventInfoHolder holder, ExposeInfo exposeInfo, Handler handler) {
        this.holder = holder;
        this.exposeInfo = exposeInfo;
        this.handler = handler;
    }

    @Override
    public void onAppeared(AppearanceEvent event, final AppearanceDispatchData<T> data) {
        if (event != appearEvent() || holder.pendingExpose != null || holder.exposedCount >= exposeInfo.maxExposeCount) {
            return;
        }
        holder.pendingExpose = new Runnable() {
            @Override
            public void run() {
                holder.pendingExpose = null;
                holder.exposedCount++;
                if (exposeInfo.agentExposeCallback != null) {
                    exposeInfo.agentExposeCallback.onExpose(exposeInfo.data, holder.exposedCount, null, null);
                }
            }
        };
        handler.postDelayed(holder.pendingExpose, Math.max(0, exposeInfo.stayDuration));
    }

    @Override
    public void onDisappeared(AppearanceEvent event, AppearanceDispatchData<T> data) {
        if (event != disappearEvent() || holder.pendingExpose == null) {
            return;
        }
        handler.removeCallbacks(holder.pendingExpose);
        holder.pendingExpose = null;
    }

    private AppearanceEvent appearEvent() {
        return exposeInfo.exposeScope == ExposeScope.COMPLETE ? AppearanceEvent.FULLY_APPEAR : AppearanceEvent.PARTLY_APPEAR;
    }

    private AppearanceEvent disappearEvent() {
        return exposeInfo.exposeScope == ExposeScope.COMPLETE ? AppearanceEvent.FULLY_DISAPPEAR : AppearanceEvent.PARTLY_DISAPPEAR;
    }
}
