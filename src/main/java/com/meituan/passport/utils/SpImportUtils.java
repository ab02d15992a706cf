/*
 * Copies a SharedPreferences file into CIP storage once, recording completion with a flag kept in
 * the target CIP file.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.support.annotation.RestrictTo;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageMigrator;
import com.meituan.android.cipstorage.StorageType;
import com.meituan.android.paladin.PaladinResources;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SpImportUtils {

    static {
        PaladinResources.register("8c1912157c50fed24f6f8532f5a5cdfe");
    }

    /**
     * Any Throwable, whether from opening storage, reading the flag or migrating, is swallowed.
     */
    public static void importFromSharedPreferences(Context context, String cipFileName, String spFileName) {
        try {
            CIPStorageCenter center = CIPStorageCenter.getInstance(
                    context, cipFileName);
            // The flag is per source file, e.g. spFileName "login" gives the key
            // passportNeedImportFromSP_login.
            String key = "passportNeedImportFromSP_" + spFileName;
            boolean finished = center.getBoolean(key, false);
            if (!finished) {
                StorageMigrator.migrate(center, StorageType.SHARED_PREFERENCES, spFileName);
                // The flag is set only after migrate returns, so a migration that throws is tried
                // again on the next call.
                center.setBoolean(key, true);
            }
        } catch (Throwable e) {
        }
    }
}
