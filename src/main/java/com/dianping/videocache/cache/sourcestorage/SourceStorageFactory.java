/*
 * Static factory whose only product is a DefaultSourceStorage built from the Context passed in.
 */
package com.dianping.videocache.cache.sourcestorage;

import android.content.Context;

import com.meituan.android.paladin.b;

public class SourceStorageFactory {
    static {
        b.a("dc741936c932c073f89310ecad7917d0");
    }

    public static SourceStorage createSourceStorage(Context context) {
        return new DefaultSourceStorage(context);
    }
}
