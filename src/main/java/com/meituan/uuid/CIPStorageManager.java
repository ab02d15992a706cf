/*
 * Hands out a storage adapter that wraps the instance the storage factory returns for the given
 * context and this class's fixed channel name.
 */
package com.meituan.uuid;

import android.content.Context;

import com.meituan.android.cipstorage.CipsStorageAdapter;
import com.meituan.android.cipstorage.CipsStorageFactory;

public class CIPStorageManager {

    /**
     * Every call to getApdater passes this same channel name to the factory.
     */
    private static final String ONE_ID_CIPS_CHANNEL_NAME = "oneid_shared_oneid";

    public static CipsStorageAdapter getApdater(Context context) {
        return CipsStorageAdapter.wrap(
                CipsStorageFactory.getInstance(
                        context,
                        ONE_ID_CIPS_CHANNEL_NAME,
                        2));
    }
}
