/*
 * Describes one downloadable bundle by name and version, with a URL and MD5 pair for each of three
 * install types: legacy, diff and whole. getUrl and getHash pick the pair for a BundleInstallType.
 * The diff pair is returned only when hasDiff finds every field a diff install needs. Equality and
 * hashing use name and version alone, so two descriptors with different URLs or hashes still
 * compare equal. Meta bundles nest through the meta list.
 */
package com.meituan.android.mrn.update;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.io.Serializable;
import java.util.List;

@Keep
public class Bundle implements Serializable {
    public String bundleName;
    public String bundleVersion;
    public String md5;

    public String md5Zip0;

    public String md5Zip0Zip9;

    @Deprecated
    public String url;

    public String zip0zip9Url;

    public String version;

    public boolean isMetaType = false;

    public List<Bundle> meta;

    public BundleDiff diff;

    public String tags;

    public List<String> tagList;

    static {
        b.a("add018f791f024cd48c5338dd06a664f");
    }

    /**
     * A diff install needs the old origin MD5, the diff URL and hash, and this bundle's md5Zip0;
     * if any of them is null or empty the result is false.
     */
    public boolean hasDiff() {
        return diff != null &&
                !TextUtils.isEmpty(diff.oldOriginMd5) &&
                !TextUtils.isEmpty(md5Zip0) &&
                !TextUtils.isEmpty(diff.diffUrl) &&
                !TextUtils.isEmpty(diff.diffMd5);
    }

    public boolean hasZip0Zip9() {
        return !TextUtils.isEmpty(md5Zip0Zip9)
                && !TextUtils.isEmpty(md5Zip0);
    }

    public String getUrl(BundleInstallType type) {
        String url = null;
        // A null type throws NullPointerException at the switch. For DIFF, null is returned when
        // hasDiff is false, even if diff.diffUrl is set; getHash below follows the same rule.
        switch (type) {
            case LEGACY:
                url = this.url;
                break;
            case DIFF:
                if (hasDiff()) {
                    url = diff.diffUrl;
                }
                break;
            case WHOLE:
                url = zip0zip9Url;
                break;
        }
        return url;
    }

    public String getHash(BundleInstallType type) {
        String md5 = null;
        switch (type) {
            case LEGACY:
                md5 = this.md5;
                break;
            case DIFF:
                if (hasDiff()) {
                    md5 = diff.diffMd5;
                }
                break;
            case WHOLE:
                md5 = md5Zip0Zip9;
                break;
        }
        return md5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bundle bundle = (Bundle) o;

        // Only bundleName and bundleVersion are compared, each null-safe; hashCode uses the same
        // two fields, so equal bundles hash alike.
        if (bundleName != null ? !bundleName.equals(bundle.bundleName) : bundle.bundleName != null)
            return false;
        return bundleVersion != null ? bundleVersion.equals(bundle.bundleVersion) : bundle.bundleVersion == null;
    }

    @Override
    public int hashCode() {
        int result = bundleName != null ? bundleName.hashCode() : 0;
        result = 31 * result + (bundleVersion != null ? bundleVersion.hashCode() : 0);
        return result;
    }

    public String getShortBundleInfo() {
        // Nulls print as "null": a bundle with no name and version 1.0.0 gives "null_1.0.0".
        return bundleName + "_" + bundleVersion;
    }

    public String getUniqueKey() {
        return getShortBundleInfo();
    }

    @Keep
    public static class BundleDiff implements Serializable {
        public final String oldOriginMd5;
        public final String diffUrl;
        public final String diffMd5;

        public BundleDiff(String oldOriginMd5, String diffUrl, String diffMd5) {
            this.oldOriginMd5 = oldOriginMd5;
            this.diffUrl = diffUrl;
            this.diffMd5 = diffMd5;
        }
    }
}
