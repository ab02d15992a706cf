package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's storage types under their readable name (the short name p
 * stands in for the same): where an old store lived before migration.
 */
public enum StorageType {
    /** The app's plain SharedPreferences. */
    NORMAL,
    /** A SharedPreferences file of the app's, by its name (what the migrator reads for every type). */
    SHARED_PREFERENCES,
    /** A config store that no user sign-out clears. */
    CONFIG_NON_USER_CACHE,
    /** The store's default place. */
    DEFAULT,
    /** Kept data, for everyone or for the signed-in user. */
    STORAGE,
    STORAGE_USER,
    /** Cached data, for everyone or for the signed-in user. */
    CACHE,
    CACHE_USER
}
