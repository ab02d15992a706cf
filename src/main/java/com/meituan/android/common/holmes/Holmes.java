package com.meituan.android.common.holmes;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Remote diagnosis's entry: the app it runs in, and the host's own way to query its databases
 * (null: the scanners open the database files themselves).
 */
public final class Holmes {

    private static volatile Context sContext;
    private static volatile HolmesSql sHolmesSql;

    private Holmes() {
    }

    /** Starts diagnosis for the app; holmesSql may be null. */
    public static void init(Context context, HolmesSql holmesSql) {
        sContext = context == null ? null : context.getApplicationContext();
        sHolmesSql = holmesSql;
    }

    public static Context getContext() {
        return sContext;
    }

    public static HolmesSql getHolmesSql() {
        return sHolmesSql;
    }

    /** Runs a query on one of the host's databases: the rows, each column by name. */
    public interface HolmesSql {
        List<Map<String, String>> getDBInfo(String dbName, String sql, String storageDir);
    }
}
