/*
 * Uploads a batch of stored report records to a fixed HTTPS endpoint as one gzip-compressed JSON
 * POST, and tells an optional callback whether the server answered "ok". run drives the attempt
 * loop: it opens the connection, has writeReport stream device metadata from MonitorManager
 * followed by each record's raw JSON value, reads the reply (gzip-decoded when marked so) through
 * readResponse, and records traffic sizes in NetworkStatistics. A thrown error leads to another
 * attempt after a fixed delay, up to three attempts in total, unless retrying is disabled.
 * setListener and setRetryEnabled only take effect if they are called before run.
 */
package com.sankuai.xm.monitor.report;

import android.os.Build;

import com.sankuai.xm.base.util.CountingInputStream;
import com.sankuai.xm.base.util.CountingOutputStream;
import com.sankuai.xm.base.util.TraceIdUtils;
import com.sankuai.xm.base.util.net.NetworkConfig;
import com.sankuai.xm.log.Logger;
import com.sankuai.xm.monitor.LogReportException;
import com.sankuai.xm.monitor.MonitorInfo;
import com.sankuai.xm.monitor.MonitorManager;
import com.sankuai.xm.monitor.report.db.ReportBean;
import com.sankuai.xm.monitor.statistics.network.NetworkStatistics;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Desc: 上报任务
 */
public class ReportTask implements Runnable {

    /**
     * Records to send. writeReport marks each one's status as 5, and the callback receives this
     * same list.
     */
    private List<ReportBean> reports;
    /**
     * Notified once at the end of run. When it is null, the outcome is reported to no one.
     */
    private ReportCallback listener;

    /**
     * 每次重试前的等待时间（毫秒）
     * */
    private final long[] retryDelays = {3000, 3000, 3000};
    //实际重试次数
    private int retryCount = 0;

    //是否开启重试
    private boolean retryEnabled = true;

    static {
        com.meituan.android.paladin.b.a("66b5e16a456519a5d72d0b57d8e002d1");
    }

