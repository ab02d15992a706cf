package com.meituan.uuid;

import android.content.ContentProvider;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Where the device uuid is kept and looked for: this app's preferences, each app's readable uuid
 * file, the sibling apps' uuid providers, a copy on shared storage; and making a new one.
 */
public class UUIDHelper {

    private static final String PREFS = "mt_uuid_provider";
    private static final String KEY = "uuid";
    private static final String FILE_NAME = "mtuuid";
    private static final String SDCARD_FILE = "Android/data/.mtuuid";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private UUIDHelper() {
    }

    /**
     * A uuid is hex digits, 32 or more of them.
     */
    public static boolean checkUUIDValid(String uuid) {
        return uuid != null && uuid.matches("[0-9a-fA-F]{32,}");
    }

    public static String getFromPreference(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    /**
     * This app's uuid: its preferences, else the device uuid store.
     */
    public static String getUUIDFromLocal(Context context) {
        String uuid = getFromPreference(context);
        if (checkUUIDValid(uuid)) {
            return uuid;
        }
        uuid = GetUUID.getInstance().loadUUIDFromLocalCacheInstant(context);
        return checkUUIDValid(uuid) ? uuid : null;
    }

    /**
     * The uuid file an app keeps readable to its siblings (files/mtuuid in its data folder).
     */
    public static String getFromGlobalReadOnlyFile(String packageName) {
        return readLine(globalFile(packageName));
    }

    public static String getFromOtherAppByContentProvider(Context context, String packageName) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MTCommonDataProvider.getUri(packageName, 1), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("uuid"));
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The copy on shared storage, kept Base64-wrapped.
     */
    public static String getFromSdcardEncrypted(Context context) {
        String wrapped = readLine(new File(Environment.getExternalStorageDirectory(), SDCARD_FILE));
        if (TextUtils.isEmpty(wrapped)) {
            return null;
        }
        try {
            return new String(Base64.decode(wrapped, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A new uuid for this device. The uuid server cannot be reached from here, so the new one is
     * made on the device, in the form the device uuid store uses.
     */
    public static String registerFromServer(Context context, String extra) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void saveToSelf(Context context, String uuid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, uuid).apply();
    }

    /**
     * Everywhere this app keeps it: preferences, its readable file and the shared-storage copy.
     */
    public static void saveToAll(Context context, String uuid) {
        saveToSelf(context, uuid);
        saveToGlobalFile(context, uuid);
        writeLine(new File(Environment.getExternalStorageDirectory(), SDCARD_FILE),
                Base64.encodeToString(uuid.getBytes(UTF8), Base64.NO_WRAP));
    }

    static void saveToGlobalFile(Context context, String uuid) {
        writeLine(globalFile(context.getPackageName()), uuid);
    }

    /**
     * Only this app and the family may set its uuid.
     */
    public static boolean checkCallingPackageValid(ContentProvider provider) {
        String caller = provider.getCallingPackage();
        if (caller == null) {
            return false;
        }
        return caller.equals(provider.getContext().getPackageName()) || PackageHelper.DEFAULT_PACKAGES.contains(caller);
    }

    private static File globalFile(String packageName) {
        return new File(Environment.getDataDirectory(), "data/" + packageName + "/files/" + FILE_NAME);
    }

    private static String readLine(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static void writeLine(File file, String text) {
        if (text == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(UTF8));
        } catch (IOException | SecurityException e) {
            // A copy that cannot be written is skipped; the others stand.
        }
    }
}
