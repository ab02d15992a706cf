/*
 * In debug builds, logs each reported error to Logcat with the caller's stack and records it in an
 * in-memory list, newest first. MCLog.report joins its message and cause with SPLIT_FLAG, and
 * printError splits them back into a ReportData entry.
 */
package com.meituan.doraemon.api.log;

import android.util.Log;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.debug.MCDebug;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReportPrinter implements IPrinterError {
    public static final String SPLIT_FLAG = "@@@@";

    static {
        b.a("db3e914cd723827ed98526a1d8b1a692");
    }

    /**
     * One list shared by all instances. The synchronized wrapper serializes concurrent adds; this
     * class never trims the list.
     */
    public static final List<ReportData> logDB = Collections.synchronizedList(new LinkedList<ReportData>());

    /**
     * Inner class, so an entry is built through a ReportPrinter instance; time is fixed when the
     * entry is created.
     */
    public class ReportData {
        public final long time;

        public String type;
        public String cause;
        public String content;
        public ReportData() {
            time = System.currentTimeMillis();
        }
    }

    @Override
    public void printError(String tag, String msg) {
        if (MCDebug.isDebug()) {
            Log.e(tag, msg, new Throwable());
            ReportData data = new ReportData();
            data.type = tag;
            if (msg != null) {
                // The piece before the separator goes into cause and the piece after it into
                // content: report("t", "m", "c") gives cause "m" and content "c". With an empty
                // cause, split drops the trailing empty piece, so content stays null. Only the
                // first two pieces are used.
                String[] tmp = msg.split(SPLIT_FLAG);
                data.cause = tmp[0];
                if (tmp.length > 1) {
                    data.content = tmp[1];
                }
            }
            // Inserted at index 0 so the newest entry comes first.
            logDB.add(0, data);
        }
    }
}
