/*
 * A ShareFilter that returns true for a type-2 item that is unusable. A non-image share needs a
 * URL and a title, and an image share needs an image URL. A null item or another type gives false.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class Type2ContentFilter implements ShareFilter {

    ShareBaseBean shareBean;

    static {
        com.meituan.android.paladin.b.a("0a7b7ce35dd19fc8c5536e55e36a1a7d");
    }

    public Type2ContentFilter(ShareBaseBean bean) {
        this.shareBean = bean;
    }

    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return false;
        } else if (shareItem.getType() == 2) {
            // A null bean counts as unusable.
            if (shareBean == null) {
                return true;
            } else {
                boolean result = false;
                // Content is never consulted for type 2. A non-image share without a URL gives
                // true even when title and content are set, while an image share with no URL skips
                // to the third branch.
                if (TextUtils.isEmpty(shareBean.getUrl()) && !shareBean.isImageShare()) {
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
