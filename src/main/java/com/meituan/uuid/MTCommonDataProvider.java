/*
 * Serves a single identifier string to other apps through a content provider, choosing the action
 * by URI path. onCreate registers each path under this app's package name plus a fixed suffix, and
 * getUri builds the same URIs from a mode number. query turns the path into a mode, reads or
 * obtains an identifier through the helper classes, stores it for the current app, and returns it
 * as a one-row cursor with one "uuid" column. update stores a value supplied by the caller once
 * the helper checks pass, and reports 1 or 0. query is synchronized; update is not.
 */
package com.meituan.uuid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class MTCommonDataProvider extends ContentProvider {

    /**
     * The suffix goes after a package name, so each host app gets its own authority: "com.example"
     * gives "com.example.UUIDprovider".
     */
    private static final String AUTHORITY = ".UUIDprovider";

    public static final Uri getUri(String packageName, int mode) {
        String path;
        switch (mode) {
            case 0:
                path = "/uuid";
                break;
            case 1:
                path = "/query";
                break;
            case 2:
                path = "/save";
                break;
            case 3:
                path = "/saveself";
                break;
            case 4:
                path = "/saveall";
                break;
            case 6:
                path = "/uuid_new";
                break;
            case 10:
                path = "/delegate";
                break;
            default:
                path = "/query";
        }
        return Uri.parse("content://" + packageName + AUTHORITY + path);
    }

    /**
     * The matcher is static, so every instance shares it, and each onCreate call adds its entries
     * to the same matcher.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static final int MODE_GET_OLD = 0;
    static final int MODE_QUERY = 1;//默认
    static final int MODE_SAVE = 2;
    static final int MODE_SAVE_SELF = 3;
    static final int MODE_SAVE_ALL = 4;
    static final int MODE_REGISTER = 5;//用于强制注册一个新的uuid并返回
    static final int MODE_GET_FROM_ALL = 10;//用于从所有地方查找一个uuid
    static final int MODE_GET_FROM_PROVIDER_DOWNLOAD = 6;

    @Override
    public boolean onCreate() {
        // The authority is built the same way as in getUri, so URIs from getUri match these
        // entries.
        String pkgName = getContext().getPackageName();
        try {
            mUriMatcher.addURI(pkgName + AUTHORITY, "uuid_new", MODE_GET_FROM_PROVIDER_DOWNLOAD);
            mUriMatcher.addURI(pkgName + AUTHORITY, "uuid", MODE_GET_OLD);
            mUriMatcher.addURI(pkgName + AUTHORITY, "query", MODE_QUERY);
            mUriMatcher.addURI(pkgName + AUTHORITY, "save", MODE_SAVE);
            mUriMatcher.addURI(pkgName + AUTHORITY, "saveself", MODE_SAVE_SELF);
            mUriMatcher.addURI(pkgName + AUTHORITY, "saveall", MODE_SAVE_ALL);
            mUriMatcher.addURI(pkgName + AUTHORITY, "register", MODE_REGISTER);
            mUriMatcher.addURI(pkgName + AUTHORITY, "delegate", MODE_GET_FROM_ALL);
            return true;
        } catch (Exception e) {
            // Returning false reports to the platform that the provider failed to initialize.
            return false;
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }

    /**
     * Callers read the value from column "uuid" of the single row.
     */
    static Cursor createCursor(String uuid) {
        String[] columns = {"uuid"};
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = {uuid};
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Context context = UUIDUtils.getAppContext(getContext());
        int mode;
        try {
            // A URI that matches no entry yields UriMatcher.NO_MATCH (-1). No case handles it, so
            // query returns null.
            mode = mUriMatcher.match(uri);
        } catch (Exception e) {
            return null;
        }
        switch (mode) {
            case MODE_GET_OLD:
            case MODE_QUERY:
            // These three paths share the local lookup. An empty result breaks out and returns
            // null, with no fallback to the other sources.
            case MODE_GET_FROM_PROVIDER_DOWNLOAD: {
                String uuid = UUIDHelper.getUUIDFromLocal(context);
                if (!TextUtils.isEmpty(uuid)) {
                    return createCursor(uuid);
                }
            }
            break;
            case MODE_REGISTER: {
                // 向服务器重新注册一个新的uuid并返回
                String newUuid = UUIDHelper.registerFromServer(context, "");
                if (!TextUtils.isEmpty(newUuid)) {
                    // The new value is stored for the current app before it is returned, so later
                    // local lookups can find it.
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, newUuid);
                    return createCursor(newUuid);
                }
            }
            break;
            // Sources are tried in a fixed order and the first valid value wins. Each winning
            // value is saved to the current app before the cursor is returned.
            case MODE_GET_FROM_ALL: {
                //1.从本app的preference读
                String uuid = UUIDHelper.getFromPreference(context);
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    return createCursor(uuid);
                }
                //2.从app自己的file读
                uuid = UUIDHelper.getFromGlobalReadOnlyFile(getContext().getPackageName());
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    return createCursor(uuid);
                }
                //3.从其他app的file读
                List<String> apps = PackageHelper.getPackageNameList(getContext());
                apps = PackageHelper.sortPackagesByPriority(context, apps);
                String currentAppPackageName = context.getPackageName();
                // Drops this app's own package, since its file was already read in step 2 and
                // querying its own provider would re-enter this method.
                apps.remove(currentAppPackageName);
                // If no other packages are found, the built-in default list is used instead, again
                // without the current package.
                if (apps.size() == 0) {
                    apps.addAll(PackageHelper.DEFAULT_PACKAGES);
                    apps.remove(currentAppPackageName);
                }

                for (String app : apps) {
                    uuid = UUIDHelper.getFromGlobalReadOnlyFile(app);
                    if (UUIDHelper.checkUUIDValid(uuid)) {
                        UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                        return createCursor(uuid);
                    }
                }
                //4.从其他app的provider读
                for (String app : apps) {
                    uuid = UUIDHelper.getFromOtherAppByContentProvider(context, app);
                    if (UUIDHelper.checkUUIDValid(uuid)) {
                        UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                        return createCursor(uuid);
                    }
                }
                // 5.从sdcard读
                uuid = UUIDHelper.getFromSdcardEncrypted(context);
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    return createCursor(uuid);
                }

                //6.还找不到重新去平台注册
                uuid = UUIDHelper.registerFromServer(context, "");
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    return createCursor(uuid);
                }
                //7.再重试一次注册
                uuid = UUIDHelper.registerFromServer(context, "");
                // The second registration accepts any non-empty value, unlike step 6, which
                // requires checkUUIDValid to pass.
                if (!TextUtils.isEmpty(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    return createCursor(uuid);
                }
            }
            break;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting is not supported; it always returns null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is not supported; it always reports 0 rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Context context = UUIDUtils.getAppContext(getContext());
        // Modes other than SAVE_ALL and SAVE_SELF, including an unmatched URI, leave result false
        // and return 0 without reading values.
        int mode = mUriMatcher.match(uri);
        boolean result = false;
        switch (mode) {
            case MODE_SAVE_ALL: {
                String uuid = values.getAsString("uuid");
                // No calling package: a direct call from this process, not another app's request.
                if (UUIDHelper.checkUUIDValid(uuid) && (getCallingPackage() == null || UUIDHelper.checkCallingPackageValid(this))) {
                    UUIDHelper.saveToAll(context, uuid);
                    result = true;
                }
            }
            break;
            case MODE_SAVE_SELF: {
                String uuid = values.getAsString("uuid");
                // Unlike SAVE_ALL, this path always requires the calling-package check, even for a
                // call from this process.
                if (UUIDHelper.checkUUIDValid(uuid) && UUIDHelper.checkCallingPackageValid(this)) {
                    UUIDHelper.saveToSelf(context, uuid);
                    result = true;
                }

            }
            break;
        }
        // The row count is 1 when the value was stored and 0 when any check failed.
        return result ? 1 : 0;
    }
}
