/*
 * Describes one installed bundle directory. fromFile reads meta.json next to index.js and fills
 * the public fields, the dependency list and a font map resolved against the directory. Two
 * bundles are equal when name and version match, and hash-based collections of bundles rely on
 * that. isLocked() never reads the isLocked field: in an online non-debug build it returns false,
 * and otherwise it asks the debug-info store.
 */
package com.meituan.android.mrn.engine;

import android.text.TextUtils;

import com.meituan.android.mrn.debug.BundleDebugInfo;
import com.meituan.android.mrn.debug.BundleDebugInfoStore;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.FontsUtils;
import com.meituan.android.paladin.b;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRNBundle implements Serializable {
    /**
     * Metadata file that fromFile requires inside a bundle directory.
     */
    public static final String BUNDLE_META = "meta.json";
    // bundle类型：lib
    public static final int TYPE_LIB = 0;
    // bundle类型：业务入口
    public static final int TYPE_ENTRY = 1;

    /**
     * JS entry file that must exist; its absolute path becomes location, and its hashSum entry in
     * meta.json becomes md5.
     */
    private static final String BUNDLE_JS = "index.js";

    static {
        b.a("68074f2a4c01fafc30e037c2e238a10d");
    }

    public String name;

    public String version;

    public String rnVersion;

    public String location;

    public String dir;

    public String md5;

    public String metaInfo;

    public boolean isInvalid;

    public boolean isLocked = false;

    public String biz;

    public String cliVersion;

    /**
     * Third underscore-separated part of name, set only when name has at least three parts; e.g.
     * "rn_group_main" gives "main".
     */
    public String entry;

    public int bundleType;

    public long timestamp;

    /**
     * Filled from the meta.json "dependencies" array; stays empty when that array is absent.
     */
    public List<MRNBundleDependency> dependencies = new ArrayList<>(3);

    public boolean manualStopLoading;

    //Bundle中处理成字体路径
    private Map<String, String> mFonts;


    public MRNBundle() {
    }

    /**
     * Returns null when either file is missing, when meta.json reads as empty, or when parsing
     * throws. A read error is logged, and whatever bytes were read before it are still parsed.
     */
    public static MRNBundle fromFile(File bundleDir) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        BufferedInputStream bis = null;
        File fileMetaJson = null;
        File fileJsBundle = null;
        try {
            fileMetaJson = new File(bundleDir.getAbsoluteFile() + File.separator + BUNDLE_META);
            fileJsBundle = new File(bundleDir.getAbsoluteFile() + File.separator + BUNDLE_JS);
            // Both must be regular files; a directory with the same name counts as missing.
            if (!fileMetaJson.exists() || !fileMetaJson.isFile()
                    || !fileJsBundle.exists() || !fileJsBundle.isFile()) {
                MRNLogan.i("MRNLogan", "fromFile file or jsFile is null");
                return null;
            }
            byteArrayOutputStream = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(fileMetaJson));
            int lengthOfRead;
            // Copies meta.json in 4096-byte chunks, so the file length need not be known in
            // advance.
            byte[] tmp = new byte[4096];
            while ((lengthOfRead = bis.read(tmp)) != -1) {
                byteArrayOutputStream.write(tmp, 0, lengthOfRead);
            }
            byteArrayOutputStream.flush();
        } catch (Throwable e) {
            MRNLogan.babel("mrn_fromFile_write_error", e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The stream stays null when an exception came before it was created, e.g. a null
        // bundleDir, and that case falls through to the null result.
        if (byteArrayOutputStream != null && fileJsBundle != null && fileJsBundle.exists() && fileJsBundle.isFile()) {
            // toString() decodes the bytes with the platform default charset.
            String metaJson = byteArrayOutputStream.toString();
            if (TextUtils.isEmpty(metaJson)) {
                MRNLogan.i("MRNLogan", "fromFile metaJson is empty");
                return null;
            }
            try {
                MRNBundle bundle = new MRNBundle();
                JSONObject jsonObject = ConversionUtil.parseJsonString(metaJson);
                bundle.metaInfo = metaJson;
                bundle.name = jsonObject.optString("name");
                bundle.biz = jsonObject.optString("biz");
                if (bundle.name.split("_").length >= 3) {
                    bundle.entry = bundle.name.split("_")[2];
                }
                bundle.version = jsonObject.optString("version");
                bundle.bundleType = jsonObject.optInt("bundleType");
                bundle.cliVersion = jsonObject.optString("cliVersion");
                bundle.rnVersion = jsonObject.optString("RNVersion");
                try {
                    //if js bundle file changes,md5 will be different
                    bundle.md5 = jsonObject.optJSONObject("hashSum").optString(BUNDLE_JS);
                } catch (Throwable e) {
                    MRNLogan.babel("getIndexMd5", e);
                }
                bundle.timestamp = jsonObject.optLong("timestamp");
                bundle.manualStopLoading = jsonObject.optBoolean("manualStopLoading");
                //location为BUNDLE_JS的路径，dir为Bundle目录路径
                bundle.location = fileJsBundle.getAbsolutePath();
                bundle.dir = bundleDir.getAbsolutePath();
                JSONArray dependencies = jsonObject.optJSONArray("dependencies");
                if (dependencies != null) {
                    for (int i = 0; i < dependencies.length(); i++) {
                        JSONObject dependencyObject = dependencies.optJSONObject(i);
                        if (dependencyObject != null)  {
                            MRNBundleDependency dependency = new MRNBundleDependency();
                            dependency.name = dependencyObject.optString("name");
                            dependency.version = dependencyObject.optString("version");
                            bundle.dependencies.add(dependency);
                        }
                    }
                }
                // Must run after dir is set, because each font path is joined onto dir.
                bundle.readFontConfig(jsonObject.optJSONObject("fonts"));
                return bundle;
            } catch (Throwable error) {
                MRNLogan.babel("mrn_fromFile_bundle_error", error);
            }
        }
        MRNLogan.i("MRNLogan", "fromFile null");
        return null;
    }

    //例子
    //"fonts":{
    //    "normal": "font/AvenirNext-Regular.ttf",
    //    "medium": "font/AvenirNext-Medium.ttf",
    //    "platformSpec_iOS_bold" : "font/AvenirNext-Bold.ttf"
    //}

    private void readFontConfig(JSONObject jsonFonts) {
        // Without a fonts object, mFonts stays null, so getFonts returns null rather than an empty
        // map.
        if (jsonFonts == null) {
            return;
        }
        mFonts = new HashMap<>();
        Iterator iterator = jsonFonts.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String relativePath = jsonFonts.optString(key);
            if (relativePath != null) {
                // Each font key maps to its relative path combined with the bundle directory by
                // FontsUtils.joinFontPath.
                String filePath = FontsUtils.joinFontPath(dir, relativePath);
                mFonts.put(key, filePath);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MRNBundle that = (MRNBundle) o;

        // Only name and version take part, so two instances read from different directories with
        // equal name and version are equal.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return version != null ? version.equals(that.version) : that.version == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counting as 0, so equal bundles hash
        // alike.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    public boolean isLocked() {
        // In an online non-debug build nothing is ever locked. Otherwise the lock comes from the
        // debug-info store, and any failure there, including a null record, counts as unlocked.
        if (!Environments.DEBUG && Environments.APP_ONLINE) {
            return false;
        } else {
            try {
                BundleDebugInfo bundleDebugInfo = BundleDebugInfoStore.INSTANCE.getBundleDebugInfo(this.name, this.version);
                return bundleDebugInfo.isLocked();
            } catch (Throwable e) {
                MRNLogan.babel("mrn_getBundleDebugInfo_error", e);
                return false;
            }
        }
    }

    public void setLocked(boolean locked) {
        // Reads, changes and writes back the store's record; unlike isLocked() it has no catch, so
        // a store failure propagates to the caller.
        BundleDebugInfo bundleDebugInfo = BundleDebugInfoStore.INSTANCE.getBundleDebugInfo(this.name, this.version);
        bundleDebugInfo.setLocked(locked);
        BundleDebugInfoStore.INSTANCE.setBundleDebugInfo(this.name, this.version, bundleDebugInfo);
    }

    public Map<String, String> getFonts() {
        return mFonts;
    }

    /**
     * Name and version pair read from one meta.json dependency; like MRNBundle, equality and hash
     * use both fields.
     */
    public static class MRNBundleDependency implements Serializable {

        public String name;

        public String version;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MRNBundleDependency that = (MRNBundleDependency) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return version != null ? version.equals(that.version) : that.version == null;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (version != null ? version.hashCode() : 0);
            return result;
        }
    }
}
