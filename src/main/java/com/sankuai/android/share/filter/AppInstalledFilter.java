/*
 * A ShareFilter that returns true for share items of type 512 or 2 when
 * AppInstallChecker.isQqInstalled or ShareMetaDataUtil.hasQqKey fails for the held Context. Every
 * other type gives false, while a null item gives true.
 */
package com.sankuai.android.share.filter;

import android.content.Context;

import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.util.AppInstallChecker;
import com.sankuai.android.share.util.ShareMetaDataUtil;

public class AppInstalledFilter implements ShareFilter {
    Context context;

    static {
        com.meituan.android.paladin.b.a("311f6fd71d7c2875573ef08c2b4f9591");
    }

    public AppInstalledFilter(Context context) {
        this.context = context;
    }
    /**
     * Both checks must pass for a 512 or 2 item to give false. For example, type 2 with the app
     * installed but no key returns true, and type 128 returns false without any check.
     */
    @Override
    public boolean accept(ShareItem shareItem) {
        if (shareItem == null){
            return true;
        }
        if (shareItem.getType() == 512 || shareItem.getType() == 2){
            if (!AppInstallChecker.isQqInstalled(context) || !ShareMetaDataUtil.hasQqKey(context)){
                return true;
            }
        } else {
            return false;
        }
        return false;
    }
}
