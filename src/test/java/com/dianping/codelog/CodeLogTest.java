package com.dianping.codelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.codelog.Appender.FileAppender;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The code log as CodeLogInit starts it: entries logged through NovaCodeLog land in the log file
 * as JSON records (level, tag of the class and sub-tag, text).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodeLogTest {

    @Test
    public void logsGoToTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NovaCodeLog.init(app, new CodeLogConfig() {
            @Override
            public String getAppId() {
                return "3";
            }

            @Override
            public String getUnionId() {
                return "union";
            }

            @Override
            public JSONObject getEnvInfo() {
                return new JSONObject();
            }
        });

        NovaCodeLog.i(CodeLogTest.class, "login", "first entry");
        NovaCodeLog.e(CodeLogTest.class, "second entry");
        NovaCodeLog.logInfo(CodeLogTest.class, "");

        // The app's start-up tasks log too: only this test's two records are looked at.
        List<String> lines = new java.util.ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            lines.clear();
            for (String line : FileAppender.getInstance().tailNLinesLog(100)) {
                if (line.contains(" entry")) {
                    lines.add(line);
                }
            }
            if (lines.size() >= 2) {
                break;
            }
            Thread.sleep(50);
        }

        // The file appender writes on a pool of threads, so the two records may land in either order.
        assertEquals(2, lines.size());
        JSONObject error = null;
        JSONObject normal = null;
        for (String line : lines) {
            JSONObject record = new JSONObject(line.replaceAll(",$", ""));
            if ("error".equals(record.getString("level"))) {
                error = record;
            } else {
                normal = record;
            }
        }
        assertEquals(CodeLogTest.class.getName(), error.getString("category"));
        assertEquals("second entry", error.getString("log"));
        assertEquals("normal", normal.getString("level"));
        assertEquals(CodeLogTest.class.getName() + "::login", normal.getString("category"));
        // FileAppender fixes its dir once per run, in the files dir of the first app it met (maybe an earlier test's).
        java.io.File logDir = FileAppender.getInstance().getSortedFiles(true).get(0).getParentFile();
        assertEquals("codelog_dir", logDir.getName());
        assertEquals(app.getFilesDir().getName(), logDir.getParentFile().getName());
    }
}
