/*
 * Exposes one shared preference object, opened under the name map_androidsdk, with a getter and
 * setter for each fixed key such as map_config, uuid, sig, map_key, the identity keys and appId.
 * Each getter passes a fallback for an absent value: null for map_config, uuid and sig, an empty
 * string for map_key, and 0 for appId.
 */
package com.sankuai.meituan.mapsdk.mapcore.preference;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

public class MapPreference extends BasePreference {

    private static MapPreference instance;

    static {
        b.a("a2c25faf2a3e23790f9e4a2d53ef3ad9");
    }

    /**
     * The first call builds the instance from its context; every later call returns that same
     * object and ignores its own context argument.
     */
    public static MapPreference getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MapPreference(context);
        }
        return instance;
    }

    private MapPreference(@NonNull Context context) {
        super(context, "map_androidsdk");
    }

    public String getMapConfig() {
        return store.b("map_config", (String) null);
    }

    public void setMapConfig(String mapConfig) {
        store.a("map_config", mapConfig);
    }

    public String getUuid() {
        return store.b("uuid", (String) null);
    }

    public void setUuid(String uuid) {
            store.a("uuid", uuid);
    }

    public String getSig() {
        return store.b("sig", (String) null);
    }

    public void setSig(String sig) {
        store.a("sig", sig);
    }

    public void setMapKey(String key) {
        store.a("map_key", key);
    }

    /** A value the SDK keeps under its own key; null when none was kept. */
    public String getString(String key) {
        return store.b(key, (String) null);
    }

    public String getMapKey() {
        return store.b("map_key", "");
    }

    public void setIdentityUserKey(String identityUserKey) {
        store.a("identity_user_key", identityUserKey);
    }

    public String getIdentityUserKey() {
        return store.b("identity_user_key", "meituan:-1");
    }

    public void setIdentityDeviceKey(String identityDeviceKey) {
        store.a("identity_device_key", identityDeviceKey);
    }

    /**
     * The fallback is rebuilt from getUuid() on every call, so when getUuid() returns null the
     * result reads uuid:null.
     */
    public String getIdentityDeviceKey() {
        return store.b("identity_device_key", "uuid:" + getUuid());
    }

    public void setAppId(int appId) {
        store.a("appId", appId);
    }

    public int getAppId() {
        return store.b("appId", 0);
    }
}
