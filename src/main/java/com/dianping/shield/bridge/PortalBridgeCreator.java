package com.dianping.shield.bridge;

import com.dianping.portal.feature.BindCaptureProviderInterface;
import com.dianping.portal.feature.EnvironmentParamsInterface;
import com.dianping.portal.feature.LoginProviderInterface;
import com.dianping.portal.feature.ServiceProviderInterface;
import com.dianping.portal.feature.TitleBarProviderInterface;
import com.dianping.portal.feature.UTMInterface;
import com.dianping.shield.manager.PortalBridge;

/**
 * Makes the bridges through which a Shield page reaches its host app (services, account, location,
 * campaign tags, title bar). An app sets its creator through ShieldPlatformCustomization.
 */
public abstract class PortalBridgeCreator {

    public abstract PortalBridge createPortalBridge();

    public abstract ServiceProviderInterface createServiceProvider();

    public abstract LoginProviderInterface createLoginProvider();

    public abstract EnvironmentParamsInterface createEnvironmentParamsProvider();

    public abstract UTMInterface createUTMProvider();

    public abstract TitleBarProviderInterface createTitleBarProvider();

    public abstract BindCaptureProviderInterface createBindCaptureProvider();
}
