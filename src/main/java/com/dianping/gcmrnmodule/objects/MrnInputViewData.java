/*
 * Adapts MRN inputs to the DynamicModuleViewData contract by holding either a ready view wrapper
 * or a delayed input, each filed by its runtime type in setViewInput. The getters answer from
 * whichever slot is set, preferring the wrapper for getViewInput but the delayed input for height
 * and status changes.
 */
package com.dianping.gcmrnmodule.objects;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.shield.dynamic.objects.DynamicModuleViewData;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.cellnode.AttachStatus;
import com.meituan.android.paladin.b;

public class MrnInputViewData extends DynamicModuleViewData {

    static {
        b.a("c7161ef3205ad0a95fdd6e6929aae139");
    }

    public MrnInputViewData() {

    }

    /**
     * setViewInput never clears the other slot, so both may be set at once.
     */
    private MRNModuleViewInput mrnInput;
    private MRNModuleViewDelayInput delayInput;

    @Override
    public Object getViewInput() {
        if (mrnInput != null) {
            return mrnInput;
        }

        if (delayInput != null) {
            return delayInput;
        }

        return null;
    }

    @Override
    public void setViewInput(Object viewInput) {
        // Null and objects of other types fail both checks and change nothing.
        if (viewInput instanceof MRNModuleViewInput) {
            mrnInput = (MRNModuleViewInput) viewInput;
        } else if (viewInput instanceof MRNModuleViewDelayInput) {
            delayInput = (MRNModuleViewDelayInput) viewInput;
        }
    }

    @Override
    public boolean hasInput() {
        return (mrnInput != null || delayInput != null);
    }

    @Override
    public int getInputWidth() {
        return 0;
    }

    @Override
    public int getInputHeight() {
        // Pixels become dips, and 0 comes back when neither source is usable.
        if (this.delayInput != null) {
            return ViewUtils.px2dip(delayInput.getContext(), delayInput.getEstimatedHeight());
        } else if (mrnInput != null && mrnInput.view != null) {
            return ViewUtils.px2dip(mrnInput.view.getContext(), mrnInput.view.getHeight());
        } else {
            return 0;
        }
    }

    @Override
    public void onStatusChanged(AttachStatus status, ScrollDirection scrollDirection) {
        if (this.delayInput != null) {
            this.delayInput.onStatusChange(status, scrollDirection);
        }
    }
}
