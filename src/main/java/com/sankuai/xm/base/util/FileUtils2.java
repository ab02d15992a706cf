package com.sankuai.xm.base.util;

import android.os.Environment;

import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

import java.io.File;

/**
 * Where the SDK keeps its files: a folder under the given root, or under the storage folder the
 * platform names (external storage's "xmsdk" when it names none).
 */
public class FileUtils2 {

    public static File getStorageDir(String root, String child) {
        String base = root;
        if (base == null) {
            base = PlatformHelperWrapper.getInstance().getStorageDir();
        }
        if (base == null) {
            base = new File(Environment.getExternalStorageDirectory(), "xmsdk").getPath();
        }
        return new File(base, child);
    }
}
