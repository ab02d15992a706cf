/*
 * Avatar click callbacks, one per kind; each gets a Context, a long sid and a String cid, and the
 * last method also a uid.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

public interface AvatarClickListener {
    void avatarInfoClick(Context context, long sid, String cid);

    void avatarGroupInfoClick(Context context, long sid, String cid);

    void avatarPubInfoClick(Context context, long sid, String cid);

    void avatarPubKFInfoClick(Context context, long sid, long uid, String cid);
}
