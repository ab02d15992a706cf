/*
 * Everything that touches the file runs on the handler thread started in the constructor: pushLine
 * posts each append, and the timer, the batch trigger and flush all run upload there, so appends
 * and uploads never overlap. The store object doubles as the lock for each file read and write,
 * which lets keptRecords read from any thread.
 */
package com.dianping.statistics.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dianping.statistics.StatisticsService;
import com.dianping.util.Log;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each pushed record as one URL-encoded line in the file named after the service (so records
 * survive a restart) and uploads the kept lines to the upload URL: every upload interval, when 50
 * are kept, or on flush(). Lines are removed once the server has taken them.
 */
public abstract class DefaultStatisticsService implements StatisticsService {

    /**
     * The number of lines kept since the last upload that triggers another upload right after an
     * append.
     */
    private static final int BATCH_SIZE = 50;

    private final Context context;
    private final String name;
    private final File store;
    private final Handler handler;
    private String uploadUrl;
    private int uploadInterval = 60000;
    /**
     * Counts the lines in the file and is reset from the file at each upload, so after a restart
     * it starts at 0 until that first upload.
     */
    private int kept;

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            upload();
            // Drops any other pending copy of this task so only one timer stays scheduled, counted
            // from the end of this upload.
            handler.removeCallbacks(this);
            handler.postDelayed(this, uploadInterval);
        }
    };

    public DefaultStatisticsService(Context context, String name, String url) {
        this.context = context;
        this.name = name;
        this.uploadUrl = url;
        this.store = new File(context.getFilesDir(), "statistics_" + name);
        HandlerThread thread = new HandlerThread("statistics_" + name);
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.postDelayed(uploadTask, uploadInterval);
    }

    public void setUploadUrl(String url) {
        this.uploadUrl = url;
    }

    /** Milliseconds between uploads. */
    public void setUploadInterval(int interval) {
        // Values of zero or less are ignored; a valid one restarts the wait from now, so setting
        // 5000 thirty seconds into a 60000 wait brings the next upload five seconds later.
        if (interval > 0) {
            this.uploadInterval = interval;
            handler.removeCallbacks(uploadTask);
            handler.postDelayed(uploadTask, interval);
        }
    }

    /** Keeps the record for upload. */
    protected void push(List<NameValuePair> record) {
        pushLine(encode(record));
    }

    /** Keeps one already encoded record line for upload. */
    protected void pushLine(final String line) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                append(line);
                // If the triggered upload fails, kept stays at the file's line count, so each
                // further append tries the upload again.
                if (++kept >= BATCH_SIZE) {
                    upload();
                }
            }
        });
    }

    @Override
    public void flush() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    /** The records kept on the device and not yet uploaded, one URL-encoded line each. */
    public List<String> keptRecords() {
        synchronized (store) {
            return readLines();
        }
    }

    /**
     * Joins name=value pairs with '&', each part URL-encoded in UTF-8 so no line holds a raw
     * newline; pairs (a, "x y") and (b, null) give a=x+y&b=, and an empty list gives an empty
     * line, which readLines later skips.
     */
    static String encode(List<NameValuePair> record) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : record) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Append mode keeps the earlier lines; a failure is only logged, so that line is not kept.
     */
    private void append(String line) {
        synchronized (store) {
            try {
                FileOutputStream out = new FileOutputStream(store, true);
                try {
                    out.write((line + "\n").getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                Log.e("statistics", "cannot keep record of " + name, e);
            }
        }
    }

    /**
     * Callers hold the store lock; a missing file gives an empty list, and a read error returns
     * the lines read so far.
     */
    private List<String> readLines() {
        List<String> lines = new ArrayList<String>();
        if (!store.exists()) {
            return lines;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(store), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        lines.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e("statistics", "cannot read records of " + name, e);
        }
        return lines;
    }

    private void upload() {
        List<String> lines;
        synchronized (store) {
            lines = readLines();
        }
        kept = lines.size();
        // Without a URL nothing is sent, and the lines wait for a later upload.
        if (lines.isEmpty() || uploadUrl == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            body.append(line).append('\n');
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status outside 2xx, such as 500, keeps every line for the next attempt.
            if (conn.getResponseCode() / 100 != 2) {
                return;
            }
        } catch (Exception e) {
            Log.w("statistics", "upload of " + name + " failed: " + e);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // drop the uploaded lines; records pushed meanwhile stay
        synchronized (store) {
            List<String> now = readLines();
            // Lines are only added at the end, so the first lines.size() lines of the file are the
            // ones sent: 50 sent and 3 added leaves rest as the last 3.
            List<String> rest = now.subList(Math.min(lines.size(), now.size()), now.size());
            // The file is rebuilt from the rest through append, whose lock on store this thread
            // already holds.
            store.delete();
            for (String line : rest) {
                append(line);
            }
            kept = rest.size();
        }
    }
}
