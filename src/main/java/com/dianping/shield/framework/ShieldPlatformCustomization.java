package com.dianping.shield.framework;

import com.dianping.shield.bridge.CommonShieldLogger;
import com.dianping.shield.bridge.PortalBridgeCreator;
import com.dianping.shield.component.utils.PageContainerThemeCreator;
import com.dianping.shield.component.utils.PageContainerThemeManager;
import com.dianping.shield.env.ShieldEnvironment;
import com.dianping.shield.runtime.ShieldRuntimeInterface;

/**
 * What an app sets once at start-up for all its Shield pages: its app id and build, the page
 * container theme, the bridge to the app, and the run-time services (monitor, prefetch).
 */
public class ShieldPlatformCustomization {

    public static final ShieldPlatformCustomization INSTANCE = new ShieldPlatformCustomization();

    private int appID;
    private PortalBridgeCreator portalBridgeCreator;
    private ShieldRuntimeInterface shieldRunTimeImpl;

    private ShieldPlatformCustomization() {
    }

    /**
     * Sets the app id and whether this is a debug build; Shield's log then goes to the app's code
     * log.
     */
    public void init(int appID, boolean isDebug) {
        this.appID = appID;
        ShieldEnvironment.INSTANCE.setDebug(isDebug);
        ShieldEnvironment.INSTANCE.setShieldLogger(new CommonShieldLogger());
    }

    public int getAppID() {
        return appID;
    }

    public void initPageContainerTheme(PageContainerThemeCreator creator) {
        PageContainerThemeManager.INSTANCE.init(creator);
    }

    public void setPortalBridgeCreator(PortalBridgeCreator portalBridgeCreator) {
        this.portalBridgeCreator = portalBridgeCreator;
    }

    public PortalBridgeCreator getPortalBridgeCreator() {
        return portalBridgeCreator;
    }

    public void initShieldRunTimeImpl(ShieldRuntimeInterface runtime) {
        this.shieldRunTimeImpl = runtime;
    }

    public ShieldRuntimeInterface getShieldRunTimeImpl() {
        return shieldRunTimeImpl;
    }
}
