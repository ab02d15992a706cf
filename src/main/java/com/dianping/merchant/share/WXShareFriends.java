/*
 * Same flow as WXShareFriend, but posts to WeChat Moments through shareWithFriends and reuses the
 * inherited thumbnail fetch.
 */
package com.dianping.merchant.share;

import android.content.Context;

import com.dianping.dppos.R;
import com.dianping.dppos.wxapi.WXHelper;
import com.dianping.share.model.ShareHolder;

public class WXShareFriends extends WXShareFriend {


    @Override
    public void share(Context context, ShareHolder shareHolder) {
        // As in the parent, nothing is sent and no message is shown when the app is missing.
        if (WXHelper.isWXAppInstalled(context)) {
            WXHelper.shareWithFriends(context,
                    shareHolder.getTitle(),
                    shareHolder.getDesc(),
                    shareHolder.getBitmap() == null ?
                            getThumbnail(context, shareHolder.getImageUrl()) : shareHolder.getBitmap(),
                    shareHolder.getWebUrl(),
                    shareHolder.getExtra());
        }
    }



    @Override
    public String getLabel() {
        return "微信朋友圈";
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_to_icon_wxq;
    }
}
