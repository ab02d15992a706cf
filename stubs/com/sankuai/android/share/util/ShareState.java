package com.sankuai.android.share.util;

import android.app.Activity;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;

/**
 * Stand-in for the maker's share SDK (absent here). Sharing straight to one platform needs that
 * platform's app and SDK, which this build has none of: every share ends as FAILED.
 */
public final class ShareState {
    /** Whether a share panel is up now. */
    public static boolean showing;

    private ShareState() {
    }

    public static void share(Activity activity, IShareBase.ShareType type, ShareBaseBean bean, OnShareListener listener) {
        if (listener != null) {
            listener.share(type, OnShareListener.ShareStatus.FAILED);
        }
    }
}
