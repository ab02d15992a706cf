package com.meituan.android.common.holmes;

import android.content.Context;

import com.meituan.android.common.holmes.strategy.DefaultStrategy;
import com.meituan.android.common.holmes.strategy.HolmesStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import java.util.List;
import java.util.Map;

/**
 * Remote diagnosis's entry: the app it runs in, and the host's own way to query its databases
 * (null: the scanners open the database files themselves).
 */
public final class Holmes {

    private static volatile Context sContext;
    private static volatile HolmesSql sHolmesSql;
    private static final HolmesStrategy sStrategy = new DefaultStrategy();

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

    /** Whether diagnosis prints what it does: in a debuggable build of the app. */
    public static boolean isDebug() {
        Context context = sContext;
        return context != null && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** What tracing may do and what reports carry: the defaults. */
    public static HolmesStrategy getStrategy() {
        return sStrategy;
    }

    /**
     * The hash of the app's build as the hot-fix build step writes it (assets/robust.apkhash):
     * diagnosis tasks and the saved blacklist belong to one build. "" when the app holds none.
     */
    public static String getRobustApkHash() {
        Context context = sContext;
        if (context == null) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("robust.apkhash"), "UTF-8"))) {
            String hash = reader.readLine();
            return hash == null ? "" : hash.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs a query on one of the host's databases: the rows, each column by name. */
    public interface HolmesSql {
        List<Map<String, String>> getDBInfo(String dbName, String sql, String storageDir);
    }
}
