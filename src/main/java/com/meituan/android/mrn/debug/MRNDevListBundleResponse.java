/*
 * Gson-mapped response for the bundle list: a code plus body items, with @SerializedName mapping
 * snake_case keys to fields and @Keep preventing shrinking from removing these classes.
 */
package com.meituan.android.mrn.debug;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class MRNDevListBundleResponse {
    public int code;
    public List<BodyItem> body;

    @Keep
    public static class BodyItem {
        public int id;
        public String name;
        public String org;
        @SerializedName("is_parent")
        public int isParent;
        @SerializedName("last_publish_time")
        public long lastPublishTime;
        @SerializedName("last_publish_user")
        public String lastPublishUser;
    }
}
