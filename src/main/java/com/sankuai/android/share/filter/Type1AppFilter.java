/*
 * A ShareFilter that returns true for type-1 items when AppInstallChecker.isWeiboInstalled or
 * ShareMetaDataUtil.hasWeiboKey fails. A null item gives true, and any other type gives false.
 */
package com.sankuai.android.share.filter;

import android.content.Context;

import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.util.AppInstallChecker;
import com.sankuai.android.share.util.ShareMetaDataUtil;

public class Type1AppFilter implements ShareFilter {

    Context context;

    static {
        com.meituan.android.paladin.b.a("de61ddacc74494baf867829109dd2e67");
    }

    public Type1AppFilter(Context context) {
        this.context = context;
    }

    /**
     * Only type 1 reaches the install and key checks. For example, type 1 with the app installed
     * and a key present returns false.
     */
    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null) {
            return true;
        }
        int type = shareItem.getType();
        if (type == 1){
            if (!AppInstallChecker.isWeiboInstalled(context) || !ShareMetaDataUtil.hasWeiboKey(context)) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }
}
