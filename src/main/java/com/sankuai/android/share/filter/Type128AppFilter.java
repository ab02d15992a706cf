/*
 * A ShareFilter that returns true for type 128 or 256 items when
 * AppInstallChecker.isWeixinInstalled or ShareMetaDataUtil.hasWeixinKey fails. A null item also
 * gives true, and other types give false.
 */
package com.sankuai.android.share.filter;

import android.content.Context;

import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.util.AppInstallChecker;
import com.sankuai.android.share.util.ShareMetaDataUtil;

public class Type128AppFilter implements ShareFilter {
    Context context;

    static {
        com.meituan.android.paladin.b.a("53fff0f7e9b4c88e73ded992bf78a430");
    }

    public Type128AppFilter(Context context) {
        this.context = context;
    }
    /**
     * Either failed check is enough. For example, type 256 with the app installed but no key
     * returns true, and type 1 returns false without consulting the Context.
     */
    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null){
            return true;
        }
        int type = shareItem.getType();
        if (type == 128 || type == 256) {
            if (!AppInstallChecker.isWeixinInstalled(context) || !ShareMetaDataUtil.hasWeixinKey(context)) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }
}
