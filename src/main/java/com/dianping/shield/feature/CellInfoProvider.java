package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.ViewExtraInfo2;

/**
 * A cell that tells about the set-top view of a section.
 */
public interface CellInfoProvider {
    ViewExtraInfo2 getCellViewInfo(int section);
}
