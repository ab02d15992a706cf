/*
 * A ShareFilter for type-2048 items that also returns true when the bean itself is null. A null
 * item or any other type falls through to false.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

/**
 * 类型为 2048 的分享项的过滤器，链接、标题和内容都为空时返回 true
 */
public class Type2048EmptyFilter implements ShareFilter {


    ShareBaseBean shareBean;

    static {
        com.meituan.android.paladin.b.a("cf3b0f2181d09c646e9826c1e865f1ba");
    }

    public Type2048EmptyFilter(ShareBaseBean bean) {
        this.shareBean = bean;
    }

    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return false;
        } else if (shareItem.getType() == 2048) {
            // Title and content alone are enough to give false. For example, empty URL with title
            // "t" returns false.
            if (shareBean == null) {
                return true;
            } else if ((TextUtils.isEmpty(shareBean.getUrl())) && TextUtils.isEmpty(shareBean.getTitle()) && TextUtils.isEmpty(shareBean.getContent())) {
                return true;
            }
        }
        return false;
    }
}
