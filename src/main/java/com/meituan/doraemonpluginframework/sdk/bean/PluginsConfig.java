/*
 * Parses a host JSON config into a list of named plugin configs and carries that list across
 * Parcel boundaries. convertToBundleConfig reads containerPluginConfig.plugins, keeps only entries
 * with a non-empty name, and returns null when none survive. The private constructor is reached
 * only from that parser, so other instances come from a Parcel. Each PluginConfig flattens its
 * JSON parameters to a string when parcelled and reparses that string on read.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.meituan.doraemonpluginframework.utils.CommonUtils2;

@Keep
public class PluginsConfig implements Parcelable {

    static {
        com.meituan.android.paladin.b.a("1c2481df7c7da38a9ce8a8c287e3af60");
    }

    /**
     * Null only when the Parcel held a null list; the parser never stores a null or empty list.
     */
    private List<PluginConfig> pluginConfigList;

    private PluginsConfig(List<PluginConfig> pluginConfigList) {
        this.pluginConfigList = pluginConfigList;
    }

    public PluginsConfig(Parcel parcel) {
        this.pluginConfigList = parcel.createTypedArrayList(PluginConfig.CREATOR);
    }

    public List<PluginConfig> getPluginConfigList() {
        return pluginConfigList;
    }

    /**
     * Null-tolerant count that gives 0 for a null list.
     */
    public int getConfigPluginSize() {
        return this.pluginConfigList != null ? this.pluginConfigList.size() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList pairs with createTypedArrayList in the Parcel constructor, which rebuilds
        // each entry through PluginConfig.CREATOR; changing one side breaks the other.
        dest.writeTypedList(this.pluginConfigList);
    }

    public static final Creator<PluginsConfig> CREATOR = new Creator<PluginsConfig>() {
        @Override
        public PluginsConfig createFromParcel(Parcel parcel) {
            return new PluginsConfig(parcel);
        }

        @Override
        public PluginsConfig[] newArray(int i) {
            return new PluginsConfig[i];
        }
    };

    @Override
    public String toString() {
        return "PluginsConfig{" + "pluginConfigList" + "=" + pluginConfigList + '}';
    }

    /**
     * Example:
     * {"containerPluginConfig":{"plugins":[{"name":"a","parameters":{"k":1}},{"parameters":{}},"x"]}}
     * yields one PluginConfig named "a" with {"k":1}. The nameless entry is dropped, and "x" is
     * skipped because optJSONObject returns null for a non-object. A missing or wrongly typed key
     * at any level, or zero valid entries, gives null rather than an empty config.
     */
    public static PluginsConfig convertToBundleConfig(JSONObject config) {
        if (config != null) {
            JSONObject configOfHost = config.optJSONObject("containerPluginConfig");
            if (configOfHost != null) {
                JSONArray pluginConfigs = configOfHost.optJSONArray("plugins");
                if (pluginConfigs != null) {
                    List<PluginConfig> pluginConfigList = new ArrayList<>();
                    int pluginSize = pluginConfigs.length();
                    for (int i = 0; i < pluginSize; i++) {
                        JSONObject bundleConfigsObject = pluginConfigs.optJSONObject(i);
                        if (bundleConfigsObject != null) {
                            String bundleName = bundleConfigsObject.optString("name");
                            //  要求没有业务名的，一定是不合法的bundle
                            if (!TextUtils.isEmpty(bundleName)) {
                                // If parameters is absent or not an object, optJSONObject gives
                                // null and the entry is still kept with null parameters.
                                JSONObject bundleParams = bundleConfigsObject.optJSONObject("parameters");
                                pluginConfigList.add(new PluginConfig(bundleName, bundleParams));
                            }
                        }
                    }
                    if (!CommonUtils2.isEmptyCollection(pluginConfigList)) {
                        return new PluginsConfig(pluginConfigList);
                    }
                }
            }
        }
        return null;
    }

    @Keep
    public static class PluginConfig implements Parcelable {
        private String name;
        private JSONObject parameters;

        public PluginConfig(String name, JSONObject parameters) {
            this.name = name;
            this.parameters = parameters;
        }

        /**
         * Reads in the order writeToParcel wrote: the name, then the parameters string. An empty
         * string, which writeToParcel emits for null parameters, leaves parameters null, and so
         * does text that fails to parse. A parse failure is printed, not thrown.
         */
        public PluginConfig(Parcel parcel) {
            this.name = parcel.readString();
            this.parameters = null;
            String paraStr = parcel.readString();
            if (!TextUtils.isEmpty(paraStr)) {
                try {
                    this.parameters = new JSONObject(paraStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public String getName() {
            return name;
        }

        public JSONObject getParameters() {
            return parameters;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            if (this.parameters != null) {
                dest.writeString(this.parameters.toString());
            } else {
                dest.writeString("");
            }
        }

        public static final Creator<PluginConfig> CREATOR = new Creator<PluginConfig>() {
            @Override
            public PluginConfig createFromParcel(Parcel parcel) {
                return new PluginConfig(parcel);
            }

            @Override
            public PluginConfig[] newArray(int i) {
                return new PluginConfig[i];
            }
        };

        @Override
        public String toString() {
            return "PluginInfo{" + "name='" + name + '\'' + ", parameters=" + parameters + '}';
        }
    }
}
