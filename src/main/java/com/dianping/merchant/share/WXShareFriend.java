/*
 * Share target that sends a ShareHolder to a WeChat friend through WXHelper, using the holder's
 * bitmap or else a thumbnail fetched from its image URL.
 */
package com.dianping.merchant.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.dianping.dppos.R;
import com.dianping.dppos.wxapi.WXHelper;
import com.dianping.share.model.ShareHolder;

public class WXShareFriend implements IShare {

    @Override
    public void share(Context context, ShareHolder shareHolder) {
        // When the app is not installed nothing is sent and no message is shown.
        if (WXHelper.isWXAppInstalled(context)) {
            WXHelper.shareWithFriend(context,
                    shareHolder.getTitle(),
                    shareHolder.getDesc(),
                    shareHolder.getBitmap() == null ?
                            getThumbnail(context, shareHolder.getImageUrl()) : shareHolder.getBitmap(),
                    shareHolder.getWebUrl(),
                    shareHolder.getExtra());
        }
    }

    /**
     * Also used by WXShareFriends. The result is always square and at most 110 px a side, smaller
     * when the source is smaller.
     */
    public static Bitmap getThumbnail(Context context, String url){
        return ImageUtil.getAdjustedThumbnail(context,url, 110,
                110);
    }

    @Override
    public String getLabel() {
        return "微信好友";
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_to_icon_wx;
    }
}
