/*
 * Groups probe records of one category into batches and reports each batch as one "he" monitoring
 * event on a background thread. While enabled, the first record starts a batch. A record of
 * another category drops the batch. The batch is submitted once it spans five minutes or holds six
 * records. disable flushes whatever is pending.
 */
package com.sankuai.xm.network.analyse;

import android.text.TextUtils;

import com.sankuai.xm.monitor.Monitor2;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class TrafficAnalyser {
    private final LinkedList<ProbeRecord> records = new LinkedList<>();
    private ProbeRecord firstRecord;
    private boolean enabled = false;

    static {
        com.meituan.android.paladin.b.a("a6c9ae1bf0cd88deb18dd4727855198e");
    }

    private TrafficAnalyser() {

    }

    private static final class AnalyserHolder {
        static final TrafficAnalyser instance = new TrafficAnalyser();
    }

    public static TrafficAnalyser getInstance() {
        return AnalyserHolder.instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        synchronized (records) {
            // A copy is handed over so the background task is unaffected when reset clears the
            // list.
            submit(new ArrayList<ProbeRecord>(records));
        }
        reset();
    }

    public void reset() {
        synchronized (records) {
            firstRecord = null;
            records.clear();
        }
    }

    public void addRecord(ProbeRecord record) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(record.getCategory())) {
            return;
        }
        synchronized (records) {
            if (this.firstRecord == null) {
                this.firstRecord = record;
                records.add(record);
            } else {
                if (!record.getCategory().equals(firstRecord.getCategory())) {
                    // The whole pending batch is discarded along with this record, and the next
                    // record starts a fresh batch.
                    reset();
                    return;
                }
                records.add(record);
                // Example: a first record at t=0 and one at t=300000 ms gives 300000 >= 300000, so
                // the batch is submitted. Otherwise the sixth record triggers it.
                if (record.getTimestamp() - firstRecord.getTimestamp() >= (5 * 60 * 1000) || records.size() >= 6) {
                    submit(new ArrayList<ProbeRecord>(records));
                    reset();
                }
            }
        }
    }

    private void submit(final ArrayList<ProbeRecord> list) {
        ThreadPoolScheduler.getInstance().execute(23, new Runnable() {
            @Override
            public void run() {
                report(list);
            }
        });
    }

    private void report(ArrayList<ProbeRecord> list) {
        // Only the first record's fields are sent, plus the batch size as count. An empty list
        // sends nothing.
        if (list != null && !list.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("net", list.get(0).getNetType());
            map.put("msg", list.get(0).getMessage());
            map.put("ip", list.get(0).getIp());
            map.put("time", list.get(0).getTimestamp());
            map.put("count", list.size());
            Monitor2.track("he", map);
        }
    }
}
