/*
 * A ShareFilter that returns true for a type-1 item when the bean offers neither text nor a usable
 * image. A null item or another type gives false.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class Type1ContentFilter implements ShareFilter {

    ShareBaseBean shareBean;

    static {
        com.meituan.android.paladin.b.a("268747476daed8d90d08ed34e4378788");
    }

    public Type1ContentFilter(ShareBaseBean bean) {
        this.shareBean = bean;
    }


    /**
     * 只需要检查文本或者图片其中一个就可以发送微博分享
     */
    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return false;
        } else if (shareItem.getType() == 1) {
            // A missing bean is treated as having nothing to share.
            if (shareBean == null) {
                return true;
            } else {
                boolean result = false;
                // A non-image share needs a URL or content. An image share needs an image URL, and
                // its text is ignored. For example, a non-image bean with empty URL but content
                // "hi" gives false, while an image share with title and content but no image URL
                // gives true.
                if ((TextUtils.isEmpty(shareBean.getUrl()) && !shareBean.isImageShare()) && TextUtils.isEmpty(shareBean.getContent())) {
                    result = true;
                } else if (shareBean.isImageShare() && TextUtils.isEmpty(shareBean.getImageUrl())) {
                    result = true;
                }
                return result;
            }
        }
        return false;
    }
}
