/*
 * Declares how a handler builds the ShareHolder for a given share.
 */
package com.dianping.share.model;

import com.dianping.share.action.base.BaseShare;

public interface IShareHandler {
    public ShareHolder getShareHolder(BaseShare share);
}
