/*
 * Keeps a per-install identifier as a random UUID in a hidden file under the app's files
 * directory, in networklog_v3. getInstanceId reads the file, and createInstanceId writes a fresh
 * UUID when the content is missing.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

class InstanceIdStore {

    private static String cachedId;

    static {
        com.meituan.android.paladin.b.a("2bea64100da405b25a7aa966b002797a");
    }


    static String getInstanceId(Context context) {
        // Only createInstanceId sets cachedId, so an id read from the file is read again on each
        // call.
        if (cachedId != null) return cachedId;
        File idFile = getIdFile(context);
        String id = FileUtils2.readFileToString(idFile);
        // Null and empty content both lead to generating and saving a new UUID.
        if (TextUtils.isEmpty(id)) {
            return createInstanceId(context);
        }
        return id;
    }


    private static String createInstanceId(Context context) {
        String newId = UUID.randomUUID().toString();
        FileUtils2.writeStringToFile(getIdFile(context), newId);
        cachedId = newId;
        return newId;
    }


    private static File getIdFile(Context context) {
        File baseDir = new File(context.getFilesDir(), "networklog_v3");
        baseDir.mkdirs();
        return new File(baseDir, ".logan_instance_id");
    }
}
