package com.dianping.shield.dynamic.objects;

import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.cellnode.AttachStatus;

/**
 * The computed input of one view item, as its renderer made it (a Picasso input, a VC input, an
 * MRN view's data); its size is the painted size in dp.
 */
public abstract class DynamicModuleViewData {

    public abstract void setViewInput(Object input);

    public abstract Object getViewInput();

    public abstract boolean hasInput();

    public abstract int getInputHeight();

    public abstract int getInputWidth();

    /** The cell the input shows in changed its attach status; an input that waits for it overrides this. */
    public void onStatusChanged(AttachStatus status, ScrollDirection scrollDirection) {
    }
}
