/*
 * Share target contract: a label, an icon resource, and the action that shares a ShareHolder.
 */
package com.dianping.merchant.share;

import android.content.Context;

import com.dianping.share.model.ShareHolder;

public interface IShare {

    String getLabel();
    int getIconResId();
    void share(Context context,ShareHolder shareHolder);
}
