/*
 * Process-wide pool of reusable BreakPointModel objects. getBreakPointModel hands out a pooled
 * model or a new one, and returnBreakPointModel clears a model and pools it again. At most ten
 * models are kept, and every access to the list holds the class lock.
 */
package com.dianping.starman.breakpoint;

import com.meituan.android.paladin.b;

import java.util.LinkedList;

public class BreakPointFlyWeightManager {
    static {
        b.a("aec51efcc70c367444eb93f6bd7cb6d6");
    }

    private static final int maxNumber = 10;

    private LinkedList<BreakPointModel> breakPointModelList = new LinkedList<>();

    private static volatile BreakPointFlyWeightManager breakPointFlyWeightManager;

    private BreakPointFlyWeightManager() {

    }

    public static BreakPointFlyWeightManager instance() {
        if (breakPointFlyWeightManager == null) {
            synchronized (BreakPointFlyWeightManager.class) {
                if (breakPointFlyWeightManager == null) {
                    breakPointFlyWeightManager = new BreakPointFlyWeightManager();
                }
            }
        }
        return breakPointFlyWeightManager;
    }

    /**
     * poll takes from the head, which is where push adds, so the most recently returned model is
     * handed out first. An empty pool falls through to a fresh instance.
     */
    public BreakPointModel getBreakPointModel() {
        BreakPointModel breakPointModel = null;
        synchronized (BreakPointFlyWeightManager.class) {
            if (!breakPointModelList.isEmpty()) {
                breakPointModel = breakPointModelList.poll();
            }
        }
        if (breakPointModel == null) {
            breakPointModel = new BreakPointModel();
        }

        return breakPointModel;
    }

    /**
     * A null model is ignored. Any other model is cleared before the size check, so one that is
     * dropped because ten are already pooled is still left cleared.
     */
    public void returnBreakPointModel(BreakPointModel model) {
        if (model == null) {
            return;
        }
        model.clear();
        synchronized (BreakPointFlyWeightManager.class) {
            if (breakPointModelList.size() < maxNumber) {
                breakPointModelList.push(model);
            }
        }
    }
}
