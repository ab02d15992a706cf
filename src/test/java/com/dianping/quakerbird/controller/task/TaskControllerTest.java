/*
 * Runs the QuakerBird JS task flow inside Robolectric. QBService is initialised, and a minimal
 * runtime object is evaluated into the shared engine to record calls. Two SimpleTaskControllers
 * subscribe to log types 3 and 6, and a log written with type 3 must reach only the first. runOnJs
 * is the test's only access to the engine: it posts the work to the engine's handler thread and
 * reads back the recorded trace. QBService is stopped after each test.
 */
package com.dianping.quakerbird.controller.task;

import android.content.Context;

import com.dianping.jscore.Value;
import com.dianping.quakerbird.QBService;
import com.dianping.quakerbird.controller.jse.JsEngineRegistry;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * QuakerBird runs JS tasks without a view: a task's script is created in the shared JS engine,
 * and the log files the app writes reach the tasks that asked for their log type. The engine's
 * task runtime (a script the maker ships) is not in the tree, so the test gives the engine a
 * small one that records what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskControllerTest {

    @After
    public void tearDown() {
        QBService.stop();
    }

    /**
     * Evaluates the script on the engine's own thread, then calls seen() and returns its string.
     * Any exception or error there is captured and thrown again on the test thread.
     */
    private String runOnJs(final String script) throws Exception {
        final JsEngineRegistry engine = JsEngineRegistry.getInstance(RuntimeEnvironment.getApplication());
        // One-element arrays let the posted runnable hand values back to the waiting thread. The
        // wait ends when the result becomes non-null, so each failure path sets the result to an
        // empty string.
        final String[] result = new String[1];
        final Exception[] error = new Exception[1];
        engine.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.evaluate(script, "test");
                    result[0] = engine.call("seen").string();
                } catch (Exception e) {
                    error[0] = e;
                    result[0] = "";
                } catch (Throwable t) {
                    error[0] = new Exception(t);
                    result[0] = "";
                }
            }
        });
        AppStart.idleUntil(() -> result[0] != null);
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    @Test
    public void aLogFileReachesTheTasksThatAskForItsType() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        QBService.init(app, 1, false);
        runOnJs("var Picasso = {log: [], prepareContext: function (name) { return {name: name, log: this.log}; }, destroyPC: function () {},"
                + " seen: function () { return this.log.join(';'); },"
                + " callPCMethod: function (name, method, arg) { this.log.push(name + ':' + method + ':' + arg.log + ':' + arg.type); } };");

        // Both tasks use the same script; they differ only in the log types they ask for ({3}
        // against {6}) and in their names.
        TaskController codeLogs = new SimpleTaskController(app, "context.log.push('created ' + this.name);",
                new int[]{3}, null, null, "codelog-task");
        TaskController pushLogs = new SimpleTaskController(app, "context.log.push('created ' + this.name);",
                new int[]{6}, null, null, "push-task");
        // getHost finds the controller by its name, which shows that constructing it registered it
        // with the service.
        assertSame(codeLogs, QBService.instance().getHost(codeLogs.getName()));

        // The seventh argument, 3, is the log type: it matches codeLogs only. "upload" is the
        // value recorded as arg.log.
        QBService.instance().writeLog("upload", true, 0, "/logs/1", 0, 10, 3, new String[]{"a"});
        // The expected trace holds both creations, then one onLoganLog call for codeLogs with
        // upload and type 3. A delivery to push-task would add a fourth entry and break the
        // equality.
        String expected = "created " + codeLogs.getName() + ";created " + pushLogs.getName() + ";"
                + codeLogs.getName() + ":onLoganLog:upload:3";
        // The log reaches the engine some time after writeLog returns, so the trace is read again
        // every 20 ms for up to 10 s. On a timeout, the assertion reports whatever trace was seen.
        long end = System.currentTimeMillis() + 10000;
        String seen = runOnJs("");
        while (!seen.contains("onLoganLog") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            seen = runOnJs("");
        }
        assertEquals(expected, seen);
    }
}
