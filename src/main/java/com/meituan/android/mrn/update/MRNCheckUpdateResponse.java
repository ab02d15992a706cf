/*
 * Holds a check-update reply: a status code and message plus a body with the returned bundles and,
 * as bundlesToDel, the bundle infos marked for deletion.
 */
package com.meituan.android.mrn.update;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

@Keep
public class MRNCheckUpdateResponse {
    public int code;
    public String message;
    public Body body;

    static {
        PaladinResources.record("900f02598a53c37dacaddc6740daeedd");
    }

    @Keep
    public static class Body {
        public List<Bundle> bundles;
        public List<BundleInfo> bundlesToDel;
    }

}
