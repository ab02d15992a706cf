/*
 * A ShareFilter for type-4096 items that depends only on the bean's extra field. A null bean also
 * gives true, and a null item or other types give false.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

/**
 * 自定义分享项，额外信息为空时返回 true
 */
public class Type4096ExtraFilter implements ShareFilter {

    ShareBaseBean shareBean;

    static {
        com.meituan.android.paladin.b.a("91d13940df54290708d5254114075465");
    }

    public Type4096ExtraFilter(ShareBaseBean bean) {
        this.shareBean = bean;
    }


    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return false;
        } else if (shareItem.getType() == 4096) {
            // A null bean counts the same as an empty extra.
            if (shareBean == null) {
                return true;
            }
            else if (TextUtils.isEmpty(shareBean.getExtra())) {
                return true;
            }
        }
        return false;

    }
}
