package com.sankuai.android.share.interfaces;

/**
 * Stand-in for the maker's share SDK (absent here): told how a share to one channel ended.
 */
public interface OnShareListener {
    enum ShareStatus {
        COMPLETE, FAILED, CANCEL
    }

    void share(IShareBase.ShareType type, ShareStatus status);
}
