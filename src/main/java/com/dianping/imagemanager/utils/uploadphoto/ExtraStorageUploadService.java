/*
 * Uploads a local image file to an image storage server as a multipart POST and turns the JSON
 * reply into an UploadResult. createTask and the two direct upload methods build one of two
 * UploadTask kinds. A signature task takes its Authorization and time headers from a caller's
 * signature, from a valid one cached per storage path in the static signatureCache, or from a
 * SignatureProvider. A token task sends fixed token and client-id headers instead. Each task
 * overrides hasValidSignature and doUpload from UploadChannel, and doUpload calls postMultipart to
 * stream the body, then maps the HTTP and JSON outcomes to a success callback or a numbered
 * failure code.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.UploaderHook;
import com.dianping.util.ConcatInputStream;
import com.dianping.util.Logger;
import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 图片上传功能封装
 *
 */
class ExtraStorageUploadService extends PhotoPreprocessor {
    static {
        PaladinResources.record("eea2895e35e83e17d6843531d5fc3e82");
    }

    /**
     * Holder class: the JVM initializes it, and so creates the single service, only on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        public static ExtraStorageUploadService instance = new ExtraStorageUploadService();
    }
    /**
     * Shared by every SignatureUploadTask and keyed by storage path, so a valid signature fetched
     * by one upload is reused by later uploads to the same path.
     */
    static HashMap<String, UploadSignature> signatureCache = new HashMap<>();

    /**
     * Upload task authenticated by a signature. Its headers are filled in only when
     * hasValidSignature runs, not in the constructor.
     */
    static class SignatureUploadTask extends UploadTask {
        private SignatureProvider tokenFetcher;
        private UploadSignature signature;
        /**
         * Builds the task to fetch its own signature through the provider when no valid cached one
         * exists; finalName is null, so no filename form field is sent.
         */
        public SignatureUploadTask(String filePath, String fileName, UploadListener listener, String storagePath, SignatureProvider tokenFetcher) {
            super(filePath, fileName, listener, storagePath, null);
            this.tokenFetcher = tokenFetcher;
        }
        /**
         * Builds the task around a caller-supplied signature; if that signature is null or
         * invalid, the cache is still consulted, but there is no provider to fall back on.
         */
        public SignatureUploadTask(String filePath, String fileName, UploadListener listener, String storagePath, UploadSignature signature) {
            super(filePath, fileName, listener, storagePath, null);
            this.signature = signature;
        }
        /**
         * Picks a signature in priority order: the task's own valid signature, then a valid cached
         * one for storagePath, then a fresh one from tokenFetcher. It stores the pick in the cache
         * when it is fresh or better than the cached one, and rewrites headers so repeated calls
         * never stack duplicate entries. Returns false when none of the three yields a valid
         * signature.
         */
        @Override
        protected boolean hasValidSignature() {
            //Upload signature and headers setting
            UploadSignature old = signatureCache.get(storagePath);
            // A valid own signature is used even when the cache holds a better one; it only
            // replaces the cached entry if isBetterThan says so.
            if (signature != null && signature.isValid()) {
                if (signature.isBetterThan(old)) {
                    signatureCache.put(storagePath, signature);
                }
                headers.clear();
                headers.add(new BasicNameValuePair("Authorization", signature.token));
                headers.add(new BasicNameValuePair("time", signature.score + ""));
                return true;
            } else if (old != null && old.isValid()) {
                //keep the old cached signature
                signature = old;
                headers.clear();
                headers.add(new BasicNameValuePair("Authorization", signature.token));
                headers.add(new BasicNameValuePair("time", signature.score + ""));
                return  true;
            } else if (tokenFetcher != null) {
                // Reached only when neither the own nor the cached signature is valid; the fetched
                // signature overwrites the field whether or not it turns out to be valid.
                signature = tokenFetcher.getSignature();
                if (signature != null) {
                    if (signature.isValid()) {
                        signatureCache.put(storagePath, signature);
                        headers.clear();
                        headers.add(new BasicNameValuePair("Authorization", signature.token));
                        headers.add(new BasicNameValuePair("time", signature.score + ""));
                        return true;
                    } else {
                        // Invalid fetched signature: only its timing fields are logged, and the
                        // method falls through to return false.
                        final long createdAt = signature.createdAt;
                        final long lifetime = signature.lifetime;
                        final long currentTime = System.currentTimeMillis();
                        final long expiredTime = signature.score;
                        ImageLogger.logError(ExtraStorageUploadService.class, "UploadToken invalid, token acquiredTime:" + createdAt + " lifeTime:" + lifetime + " currentTime:" + currentTime + " expiredTime:" + expiredTime);
                    }
                } else {
                    ImageLogger.logError(ExtraStorageUploadService.class, "UploadToken invalid, uploadToken == null");
                }
            }
            return false;
        }
        @Override
        protected boolean usesSignature() {
            return true;
        }
    }
    /**
     * Upload task authenticated by a fixed client id and token that need no fetching or caching.
     */
    static class TokenUploadTask extends UploadTask {
        private String token, clientId;
        public TokenUploadTask(String filePath, String fileName, UploadListener listener, String storagePath, String clientId, String token, String finalName) {
            super(filePath, fileName, listener, storagePath, finalName);
            this.clientId = clientId;
            this.token = token;
            // Headers are set once here, since hasValidSignature for this kind never rewrites
            // them.
            headers.add(new BasicNameValuePair("token", token));
            headers.add(new BasicNameValuePair("client-id", clientId));
        }
        /**
         * Valid only when both the client id and the token are non-null and non-empty; nothing is
         * sent to the server to check them.
         */
        @Override
        protected boolean hasValidSignature() {
            return clientId != null && clientId.length() > 0 && token != null && token.length() > 0;
        }
        @Override
        protected boolean usesSignature() {
            return false;
        }
    }
    public static ExtraStorageUploadService getInstance() {
        return InstanceHolder.instance;
    }

