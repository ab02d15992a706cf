/*
 * A ShareFilter that returns true only for a type-1024 item whose bean has nothing usable to
 * share. A null item or any other type gives false.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class Type1024ContentFilter implements ShareFilter {

    ShareBaseBean shareBean;

    static {
        com.meituan.android.paladin.b.a("2c0aa3496d2f18fa6511b4f4a7d80e58");
    }

    public Type1024ContentFilter(ShareBaseBean bean) {
        this.shareBean = bean;
    }


    /**
     * With a null bean this returns true. An image share with a non-empty image URL returns false
     * at once. Otherwise the result is true only when both content and title are empty. For
     * example, a non-image bean with title "a" and empty content gives false, and an image share
     * with an empty image URL and empty text gives true.
     */
    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return false;
        } else if (shareItem.getType() == 1024) {
            if (shareBean == null) {
                return true;
            } else {
                boolean result = false;
                if (shareBean.isImageShare()) {
                    if (!TextUtils.isEmpty(shareBean.getImageUrl())) {//图片不为空
                        return false;
                    }
                }
                if (TextUtils.isEmpty(shareBean.getContent()) && TextUtils.isEmpty(shareBean.getTitle())) {
                    result = true;
                }
                return result;
            }
        }
        return false;
    }

}
