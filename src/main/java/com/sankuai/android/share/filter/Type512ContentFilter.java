/*
 * A ShareFilter that returns true for a type-512 item that is unusable. It combines the type-1
 * rule for a missing URL with the type-2 rule for a missing title.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class Type512ContentFilter implements ShareFilter {

    ShareBaseBean shareBean;

    static {
        com.meituan.android.paladin.b.a("c09e609c8b36cedd2ec4c77ac5821e79");
    }

    public Type512ContentFilter(ShareBaseBean bean) {
        this.shareBean = bean;
    }


    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return false;
        } else if (shareItem.getType() == 512) {
            // A null bean gives true.
            if (shareBean == null) {
                return true;
            } else {
                boolean result = false;
                // Unlike the type-2 filter, a non-image share without a URL is accepted when it
                // has content. For example, empty URL with content "c" gives false.
                if ((TextUtils.isEmpty(shareBean.getUrl())) && !shareBean.isImageShare() && TextUtils.isEmpty(shareBean.getContent())) {
                    result = true;
                } else if (!TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getTitle()) && !shareBean.isImageShare()) {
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