    public ReportTask(List<ReportBean> reports) {
        this.reports = reports;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    /**
     * With three delays the limit is two, so the attempts go: the first fails, sleep 3000 ms,
     * count 1; the second fails, sleep 3000 ms, count 2; the third fails, the limit is reached and
     * the loop ends. The last delay entry is therefore never read.
     */
    private boolean isRetryLimitReached() {
        return retryCount >= (retryDelays.length - 1);
    }


    @Override
    public void run() {
        // Stays false on empty input, on every thrown error, and on any reply other than "ok".
        boolean reportRet = false;

        // One statistics object spans all attempts, but commit is reached only on an attempt that
        // gets a reply.
        NetworkStatistics reportStatistics = NetworkStatistics.create();

        while (true) {
            HttpURLConnection connection = null;
            BufferedWriter writer = null;
            InputStream is = null;
            try {
                // An empty or null list ends the loop at once with no request. The finally block
                // still runs, and the callback receives false.
                if (reports == null || reports.isEmpty()) {
                    Logger.info(this,"ReportTask::run:: report body is empty or null");
                    break;
                }

                NetworkConfig config = new NetworkConfig();

                URL url = new URL("https://dreport.example");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(config.getReadTimeout());
                connection.setConnectTimeout(config.getConnectTimeout());
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Encoding", "gzip");
                connection.setRequestProperty("M-TraceId", TraceIdUtils.newTraceId() + "");
                connection.setDoOutput(true);

                reportStatistics.setUrl(connection.getURL()).setRequestHeaders(connection.getRequestProperties());

                CountingOutputStream countingOutputStream = new CountingOutputStream(new GZIPOutputStream(connection.getOutputStream()));
                writer = new BufferedWriter(new OutputStreamWriter(countingOutputStream));
                // writeReport closes the writer itself, which finishes the gzip trailer. The
                // request body must be complete before getHeaderFields below sends it and waits
                // for the reply.
                writeReport(writer);
                String contentEncode = null;
                // If several header names match, the last one wins, and only its first value is
                // used.
                Set<Map.Entry<String, List<String>>> headerFields = connection.getHeaderFields().entrySet();
                for (Map.Entry<String, List<String>> entry : headerFields) {
                    if ("Content-Encoding".equalsIgnoreCase(entry.getKey())) {
                        contentEncode = entry.getValue().get(0);
                    }
                }

                // This counter wraps the raw stream, so the response size counts bytes before gzip
                // decoding. On the request side the counter sits above the gzip stream instead.
                CountingInputStream countingInputStream = new CountingInputStream(connection.getInputStream());
                if ("gzip".equalsIgnoreCase(contentEncode)) {
                    is = new GZIPInputStream(countingInputStream);
                } else {
                    is = countingInputStream;
                }

                String response = readResponse(is);
                // The comparison ignores case, and readResponse joins lines, so "OK\n" also counts
                // as success.
                if ("ok".equalsIgnoreCase(response)) {
                    reportRet = true;
                }

                //埋点: 上报流量统计
                reportStatistics.setType(102).setRequestSize(countingOutputStream.getCount()).setResponseHeaders(connection.getHeaderFields()).setResponseSize(countingInputStream.getCount()).commit();


                // Any attempt that reads a reply ends the loop here, whether or not it was "ok".
                // Only thrown errors lead to another attempt.
                break;
            } catch (Throwable e) {
                // Every failure lands here and falls through to the retry check, including a
                // status that makes getInputStream throw.
                Logger.error(this,"ReportTask::run:: e = " + e.getMessage());
            } finally {
                // The writer was already closed by writeReport. Closing a BufferedWriter a second
                // time has no further effect.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // This check is reached only after a failed attempt. With retries disabled, the first
            // failure is final.
            if (isRetryLimitReached() || !retryEnabled) {
                break;
            }

            try {
                // The post-increment reads the delay for the current count before advancing it, so
                // the first retry waits retryDelays[0].
                Thread.sleep(retryDelays[retryCount++]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Runs on the thread that ran run, after all attempts, with the original list.
        if (listener != null) {
            listener.onReportFinished(reports, reportRet);
        }
    }

    /**
     * Builds a one-element JSON array holding one object. Each writeStringField ends with a comma,
     * which is why "events" follows directly without adding one. For values "{a}", null, "{b}",
     * the events part is [{a},{b}]: null values are skipped but still get status 5, and the first
     * flag places commas only between written records. Record values are written verbatim, so each
     * must already be valid JSON. Closing the writer at the end also closes the streams beneath
     * it.
     */
    public void writeReport(Writer writer) throws IOException, LogReportException {
        MonitorInfo info = MonitorManager.getInstance().getMonitorInfo();
        writer.write("[{");
        writeStringField(writer, "category", info.getCategory());
        writeStringField(writer, "ai", info.getAppId());
        writeStringField(writer, "did", info.getDeviceId());
        writeStringField(writer, "dtk", "");
        writeStringField(writer, "dm", info.getDeviceModel());
        writeStringField(writer, "pt", "Android");
        writeStringField(writer, "pv", Build.VERSION.RELEASE);
        writeStringField(writer, "sv", info.getSdkVersion());
        writeStringField(writer, "manuf", info.getManufacturer());
        writeStringField(writer, "av", info.getAppVersion());
        writeStringField(writer, "an", info.getAppName());
        writeStringField(writer, "build", info.getBuild());
        writeStringField(writer, "env", info.getEnv());
        writeStringField(writer, "uid", info.getUid());
        writeStringField(writer, "chid", info.getChannelId());
        writeStringField(writer, "net", MonitorManager.getInstance().getNetworkType() + "");
        writeStringField(writer, "apn", MonitorManager.getInstance().getApn());
        writeStringField(writer, "ren", info.getRen());
        writeStringField(writer, "rev", info.getRev());
        writer.write("\"");
        writer.write("events\":[");
        int size = reports.size();
        boolean first = true;
        for (int i = 0; i < size; i++) {
            ReportBean bean = reports.get(i);
            bean.status = 5;
            if(bean.value != null){
                if (!first) {
                    writer.write(",");
                }
                writer.write(bean.value);
                first = false;
            }
        }
        writer.write("]}]");
        writer.close();
    }

    /**
     * JSONObject.quote escapes the value and adds the surrounding quotes, so null becomes "". The
     * field name is written without escaping.
     */
    private void writeStringField(Writer writer, String field, String value) throws IOException {
        if (value == null) {
            value = "";
        }
        writer.write("\"");
        writer.write(field);
        writer.write("\"");
        writer.write(":");
        writer.write(JSONObject.quote(value));
        writer.write(",");
    }

    private void writeLongField(Writer writer, String field, long value) throws IOException {
        writer.write("\"");
        writer.write(field);
        writer.write("\"");
        writer.write(":");
        writer.write("" + value);
        writer.write(",");
    }

    /**
     * Lines are joined without separators, so line breaks in the reply are dropped. Bytes are
     * decoded with the platform default charset.
     */
    private String readResponse(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        return result.toString();
    }

    public void setListener(ReportCallback listener) {
        this.listener = listener;
    }

    /**
     * success is true only when the server's reply matched "ok".
     */
    public interface ReportCallback {
        public void onReportFinished(List<ReportBean> reports, boolean success);
    }

}
