package com.sankuai.android.share.filter;

import com.sankuai.android.share.bean.ShareItem;

/**
 * One rule of the share panel: accept returns true for a channel item that the panel must leave
 * out (its app or key is missing, or the content does not fit the channel).
 */
public interface ShareFilter {
    boolean accept(ShareItem shareItem);
}
