/*
 * Returns a File for fileName by passing the context, the fixed name map_android_sdk_file and p.d
 * to m.a, whose result is returned as is.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.content.Context;

import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;
import com.meituan.android.paladin.b;

import java.io.File;

public class SdkFileUtils {
    static {
        b.a("071a81304e7b5be7bff6fd2bcec5a0a9");
    }

    public static File getSdkFile(Context context, String fileName){
        return m.a(context, "map_android_sdk_file", fileName, p.d);
    }
}
