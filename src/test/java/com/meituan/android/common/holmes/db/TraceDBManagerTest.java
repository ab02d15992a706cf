/*
 * Six traced calls go into the shared TraceDBManager instance in one batch. The test then checks
 * the row count and four windows read back from it. Each returned JSON document is reduced to a
 * comma-joined list of its methodNumber values, so a whole window can be compared as a single
 * string.
 */
package com.meituan.android.common.holmes.db;

import static org.junit.Assert.assertEquals;

import com.meituan.android.common.holmes.bean.TraceLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The method trace's store: traced calls written in a batch are read
 * back around a method of interest, or up to a moment, in call order, as the JSON a diagnosis
 * report carries.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceDBManagerTest {

    /**
     * Only the first array under traceLog is read. Names are joined with no leading separator, so
     * a window of m2, m3 and m4 yields "m2,m3,m4".
     */
    private static String methods(String json) throws Exception {
        JSONArray trace = new JSONObject(json).getJSONArray("traceLog").getJSONArray(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < trace.length(); i++) {
            names.append(i == 0 ? "" : ",").append(trace.getJSONObject(i).getString("methodNumber"));
        }
        return names.toString();
    }

    @Test
    public void callsAroundAMethodAndUpToAMomentComeBackInCallOrder() throws Exception {
        TraceDBManager db = TraceDBManager.getInstance();
        db.init(RuntimeEnvironment.getApplication(), null);
        List<TraceLog> batch = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            TraceLog log = new TraceLog("m" + i, "1.0", 7, 1, "main");
            log.seq = i;
            // Seq runs from 1 to 6 and time rises by 10 ms from 1010, so m3 is at 1030 and m5 is
            // at 1050. The three calls up to 1050 are therefore m3, m4 and m5.
            log.time = 1000 + i * 10;
            batch.add(log);
        }
        db.insert(batch);

        assertEquals(6, db.getTraceLogCount());
        // With a count of three, both sides of m3 gives one call before it and one after. Backward
        // ends at m3 and forward starts at it.
        assertEquals("m2,m3,m4", methods(db.fetchTrace("m3", 3, TraceDBManager.QUERY_DIRECTION_BOTH_SIDE)));
        assertEquals("m1,m2,m3", methods(db.fetchTrace("m3", 3, TraceDBManager.QUERY_DIRECTION_BACKWARD)));
        assertEquals("m3,m4,m5", methods(db.fetchTrace("m3", 3, TraceDBManager.QUERY_DIRECTION_FORWARD)));
        assertEquals("m3,m4,m5", methods(db.fetchTrace(1050, 3)));
    }
}
