package com.meituan.metrics.cache.db;

import com.meituan.android.cipstorage.CIPStorageCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the day's report counts, in total and per page. Each count is stored with its day, so a
 * count from an earlier day reads as none.
 */
public class ReportRecordStore {

    private static final String KEY_DAY = "day";

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Notes the day the store is used on; counts of earlier days are left behind as stale.
     */
    public static void initStore(CIPStorageCenter storage) {
        if (storage != null) {
            storage.putString(KEY_DAY, today());
        }
    }

    /**
     * The day's stored counts per page, or the given map when none are stored for today.
     */
    public static Map<String, Integer> loadPageRecords(String prefix, CIPStorageCenter storage,
                                                       Map<String, Integer> current) {
        if (storage == null) {
            return current;
        }
        String stored = storage.getString(prefix + today(), null);
        if (stored == null) {
            return current;
        }
        Map<String, Integer> records = new ConcurrentHashMap<>();
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String page = keys.next();
                records.put(page, json.optInt(page));
            }
        } catch (JSONException e) {
            return current;
        }
        return records;
    }

    public static int loadCount(String key, CIPStorageCenter storage) {
        if (storage == null) {
            return 0;
        }
        return storage.getInteger(key + "_" + today(), 0);
    }

    public static void savePageRecords(String prefix, Map<String, Integer> records, CIPStorageCenter storage) {
        if (storage == null || records == null) {
            return;
        }
        storage.putString(prefix + today(), new JSONObject(records).toString());
    }

    public static void saveCount(String key, int count, CIPStorageCenter storage) {
        if (storage != null) {
            storage.putInt(key + "_" + today(), count);
        }
    }
}
