package com.meituan.android.mrn.update;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The body of a bundle update check: the app (platform, name, version code, channel, uuid), the
 * MRN and React Native versions it runs, and the bundles it holds (name, version and zip0 md5).
 * Kept whole, since Gson writes it by its field names.
 */
@Keep
public class MRNCheckUpdateRequest {
    public final String platform;
    public final String app;
    public final String appVersion;
    public final String channel;
    public final String mrnVersion;
    public final String rnVersion;
    public final String uuid;
    public final List<BundleInfo> bundles;

    public MRNCheckUpdateRequest(String platform, String app, String appVersion, String channel, String mrnVersion,
                                 String uuid, List<BundleInfo> bundles) {
        this(platform, app, appVersion, channel, mrnVersion, null, uuid, bundles);
    }

    public MRNCheckUpdateRequest(String platform, String app, String appVersion, String channel, String mrnVersion,
                                 String rnVersion, String uuid, List<BundleInfo> bundles) {
        this.platform = platform;
        this.app = app;
        this.appVersion = appVersion;
        this.channel = channel;
        this.mrnVersion = mrnVersion;
        this.rnVersion = rnVersion;
        this.uuid = uuid;
        this.bundles = bundles;
    }
}
