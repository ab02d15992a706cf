/*
 * Mutable record of one mini-app's identity and runtime settings. It holds the id, name,
 * third-party flag, engine type and container type, each set through a plain setter. The user id
 * is not stored here; each call reads it from MCAccountManager.
 */
package com.meituan.doraemon.base;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.account.MCAccountManager;

/**
 * thirdParty :  是否三方开发者
 */

public class MiniAppEviroment {
    static {
        b.a("097ebec8c4e3005ee646046ef5bb3bdb");
    }

    String miniAppId;
    String miniAppName;
    /**
     * Defaults to "mrn" until setEngineType replaces it.
     */
    String engineType = "mrn";
    boolean thirdParty;

    //容器类型
    String containerType;

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public String getMiniAppName() {
        return miniAppName;
    }

    public void setMiniAppName(String appName) {
        this.miniAppName = appName;
    }

    public void setMiniAppId(String id) {
        this.miniAppId = id;
    }

    public String getMiniAppId() {
        return miniAppId;
    }

    public String getUserId() {
        // This reads the account manager's cached id on every call. It returns null while logged
        // out, or before the first update has run.
        return MCAccountManager.instance().getUserId();
    }

    public boolean getThirdParty() {
        return thirdParty;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getContainerType() {
        return containerType;
    }

    public void setContainerType(String containerType) {
        this.containerType = containerType;
    }

    @Override
    public String toString() {
        // The engine and container types are left out of this text.
        return "id:" + miniAppId + " name:" + miniAppName + " thirdParty:" + thirdParty;
    }
}
