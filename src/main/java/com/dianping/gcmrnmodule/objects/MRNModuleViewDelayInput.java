package com.dianping.gcmrnmodule.objects;

import android.content.Context;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.cellnode.AttachStatus;

/**
 * A view input whose MRN view is not rendered yet: the page sizes its cell by the estimated
 * height (in px), and the input follows its cell's attach status, so it knows when the cell comes
 * onto the screen.
 */
public class MRNModuleViewDelayInput {

    private final Context context;
    private final int estimatedHeight;
    private AttachStatus attachStatus;

    public MRNModuleViewDelayInput(Context context, int estimatedHeight) {
        this.context = context;
        this.estimatedHeight = estimatedHeight;
    }

    public Context getContext() {
        return context;
    }

    public int getEstimatedHeight() {
        return estimatedHeight;
    }

    public AttachStatus getAttachStatus() {
        return attachStatus;
    }

    public void onStatusChange(AttachStatus status, ScrollDirection scrollDirection) {
        attachStatus = status;
    }
}
