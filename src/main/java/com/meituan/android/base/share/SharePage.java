package com.meituan.android.base.share;

import com.meituan.android.common.statistics.Statistics;

/**
 * The page a share starts from, as share reports name it ("belongPage", "pagenm"): the page the
 * statistics channel has open now.
 */
public final class SharePage {
    private SharePage() {
    }

    public static String getPageName() {
        String page = Statistics.getPageName();
        return page == null ? "" : page;
    }
}
