/*
 * Uploads one local file to the server in a single PUT request. prepare has to run before upload:
 * it checks that the file exists and is not empty, takes the decrypted length when the file is
 * encrypted, computes the MD5 and records size and hash in the config, setting status and error
 * codes when a check fails. upload then streams the file as the request body, decrypting it if
 * needed and cutting it off at the size prepare found, and reports progress as it goes. A 200 or
 * 201 reply is parsed into an UploadListener stored on the config. Errors raised inside the body
 * writer are carried back to upload through a shared array and end in fail().
 */
package com.sankuai.xm.file.transfer.upload;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CloseableUtils;
import com.sankuai.xm.file.bean.ApiResponse;
import com.sankuai.xm.file.bean.UploadListener;
import com.sankuai.xm.file.bean.UploadConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.util.FileHashUtil;
import com.sankuai.xm.file.util.FileLogger;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.monitor.statistics.network.NetworkStatistics;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpEngineFactory;
import com.sankuai.xm.network.http.RequestBodyWriter;
import com.sankuai.xm.network.setting.NetworkSetting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileUploadTask extends UploadTask {
    static {
        com.meituan.android.paladin.b.a("9ec52ada1786a2f3db61f2106248c110");
    }

    protected String filePath, fileName;
    protected boolean encrypted;
    protected long fileSize;
    protected String md5;
    protected int taskId;

    public FileUploadTask(String filePath, String fileName, int taskId) {
        super(0, taskId, 0, 0);
        this.filePath = filePath;
        // taskId is passed to the superclass and also kept here, because createUploadInfo copies
        // it into the config offset.
        this.taskId = taskId;
        this.fileName = fileName;
        // Whether the file is encrypted is decided once, here. Both prepare and the body writer
        // read this flag.
        this.encrypted = CryptoProxy.getInstance().isEncryptedFile(filePath);
    }

    @Override
    protected void createUploadInfo() {
        UploadConfig config = new UploadConfig();
        // These constants seed a fresh config. The byte counters start at zero, and prepare fills
        // in the total later.
        config.setRetryLimit(9);
        config.setMode(2);
        config.setEndpoint(filePath);
        config.setTotalBytes(0);
        config.setUploadedBytes(0);
        config.setLastActiveTime(0);
        config.setStatus(3);
        config.setOffset(taskId);
        this.config = config;
    }

    @Override
    public boolean prepare() {
        // 检查文件是否存在、是否有内容
        File f = new File(filePath);
        if (!f.exists()) {
            reportError(11011);
            FileLogger.error("%s::prepare => file not exist", "LogCommonUploadTask");
            return false;
        }
        // Starts from the on-disk length. For an encrypted file this is replaced by the decrypted
        // length, which is the byte count actually sent.
        fileSize = f.length();
        if (encrypted) {
            fileSize = CryptoProxy.getInstance().getFileLength(filePath, 1);
            // -1 is the failure value from getFileLength. This branch returns without calling
            // setStatus or reportError.
            if (fileSize == -1) {
                FileLogger.error("%s::prepare => failed in getting length of encrypted file", "LogCommonUploadTask");
                return false;
            }
        }
        config.setTotalBytes(fileSize);
        // A zero size is rejected here. This keeps the later percent calculation in the body
        // writer from dividing by zero.
        if (fileSize == 0) {
            setStatus(11012);
            reportError(11012);
            FileLogger.error("%s::prepare => file size is 0 path=%s", "LogCommonUploadTask", filePath);
            return false;
        }
        long startTime1 = System.currentTimeMillis();
        // The hash is computed with a new flag that no other code holds, and the time it takes is
        // recorded in the stat info.
        md5 = FileHashUtil.computeMd5(filePath, new AtomicBoolean(false));
        long endTime1 = System.currentTimeMillis();
        config.getStatInfo().costTime = endTime1 - startTime1;

        // An empty or null hash counts as failure.
        if (TextUtils.isEmpty(md5)) {
            setStatus(11014);
            reportError(11014);
            FileLogger.error("%s::prepare => calculate md5 failed", "LogCommonUploadTask");
            return false;
        }
        FileLogger.debug("%s::prepare => size: %d, md5: %s", "LogCommonUploadTask", fileSize, md5);
        config.getFileInfo().setSize(fileSize);
        config.getFileInfo().setMd5(md5);
        return true;
    }

    @Override
    public boolean upload() {
        String url = NetworkSetting.getInstance().getConfig().getBaseUrl(false) + "/xs/file/v1";
        HttpConnection request = null;
        String requestId = UUID.randomUUID().toString();
        NetworkStatistics statistics = NetworkStatistics.getInstance();
        String contentType = getContentType();
        Map<String, String> headers = null;
        String errorDetail = "url:" + url + " auth:" + RequestHelper.getAuth(headers) + " ";
        try {
            config.getStatInfo().url = url;
            request = HttpEngineFactory.createRequest(url);
            headers = RequestHelper.createHeaders(headers);
            headers.put("Content-Type", contentType);
            headers.put("name", fileName);
            Map<String, String> cookiedHeader = RequestHelper.signUrl(url, headers);
            for (Map.Entry<String, String> entry : cookiedHeader.entrySet()) {
                String value = entry.getValue();
                request.addHeader(entry.getKey(), value);
            }
            request.addHeader("Connection", "Keep-Alive");
            // Content-length is the size found by prepare, so the body writer must send exactly
            // this many bytes.
            request.addHeader("Content-length", String.valueOf(fileSize));
            request.addHeader("Request-Id", requestId);
            request.addHeader("name", fileName);
            request.addHeader("secure", "false");
            request.setMethod("PUT");
            request.setConnectTimeout(30000);
            request.setReadTimeout(30000);
            request.setDoOutput(true);
            // Retries are turned off for this request. A failed upload ends in fail() instead.
            request.setRetryCount(0);

            statistics.setUrl(request.getUrl()).setHost(request.getHost()).setRequestSize(fileSize);

            // The writer runs as an anonymous callback and cannot throw checked exceptions, so it
            // stores any exception in this one-slot array for upload to rethrow.
            final Exception[] writeError = new Exception[1];

            request.setBodyWriter(new RequestBodyWriter() {
                @Override
                public void write(OutputStream out) {
                    InputStream in = null;
                    try {
                        out = new BufferedOutputStream(out);
                        in = new BufferedInputStream(new FileInputStream(filePath));
                        if (encrypted) {
                            in = CryptoProxy.getInstance().getInputStream(in, 1);
                        }
                        byte[] buffer = new byte[1024];
                        int len;
                        long sum = 0;
                        int percent = -1;
                        while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                            sum += len;
                            // Once the running total passes fileSize, only the part of the chunk
                            // up to fileSize is written. For example, with fileSize 2500 and
                            // 1024-byte reads, the third read brings sum to 3072, so 1024 - 572 =
                            // 452 bytes are written.
                            if (sum > fileSize) {
                                out.write(buffer, 0, len - (int) (sum - fileSize));
                            } else {
                                out.write(buffer, 0, len);
                            }
                            // Integer percent of fileSize. Progress is reported only when this
                            // value goes up, not on every chunk.
                            int temp = (int) (sum * 100 / fileSize);
                            if (temp > percent) {
                                reportProgress(sum, fileSize);
                                // The debug line is logged only when the new percent lands on a
                                // multiple of 20. A jump past a multiple is not logged.
                                if (temp % 20 == 0) {
                                    //taskdebug log控制好频率
                                    FileLogger.debug("%s::uploadFile => percent: %d [task id: %d]", "LogCommonUploadTask", temp, config.getTaskId());
                                }
                                percent = temp;
                            }
                            // Stops reading once the declared size has been sent, even if the
                            // stream holds more data.
                            if (sum >= fileSize)
                                break;
                        }
                        out.flush();
                    } catch (Exception e) {
                        // Logged and kept for upload(); the exception does not leave write().
                        FileLogger.logException(requestId, e);
                        writeError[0] = e;
                    } finally {
                        CloseableUtils.closeQuietly(in);
                    }
                }
            });
            // The response code is read and recorded before the write error is checked. A body
            // failure still leaves a code in the config, and is then rethrown into the outer
            // catch.
            int code = request.getResponseCode();
            config.setResponseCode(code);
            if (writeError[0] != null) {
                throw writeError[0];
            }

            String result = readBody(request.getResponseBody());
            statistics.setOperation(102).setRatio(1.0f)
                    .setHeaders(request.getResponseHeaders())
                    .setSize(result != null ? result.getBytes().length : 0L).report();

            // Only 200 and 201 count as HTTP success. Any other code is passed to fail() together
            // with the request id.
            if (code != 200 && code != 201) {
                FileLogger.error("%s::upload => httpCode: %d", "LogCommonUploadTask", code);
                fail(code, errorDetail + "http code:" + String.valueOf(code), requestId);
                return false;
            }
            ApiResponse response = new ApiResponse();
            response.parseJson(result);
            // The HTTP call succeeded but the JSON reply can still carry an error. That path
            // records the error code and falls through to return false.
            if (!response.hasError()) {
                UploadListener listener = new UploadListener();
                listener.loadFromJson(response.getData());
                config.setListener(listener);
                return true;
            } else {
                FileLogger.error("%s::upload => code: %d, message: %s", "LogCommonUploadTask", response.getResCode(), response.getMessage());
                String message = errorDetail + "LogCommonUploadTask upload single file error error is " + response.getMessage();
                fail(response.getResCode(), message, requestId);
                config.setErrorCode(response.getResCode());
            }
        } catch (Exception e) {
            FileLogger.logException(requestId, e);
            fail(errorDetail + e.getMessage(), requestId);
        } finally {
            // The connection is closed on every path. A failure while closing is only logged as a
            // warning.
            if (request != null) {
                try {
                    request.close();
                } catch (Exception e) {
                    FileLogger.warn("%s::close connection exception: %s", "LogCommonUploadTask", e.getMessage());
                }
            }
        }
        return false;
    }

    public String getContentType() {
        return "application/octet-stream";
    }

}
