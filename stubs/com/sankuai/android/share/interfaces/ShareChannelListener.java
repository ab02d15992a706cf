package com.sankuai.android.share.interfaces;

/**
 * Stand-in for the maker's share SDK (absent here): told which channel the user picked on the
 * share panel and how the share to it ended.
 */
public interface ShareChannelListener {
    void onShare(IShareBase.ShareType type, OnShareListener.ShareStatus status);

    void selectShareChannel(int channelId);
}
