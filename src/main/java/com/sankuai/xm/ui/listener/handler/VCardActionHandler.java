package com.sankuai.xm.ui.listener.handler;

import android.content.Context;

/**
 * What a tap on a card message opens, by the card's kind (a user, a group or a public account),
 * set per channel.
 */
public interface VCardActionHandler {
    void onUserCardClick(Context context, long uid, String name);

    void onGroupCardClick(Context context, long gid, String name);

    void onPubCardClick(Context context, long pubUid, String name);
}