    private ExtraStorageUploadService() {}

    /**
     * Default provider: makes a synchronous, uncached API request and builds an UploadSignature
     * from the reply's Time and Signature fields. It returns null when the API service is not set
     * or the request reports an error. Being synchronous, it blocks the calling thread.
     */
    static SignatureProvider signatureFetcher = new SignatureProvider() {
        @Override
        public UploadSignature getSignature() {
            if (IMUploadEnvironment.getInstance().getMApiService() == null) {
                ImageLogger.logError(ExtraStorageUploadService.class, "uploadPhotoError", "IMUploadEnvironment.getInstance().mapiService is null, call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
                return null;
            }
            UploadSignature uploadToken = null;
            MApiRequest request = BasicMApiRequest.mapiGet("http://m.api.example/photo/getphotosignature.bin", CacheType.DISABLED);
            MApiResponse response = IMUploadEnvironment.getInstance().getMApiService().execSync(request);
            if (response.error() == null) {
                long expiredTime = ((DPObject) response.result()).getLong("Time");
                String signature = ((DPObject) response.result()).getString("Signature");
                Logger.debug("MTUploadPhotoService", "get a sign and expiredTime:" + expiredTime);
                // The third argument is 10 * 60 * 1000 = 600000 milliseconds, i.e. ten minutes.
                uploadToken = new UploadSignature(signature, expiredTime, 10 * 60 * 1000);
            } else {
                Logger.error("MTUploadPhotoService", " can't get sign " + response.message());
            }
            return uploadToken;
        }
    };

    /**
     * Runs the upload at once on the caller's thread with a fixed signature; there are no size,
     * metadata or watermark settings, unlike the config path.
     */
    public UploadResult uploadWithSignature(String filePath, String fileName, UploadListener listener, String workDir, UploadSignature uploadToken) {
        return new SignatureUploadTask(filePath, fileName, listener, workDir, uploadToken).upload();
    }

    public UploadResult uploadWithClientToken(String filePath, String fileName, UploadListener listener, String workDir, String clientId, String token, String finalName) {
        return new TokenUploadTask(filePath, fileName, listener, workDir, clientId, token, finalName).upload();
    }

    /**
     * Config-driven entry point; startTime from the config is passed on as the priority.
     */
    public UploadResult upload(String filePath, UploadConfig config) {
        return createTask(filePath, config).uploadWithPriority(config.startTime);
    }

    /**
     * Chooses the task kind from the config. useSignature with a null token falls back to the
     * provider branch, and without useSignature the client id, access token and file name are
     * used. The same size, metadata and watermark settings are then applied to either kind.
     */
    static UploadTask createTask(String filePath, UploadConfig config) {
        UploadTask uploadTask;
        if (config.useSignature) {
            if (config.token == null) {
                uploadTask = new SignatureUploadTask(filePath, config.bizKey, config.listener, config.storagePath, config.tokenFetcher);
            } else {
                uploadTask = new SignatureUploadTask(filePath, config.bizKey, config.listener, config.storagePath, config.token);
            }
        } else {
            uploadTask = new TokenUploadTask(filePath, config.bizKey, config.listener, config.storagePath, config.clientId, config.accessToken, config.fileName);
        }
        uploadTask.setMaxSize(config.dgType, config.dgMode);
        uploadTask.setSkipMetadata(config.compressEnabled);
        // Width, height and resizeMode from the config become dgType, dgMode and the watermark
        // text or id in setWatermark.
        uploadTask.setWatermark(config.width, config.height, config.resizeMode);
        return uploadTask;
    }

    /**
     * Shared task logic: holds the request headers and watermark settings, performs the POST, and
     * parses the reply.
     */
    static abstract class UploadTask extends UploadChannel {
        protected ArrayList<BasicNameValuePair> headers = new ArrayList<>();
        protected String storagePath, watermark;
        protected int dgType, dgMode;
        private String fileName;
        /**
         * finalName, when non-empty, is sent as a separate filename form field. The fileName
         * passed to super is kept by the base class.
         */
        public UploadTask(String filePath, String fileName, UploadListener listener, String storagePath, String finalName) {
            super(filePath, fileName, listener);
            this.storagePath = storagePath;
            this.fileName = finalName;
        }

        /**
         * Steps: post the file, read the whole response body, require HTTP 200, then parse JSON.
         * Each failure is reported once with its own code and the method returns, so
         * onUploadSucceed runs only on the single success branch.
         */
        @Override
        protected void doUpload(File uploadFile, UploadResult uploadResult) {
            //post file to the storage server
            HttpURLConnection connection;
            try {
                // postMultipart has already disconnected on failure, so only the code -7000 is
                // reported here.
                connection = postMultipart(uploadFile, headers, listener);
            } catch (IOException e) {
                reportFailure(uploadResult, -7000, "IOException occurs: " + e.getMessage());
                return;
            }
            int responseCode;
            String responseMsg;
            try {
                // The body is read fully into memory before the connection is closed in finally.
                responseCode = connection.getResponseCode();
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                byte buf[] = new byte[1024];
                int bytesRead;
                while ((bytesRead = connection.getInputStream().read(buf)) != -1) {
                    bytestream.write(buf, 0, bytesRead);
                }
                connection.getInputStream().close();
                responseMsg = bytestream.toString();
                bytestream.close();
            } catch (IOException e) {
                reportFailure(uploadResult, -7001, "IOException occurs: " + e.getMessage());
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (responseCode != HttpURLConnection.HTTP_OK) {
                //shift negative response code to -1X000 to distinguish it from positive ones
                int returnCode = responseCode > 0 ? 10000 + responseCode : responseCode - 10000;
                reportFailure(uploadResult, returnCode, "post finished with response code=" + responseCode);
                return;
            }

            String errorMessage;
            int errorCode;
            try {
                // The reply must be a JSON object; any other top-level value fails the cast.
                JSONTokener jsonTokener = new JSONTokener(responseMsg);
                JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
                if (jsonObj.has("data")) {
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // The originalLink value serves as both key and URL; optString with a null
                    // default leaves it null when the field is absent.
                    uploadResult.photoKey = dataObj.optString("originalLink", null);
                    uploadResult.photoUrl = uploadResult.photoKey;
                    // The processed link is read only when a watermark was requested, so getUrl
                    // then prefers it over the original link.
                    if (!TextUtils.isEmpty(watermark)) {
                        uploadResult.watermarkUrl = dataObj.optString("dgWaterMarkLink", null);
                    }
                    // Success requires a non-empty URL; a data object without links is reported as
                    // -7004.
                    if (!TextUtils.isEmpty(uploadResult.getUrl())) {
                        ImageLogger.logInfo(ExtraStorageUploadService.class, "uploadPhotoDebug", "Upload photo by Example channel successfully. photoKey:" + uploadResult.photoKey + ", photoUrl:" + uploadResult.photoUrl + ", dgWaterMarkLink:" + uploadResult.watermarkUrl);
                        if (listener != null) {
                            listener.onUploadSucceed(uploadResult.getUrl());
                        }
                        //report success info
                        long totalLength = 0;
                        // The size is 0 when the file is missing. The cast to int caps it for
                        // files at or under Integer.MAX_VALUE bytes.
                        if (uploadFile.exists() && uploadFile.isFile()) {
                            totalLength = uploadFile.length();
                        }
                        // Success metric with the HTTP code, file size and the milliseconds since
                        // the inherited uploadStartTime.
                        MonitorUtils.monitorWithExtra("uploadphotobymt", responseCode, (int) totalLength, 0, (int) (System.currentTimeMillis() - uploadStartTime), sourceName);
                        return;
                    } else {
                        reportFailure(uploadResult, -7004, "photo key is empty, responseMsg=" + responseMsg);
                        return;
                    }
                } else if (jsonObj.has("error")) {
                    JSONObject errorObj = jsonObj.getJSONObject("error");
                    errorMessage = errorObj.optString("message", "unknown");
                    errorCode = errorObj.optInt("code", -10000);
                    //shift positive errorCode to 2X000 to distinguish it from negative ones
                    int returnCode = errorCode > 0 ? 20000 + errorCode : errorCode - 20000;
                    reportFailure(uploadResult, returnCode, "response errorCode=" + errorCode + " message=" + errorMessage);
                    return;
                } else {
                    // JSON object with neither a data nor an error member.
                    reportFailure(uploadResult, -7002, "invalid response, responseMsg=" + responseMsg);
                    return;
                }
            } catch (JSONException e) {
                // Also reached when the top-level value is not an object, because JSONException is
                // caught for parse errors and missing members.
                reportFailure(uploadResult, -7003, "error occurs in JSON-resolving, responseMsg=" + responseMsg);
                return;
            }
        }

        /**
         * Adds a failure metric with zero size after the base logging, using the same elapsed-time
         * measure as the success metric.
         */
        @Override
        protected void logUploadError(int err, String detail) {
            super.logUploadError(err, detail);
            MonitorUtils.monitorWithExtra("uploadphotobymt", err, 0, 0, (int)(System.currentTimeMillis() - uploadStartTime), sourceName);

        }

        /**
         * Chooses between the signature and the token endpoint in postMultipart.
         */
        protected abstract boolean usesSignature();

        /**
         * 以 multipart 方式上传文件
         */
        protected HttpURLConnection postMultipart(File upFile, List<BasicNameValuePair> headers, UploadListener listener) throws IOException {
            // Opened before the try so the finally can always close it. If opening throws, no
            // connection exists yet.
            FileInputStream fileInput = new FileInputStream(upFile);
            HttpURLConnection connection = null;
            try {
            //option providing the original connector to open a connection
            UploaderHook connector = IMUploadEnvironment.getInstance().getUploaderHook();
            // Without a hook a plain connection is opened; with one, the hook supplies the
            // connection and, for token uploads only, may supply the base address.
            if (connector == null) {
                //create default httpurlconnection
                String urlStr;
                if (usesSignature()) {
                    urlStr = "https://pic.example/extrastorage/" + storagePath;
                } else {
                    urlStr = "https://pic.example/extrastorage/new/" + storagePath;
                }
                connection = (HttpURLConnection) new URL(urlStr).openConnection();
            } else {
                //user configured connection to open
                String urlStr;
                if (usesSignature()) {
                    urlStr = "https://pic.example/extrastorage/" + storagePath;
                } else {
                    // An empty domain from the hook falls back to the default token address with
                    // storagePath appended.
                    urlStr = connector.getDomain("pic.meituan.com/extrastorage/new");
                    if (TextUtils.isEmpty(urlStr)) {
                        urlStr = "https://pic.example/extrastorage/new/" + storagePath;
                    }else {
                        urlStr = urlStr +"/"+ storagePath;
                    }
                }
                connection = (HttpURLConnection) connector.hookConnection(new URL(urlStr));
            }
            connection.setRequestMethod("POST");
            //headers settings, including auth-info and time
            for (BasicNameValuePair header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            // Processing headers are sent only with a watermark. dgType 0 means the watermark
            // string is an id; any other value means it is text.
            if (!TextUtils.isEmpty(watermark)) {
                connection.setRequestProperty("dgType", String.valueOf(dgType));
                connection.setRequestProperty("dgMode", String.valueOf(dgMode));
                if (dgType == 0) {
                    connection.setRequestProperty("dgWaterMarkId", watermark);
                } else {
                    connection.setRequestProperty("dgWaterMarkText", watermark);
                }
            }

            // The boundary is seeded from the clock, so it changes per request and is unlikely to
            // appear in the image bytes.
            String boundaryString = "----------ANDRIOD_" + new Random(System.currentTimeMillis()).nextLong();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The first part always declares the file as default.jpg of type image/jpeg, whatever
            // the file holds.
            String fileInfo = "--" + boundaryString + "\r\n" +
                    "Content-Disposition: form-data; name=\"file\"; filename=\"default.jpg\"\r\n" +
                    "Content-Type: image/jpeg\r\n\r\n";
            // The leading CRLF ends the file bytes. The optional filename field follows, then the
            // closing boundary with its trailing two dashes.
            StringBuilder headerSb = new StringBuilder("\r\n");
            if (!TextUtils.isEmpty(fileName)) {
                headerSb.append("--")
                        .append(boundaryString)
                        .append("\r\n")
                        .append("Content-Disposition: form-data; name=\"filename\"")
                        .append("\r\n")
                        .append("\r\n")
                        .append(fileName)
                        .append("\r\n");
            }
            headerSb.append("--")
                    .append(boundaryString)
                    .append("--")
                    .append("\r\n");

            // The three pieces are read as one stream, so the body is sent in 64 KB chunks without
            // being built in memory.
            ConcatInputStream multipartInput = new ConcatInputStream(
                    new StringInputStream(fileInfo), fileInput,
                    new StringInputStream(headerSb.toString()));
            OutputStream out = connection.getOutputStream();
            int bytesRead = 0, bytesAvailable = 0;
            final int BUFFER_SIZE = 1024 * 64;
            byte[] buffer = new byte[BUFFER_SIZE];
            // Next byte count at which progress is reported; it moves forward by one buffer after
            // each report.
            int needReportSize = BUFFER_SIZE;
            bytesAvailable = multipartInput.available();
            transferStartTime = System.currentTimeMillis();
            int totalBytes = 0;
            while ((bytesRead = multipartInput.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
                // Example: with 150000 bytes available, reports come at 65536 (threshold becomes
                // 131072), at 131072 (threshold 196608), and at 150000 because that equals
                // bytesAvailable.
                if (listener != null && (totalBytes - needReportSize >= 0 || totalBytes == bytesAvailable)) {
                    needReportSize = totalBytes + BUFFER_SIZE;
                    listener.onUploadProgress(bytesAvailable, totalBytes);
                }
            }
            out.flush();
            out.close();
            multipartInput.close();
            return connection;
            } catch (IOException e) {
                // On any IO failure the half-built connection is dropped before the exception is
                // rethrown to doUpload.
                if (connection != null) {
                    connection.disconnect();
                }
                throw e;
            } finally {
                // The file stream is closed on both success and failure; the multipart stream and
                // output are closed only on success.
                fileInput.close();
            }
        }

        /**
         * Parameters are stored under the processing names: width becomes dgType, height becomes
         * dgMode and the string becomes the watermark id or text.
         */
        public void setWatermark(int width, int height, String watermark) {
            this.dgType = width;
            this.dgMode = height;
            this.watermark = watermark;
        }
    }
}
