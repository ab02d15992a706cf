/*
 * Startup sequence for Picasso and Shield. init first sets up the client manager, the Picasso
 * environment, the Picasso cache and the JS cache from the application instance. It then
 * configures Shield with the same constant 3, the debug flag, a page container theme and a portal
 * bridge creator.
 */
package com.dianping.shield;

import com.dianping.app.Environment;
import com.dianping.app.StatisticManager;
import com.dianping.babel.client.ClientManager;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picassocache.PicassoCache;
import com.dianping.shield.framework.ShieldPlatformCustomization;

/**
 * @desc Shield 初始化
 */
public class ShieldInit {
    public static void init() {

	    picassoInit();

        // Passes the same constant 3 that picassoInit gives Picasso as its app ID.
        ShieldPlatformCustomization.INSTANCE.init(3, Environment.isDebug());
        ShieldPlatformCustomization.INSTANCE.initPageContainerTheme(new MerPageContainerThemeCreator());
        ShieldPlatformCustomization.INSTANCE.setPortalBridgeCreator(new MerPortalBridgeCreator());
    }

    /**
     * Every step dereferences MerBaseApplication.instance(), so the application must exist before
     * init runs.
     */
    private static void picassoInit() {
        //初始化ClientManager
        ClientManager.getInstance().init(MerBaseApplication.instance(), MerBaseApplication.instance().mapiService());
        //初始化一下Picasso，向Picasso提供一下APPID和是否是debug版本
        PicassoManager.setPicassoEnvironment(MerBaseApplication.instance(), 3, Environment.isDebug(),
                StatisticManager.getInstance().getUnionId());
        PicassoCache.INSTANCE.init(MerBaseApplication.instance());
        //初始化一下Picasso的缓存
        PicassoJSCacheManager.init(MerBaseApplication.instance(), MerBaseApplication.instance().mapiService());
    }
}
