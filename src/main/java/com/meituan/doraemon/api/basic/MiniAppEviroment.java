/*
 * Mutable holder of a mini app's identity and container settings: id, name, version, engine type,
 * container type and a third-party flag. The fields are package-private, so code in the same
 * package can assign them directly as well as through the setters. The user id is not stored here.
 */
package com.meituan.doraemon.api.basic;

import com.meituan.android.paladin.b;

public class MiniAppEviroment {
     String miniAppId;
     String miniAppName;
     String miniAppVersion;
     /**
      * Stays "mrn" until setEngineType changes it.
      */
     String engineType = "mrn";
     String containerType;
     boolean thirdParty;

    static {
        b.a("e0c3f6065fd560994fc0e48b71e584b7");
    }

    public MiniAppEviroment() {

    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public String getMiniAppName() {
        return miniAppName;
    }

    public void setMiniAppName(String miniAppName) {
        this.miniAppName = miniAppName;
    }

    public void setMiniAppId(String miniAppId) {
        this.miniAppId = miniAppId;
    }

    public String getMiniAppId() {
        return miniAppId;
    }

    public String getMiniAppVersion() {
        return miniAppVersion;
    }

    public void setMiniAppVersion(String miniAppVersion) {
        this.miniAppVersion = miniAppVersion;
    }

    public String getUserId() {
        // Read from the APIEnviroment singleton on each call, so every instance reports the same
        // current user id.
        return APIEnviroment.getInstance().getUserId();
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

    public String toString() {
        // Includes only the id, the name and the third-party flag.
        return "id:" + miniAppId + " name:" + miniAppName + " thirdParty:" + thirdParty;
    }
}
