package com.sankuai.xm.ui.listener.handler;

import android.app.Activity;

/**
 * What a chat channel does when a message row's avatar is tapped: a user's, or, in a public
 * account's chat, the discussing user's (with the account's id when it is not the sender).
 */
public interface AvatarClickHandler {

    void onAvatarClick(Activity activity, long uid, String name);

    void onDiscussAvatarClick(Activity activity, long uid, String name);

    void onDiscussAvatarClick(Activity activity, long chatId, long uid, String name);
}
