/*
 * Writes a heap snapshot of the running process to a fixed file in the app's external files
 * directory, and later uploads that file in the background and reports the upload link. Both entry
 * points return early unless a context is available and the stored memory-dump preference flag is
 * on. dump must have produced the file before report has anything to send. report clears the flag
 * and the stored id only after a successful upload, so a failed upload leaves the file and
 * settings in place for a later attempt.
 */
package com.meituan.android.common.holmes.scanner;

import android.os.Debug;
import android.os.Environment;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.HolmesPreferences;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.moon.function.upload.ReportFile;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.PaddingHolder;

import java.io.File;

public class MemoryDump {
    static {
        PaladinResources.register("ef3d93cbff4e238ebb9fccf7171c6f00");
    }

    /**
     * Shared by dump and report; this name is what ties the uploaded file to the one dump wrote.
     */
    private static final String DUMP_NAME = "holmes_memory.hprof";


    public static void dump() {
        try {
            if (Holmes.getContext() == null) {
                return;
            }

            if (!HolmesPreferences.getInstance().getDumpMemoryEnable()) {
                return;
            }
            // The snapshot goes to external storage, so nothing is written unless that storage is
            // mounted.
            if (!(Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
                return;
            }

            // getExternalFilesDir can return null when the storage is unavailable, and the dump is
            // skipped in that case.
            File dir = Holmes.getContext().getExternalFilesDir(null);
            if (dir == null) {
                return;
            }
            // success starts true so an existing directory passes straight through; only a failed
            // mkdirs stops the dump.
            boolean success = true;
            if (!dir.exists()) {
                success = dir.mkdirs();
            }
            if (!success) {
                return;
            }
            File file = new File(dir, DUMP_NAME);
            // Any failure here, including the IOException dumpHprofData can throw, falls into the
            // catch below, so callers get no signal that no file was written.
            Debug.dumpHprofData(file.getAbsolutePath());
        } catch (Throwable ignore) {
        }
    }

    public static void report() {
        if (Holmes.getContext() == null) {
            return;
        }

        if (!HolmesPreferences.getInstance().getDumpMemoryEnable()) {
            return;
        }
        // The upload work runs on the Jarvis executor, not on the caller's thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!PaddingHolder.isUploadAllowed(Holmes.getContext())) {
                    return;
                }

                final File file = new File(Holmes.getContext().getExternalFilesDir(null), DUMP_NAME);
                if (!file.exists()) {
                    return;
                }

                // The id labels the report; with no id the task stops and the file is kept on
                // disk.
                String id = HolmesPreferences.getInstance().getDumpMemoryId();
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                final Data data = new Data(id, "link");
                ReportFile.reportFile(file.getAbsolutePath(), new ReportFile.CallBack() {
                    @Override
                    public void onSuccess(String url) {
                        // After a successful upload the link is reported, the file deleted, and
                        // the flag and id cleared, so later dump and report calls do nothing until
                        // the flag is set again.
                        data.addLink(url);
                        Reporter.reportData(data);
                        file.delete();
                        HolmesPreferences.getInstance().setDumpMemoryEnable(false);
                        HolmesPreferences.getInstance().setDumpMemoryId("");
                    }

                    @Override
                    public void onFailed(String reason) {
                        // On failure only the error is reported; the file, flag and id stay, so
                        // the next report call retries the same file.
                        data.addError(reason);
                        Reporter.reportData(data);
                    }
                });
            }
        };

        Jarvis.getExecutor().execute(runnable);

    }
}
