/*
 * A ShareFilter that tests a type-128 item against the bean's URL, image URL, title and content.
 * It returns true when the combination is unusable, and false for a null item or any other type.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

/**
 * 检查当前的微信分享项是否合理
 */
public class Type128ContentFilter implements ShareFilter {


    ShareBaseBean shareBean;

    static {
        com.meituan.android.paladin.b.a("cedc807c71bc91142ba67af2aabf9bb3");
    }

    public Type128ContentFilter(ShareBaseBean bean) {
        this.shareBean = bean;
    }

    /**
     * A null bean gives true. The three branches below are tried in order, and the first match
     * sets the result to true.
     */
    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return false;
        } else if (shareItem.getType() == 128) {
            if (shareBean == null) {
                return true;
            } else {
                boolean result = false;
                // Branch order: no URL, image URL or content; or a URL with empty title and
                // content on a non-image share; or an image share lacking an image URL. For
                // example, URL set, title empty, content "x", not an image share gives false.
                if (TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getImageUrl()) && TextUtils.isEmpty(shareBean.getContent())) {
                    result = true;
                } else if (!TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getTitle()) && TextUtils.isEmpty(shareBean.getContent())&& !shareBean.isImageShare()) {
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
