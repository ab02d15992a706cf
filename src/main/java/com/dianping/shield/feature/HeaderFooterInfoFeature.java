package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.ViewExtraInfo2;

/**
 * A cell that tells about the set-top views of its section headers and footers.
 */
public interface HeaderFooterInfoFeature {
    ViewExtraInfo2 getHeaderViewInfo(int section);

    ViewExtraInfo2 getFooterViewInfo(int section);
}
