/*
 * A ShareFilter that applies the same three empty-content checks as the type-128 filter to
 * type-256 items. The difference is that the title is read through getTitle with
 * ShareType.WEIXIN_CIRCLE. A null item or another type gives false.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.interfaces.IShareBase;

public class Type256ContentFilter implements ShareFilter {
    ShareBaseBean shareBean;

    static {
        com.meituan.android.paladin.b.a("e2c04cf18a9e341c46435e2c54101ebb");
    }

    public Type256ContentFilter(ShareBaseBean bean) {
        this.shareBean = bean;
    }

    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return false;
        } else if (shareItem.getType() == 256) {
            // A null bean gives true before any field is read.
            if (shareBean == null) {
                return true;
            }
            if (TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getImageUrl()) && TextUtils.isEmpty(shareBean.getContent())) {
                return true;
            } else if (!TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getContent()) && TextUtils.isEmpty(shareBean.getTitle(IShareBase.ShareType.WEIXIN_CIRCLE))&& !shareBean.isImageShare()) {
                return true;
            } else if (shareBean.isImageShare() && TextUtils.isEmpty(shareBean.getImageUrl())) {
                return true;
            }
        }
        return false;
    }

}
