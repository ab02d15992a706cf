/*
 * Uploads a photo file over HTTP as multipart form data and turns the JSON reply into an
 * UploadPhotoInfo and listener callbacks. The public uploadPhoto overloads, or
 * buildUploadPhotoTask for a config, create one of two task types. A V1 task authenticates with a
 * signed token taken from the caller, from a static per-bucket cache or from a token parser. A V2
 * task authenticates with a client id and a user token. Both types extend MTUploadTask, which
 * overrides UploadTask's execUpload to post the file through uploadFile and map each failure to a
 * negative or offset error code. All V1 tasks share tokenMap, so a token obtained for a bucket is
 * reused by later uploads while it stays valid.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.UploaderHook;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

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

class MTUploadPhotoService extends UploadPhotoService {

    static {
        b.a("eea2895e35e83e17d6843531d5fc3e82");
    }

    /**
     * Keyed by bucket name and shared by every V1 task; an entry is replaced only by a fresher
     * valid caller token or a valid token newly returned by a parser.
     */
    static HashMap<String, UploadToken> tokenMap = new HashMap<String, UploadToken>();//token缓存

    private MTUploadPhotoService() {
    }

    /**
     * 提供{@link MTUploadPhotoService}实例.
     */
    public static MTUploadPhotoService getInstance() {
        return MTUploadPhotoServiceInner.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created when getInstance() first touches this class.
     */
    private static class MTUploadPhotoServiceInner {
        public static MTUploadPhotoService INSTANCE = new MTUploadPhotoService();
    }

    /**
     * Always builds a V1 task with the default bucket and DEFAULT_BUCKET_TOKEN_PARSER, and passes
     * processOption on to upload.
     */
    @Override
    public UploadPhotoInfo uploadPhoto(final String filePath, final String user, final int processOption, final UploadPhotoListener uploadPhotoListener) {
        return new MTUploadTaskV1Impl(filePath, user, uploadPhotoListener).upload(processOption);
    }

    /**
     * 上传照片. V1接口，直接提供签名及有效期
     *
     * @param filePath           文件路径.
     * @param user               用户信息.
     * @param uploadPhotoListener    回调监听.
     * @param bucket             上传的bucket
     */
    public UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                       final UploadPhotoListener uploadPhotoListener,
                                       String bucket, String signature, long acquiredTime, long lifeTimeInMillis) {
        // If the built token is not valid, verifyToken falls back to a valid cached token for this
        // bucket; this task has no parser, so there is no further fallback.
        return new MTUploadTaskV1Impl(filePath, user, uploadPhotoListener, bucket,
                new UploadToken(signature, acquiredTime, lifeTimeInMillis)).upload();
    }

    /**
     * 上传照片. V1接口，直接提供token
     *
     * @param filePath           文件路径.
     * @param user               用户信息.
     * @param uploadPhotoListener    回调监听.
     * @param bucket             上传的bucket
     */
    public UploadPhotoInfo uploadPhoto(final String filePath, final String user, final UploadPhotoListener uploadPhotoListener,
                                       String bucket, final UploadToken uploadToken) {
        return new MTUploadTaskV1Impl(filePath, user, uploadPhotoListener, bucket, uploadToken).upload();
    }

    /**
     * 上传照片. V1接口，通过tokenParser获取token
     *
     * @param filePath           文件路径.
     * @param user               用户信息.
     * @param uploadPhotoListener    回调监听.
     * @param bucket             上传的bucket
     * @param tokenParser        自定义token解析器
     */
    public UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                       final UploadPhotoListener uploadPhotoListener,
                                       String bucket, final UploadTokenParser tokenParser) {
        return new MTUploadTaskV1Impl(filePath, user, uploadPhotoListener, bucket, tokenParser).upload();
    }

    /**
     * 上传照片. V2接口
     *
     * @param filePath           文件路径.
     * @param user               用户信息.
     * @param uploadPhotoListener    回调监听.
     * @param bucket             上传的bucket
     * @param customizeFilename  自定义文件名
     */
    public UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                       final UploadPhotoListener uploadPhotoListener,
                                       String bucket, final String clientId, final String userToken, String customizeFilename) {
        return new MTUploadTaskV2Impl(filePath, user, uploadPhotoListener, bucket, clientId, userToken, customizeFilename).upload();
    }

    /**
     * 上传照片. 统一配置接口
     *
     * @param filePath           文件路径.
     * @param config             上传配置对象
     */
    public UploadPhotoInfo uploadPhoto(final String filePath, MTUploadPhotoConfig config) {
        MTUploadTask uploadTask = buildUploadPhotoTask(filePath, config);
        // Unlike the other overloads, this passes the config's processOption to upload.
        return uploadTask.upload(config.processOption);
    }

    /**
     * A V1 config that holds a token uses it, and any parser is dropped; a V1 config without a
     * token uses the parser, which may itself be null. Any other config becomes a V2 task with
     * clientId, userToken and customizeFilename. Size, EXIF and watermark settings are then copied
     * onto whichever task was built.
     */
    static MTUploadTask buildUploadPhotoTask(final String filePath, MTUploadPhotoConfig config) {
        MTUploadTask uploadTask;

        if (config.isV1) {
            if (config.uploadToken == null) {
                uploadTask = new MTUploadTaskV1Impl(filePath, config.user, config.uploadPhotoListener,
                        config.bucket, config.uploadTokenParser);
            } else {
                uploadTask = new MTUploadTaskV1Impl(filePath, config.user, config.uploadPhotoListener,
                        config.bucket, config.uploadToken);
            }
        } else {
            uploadTask = new MTUploadTaskV2Impl(filePath, config.user, config.uploadPhotoListener,
                    config.bucket, config.clientId, config.userToken, config.customizeFilename);
        }
        uploadTask.setMaxSize(config.maxWidth, config.maxHeight);
        uploadTask.disableExifProcess(config.disableExifProcess);
        uploadTask.setDarkWatermarkParams(config.dgWatermarkType, config.dgWatermarkMode, config.dgWatermarkResource);
        return uploadTask;
    }

    abstract static class MTUploadTask extends UploadTask {
        /**
         * Sent as request headers by uploadFile; V1 tasks fill it in verifyToken, V2 tasks in
         * their constructor.
         */
        protected ArrayList<BasicNameValuePair> authParams = new ArrayList<>();
        protected String bucket;
        /**
         * Sent as a "filename" form field when non-empty; only the V2 constructor passes a value.
         */
        private String customizeFilename;

        protected int dgWatermarkType;
        protected int dgWatermarkMode;
        protected String dgWatermarkResource;

        public MTUploadTask(String filePath, String user, UploadPhotoListener uploadPhotoListener, String bucket, String customizeFilename) {
            super(filePath, user, uploadPhotoListener);
            this.bucket = bucket;
            this.customizeFilename = customizeFilename;
        }

        public MTUploadTask(String filePath, String user, UploadPhotoListener uploadPhotoListener) {
            // Default-bucket form; leaves customizeFilename null.
            this(filePath, user, uploadPhotoListener, DEFAULT_BUCKET, null);
        }

        /**
         * Runs in three stages, and a failure in any stage ends the upload through notifyError:
         * post the file, read the whole response body as text, then parse it as JSON. The
         * connection is disconnected in finally, whether the body was read or reading failed.
         */
        @Override
        protected void execUpload(File processedFile, UploadPhotoInfo uploadPhotoInfo) {
            HttpURLConnection postRequest = null;
            try {
                postRequest = uploadFile(processedFile, authParams, listener);
            } catch (IOException e) {
                notifyError(uploadPhotoInfo, ERROR_CODE_POST_REQUEST_IO_ERROR, "IOException occurs: " + e.getMessage());
                return;
            }

            String responseMsg;
            int responseCode;
            try {
                responseCode = postRequest.getResponseCode();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = postRequest.getInputStream().read(byteBuffer)) != -1) {
                    baos.write(byteBuffer, 0, bytesRead);
                }
                postRequest.getInputStream().close();
                responseMsg = baos.toString();
                baos.close();
            } catch (IOException e) {
                notifyError(uploadPhotoInfo, ERROR_CODE_GET_RESPONSE_IO_ERROR, "IOException occurs: " + e.getMessage());
                return;
            } finally {
                if (postRequest != null) {
                    postRequest.disconnect();
                }
            }

            // Non-OK status codes are moved out of the local -7000 range: 500 becomes 10500, and a
            // non-positive code such as -1 becomes -10001.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                notifyError(uploadPhotoInfo, responseCode > 0 ? responseCode + ERROR_CODE_HTTP_RESPONSE_PREFIX : responseCode - ERROR_CODE_HTTP_RESPONSE_PREFIX,
                        "post finished with response code=" + responseCode);
                return;
            }

            try {
                JSONTokener jsonTokener = new JSONTokener(responseMsg);
                JSONObject responseJson = (JSONObject) jsonTokener.nextValue();
                if (responseJson.has("data")) {
                    JSONObject dataJson = responseJson.getJSONObject("data");

                    // originalLink is stored as both the photo key and the photo URL; optString
                    // with a null fallback leaves them null when the field is absent.
                    uploadPhotoInfo.photoKey = dataJson.optString("originalLink", null);
                    uploadPhotoInfo.photoUrl = uploadPhotoInfo.photoKey;
                    // The watermark link is read only when watermark headers were sent, the same
                    // condition uploadFile checks.
                    if (!TextUtils.isEmpty(dgWatermarkResource)) {
                        uploadPhotoInfo.darkWatermarkPhotoUrl = dataJson.optString("dgWaterMarkLink", null);
                    }

                    if (!TextUtils.isEmpty(uploadPhotoInfo.getUploadPhotoKey())) {
                        String photoKey = uploadPhotoInfo.photoKey;
                        String url = uploadPhotoInfo.photoUrl;
                        String dgWaterMarkLink = uploadPhotoInfo.darkWatermarkPhotoUrl;
                        CodeLogUtils.i(MTUploadPhotoService.class, "uploadPhotoDebug", "Upload photo by MT channel successfully. photoKey:" + photoKey + ", photoUrl:" + url + ", dgWaterMarkLink:" + dgWaterMarkLink);

                        if (listener != null) {
                            listener.onUploadSucceed(uploadPhotoInfo.getUploadPhotoKey());
                        }
                        // Reports the status, the processed file's size in bytes (0 if it no
                        // longer exists or is not a regular file) and the milliseconds since
                        // uploadStartTime; the length is cast to int.
                        MonitorUtils.monitorWithExtra("uploadphotobymt", responseCode, (int) (processedFile.exists() && processedFile.isFile() ? processedFile.length() : 0), 0,
                                (int) (System.currentTimeMillis() - uploadStartTime), user);
                    } else {
                        notifyError(uploadPhotoInfo, ERROR_CODE_EMPTY_PHOTO_KEY, "photo key is empty, responseMsg=" + responseMsg);
                    }
                } else if (responseJson.has("error")) {
                    JSONObject errorJson = responseJson.getJSONObject("error");
                    String message = errorJson.optString("message", "unknown");
                    int code = errorJson.optInt("code", -10000);
                    // Server error codes are offset in the same way as HTTP codes: code 401
                    // becomes 20401, and a missing code defaults to -10000 and becomes -30000.
                    notifyError(uploadPhotoInfo,
                            code > 0 ? code + ERROR_CODE_VENUS_RESPONSE_ERROR_CODE_PREFIX : code - ERROR_CODE_VENUS_RESPONSE_ERROR_CODE_PREFIX,
                            "response errorCode=" + code + " message=" + message);
                } else {
                    notifyError(uploadPhotoInfo, ERROR_CODE_INVALID_RESPONSE, "invalid response, responseMsg=" + responseMsg);
                }
            } catch (JSONException e) {
                notifyError(uploadPhotoInfo, ERROR_CODE_RESOLVE_RESPONSE_ERROR, "error occurs in JSON-resolving, responseMsg=" + responseMsg);
            }
        }

        @Override
        protected void onErrorNotify(int errorCode, String errorMessage) {
            super.onErrorNotify(errorCode, errorMessage);
            MonitorUtils.monitorWithExtra("uploadphotobymt", errorCode, 0, 0, (int) (System.currentTimeMillis() - uploadStartTime), user);
        }

        /**
         * Opens the connection, through the uploader hook when one is set, then adds auth and
         * watermark headers. It streams a multipart body: a part header, the raw file bytes, an
         * optional filename field and the closing boundary. It returns the connection with the
         * body fully written and leaves the response to execUpload; on IOException it disconnects
         * and rethrows.
         */
        protected HttpURLConnection uploadFile(File photoFile, List<BasicNameValuePair> authParams, UploadPhotoListener listener) throws IOException {

            FileInputStream photoFileIs = new FileInputStream(photoFile);
            HttpURLConnection connection = null;
            try {

            UploaderHook uploaderHook = IMUploadEnvironment.getInstance().getUploaderHook();
            if (uploaderHook == null) {
                // The address is the server base for the task's version followed by the bucket
                // name.
                String uploadUrl = (isV1() ? DEFAULT_SERVER_V1 : DEFAULT_SERVER_V2) + bucket;
                URL url = new URL(uploadUrl);
                connection = (HttpURLConnection) url.openConnection();
            } else {
                String uploadUrl;
                if (isV1()) {
                    uploadUrl = DEFAULT_SERVER_V1 + bucket;
                } else {
                    // For V2 the hook may supply another host: an empty answer keeps the default
                    // server, otherwise the bucket is appended after a slash.
                    String domain = uploaderHook.getDomain(DEFAULT_SERVER_V2_HOST);
                    if (TextUtils.isEmpty(domain)) {
                        uploadUrl = DEFAULT_SERVER_V2 + bucket;
                    } else {
                        uploadUrl = domain + "/" +bucket;
                    }
                }
                URL url = new URL(uploadUrl);

                // V1 keeps the default address, but the hook still opens the connection.
                connection = (HttpURLConnection) uploaderHook.hookConnection(url);
            }
            connection.setRequestMethod("POST");
            for (BasicNameValuePair param : authParams) {
                connection.setRequestProperty(param.getName(), param.getValue());
            }

            //水印参数
            if (!TextUtils.isEmpty(dgWatermarkResource)) {
                connection.setRequestProperty("dgType", String.valueOf(dgWatermarkType));
                connection.setRequestProperty("dgMode", String.valueOf(dgWatermarkMode));
                if (dgWatermarkType == 0) {
                    connection.setRequestProperty("dgWaterMarkId", dgWatermarkResource);

                } else {
                    connection.setRequestProperty("dgWaterMarkText", dgWatermarkResource);
                }
            }

            final String NEWLINE = "\r\n";
            // The random boundary is seeded from the current time.
            final String BOUNDARY = "----------ANDRIOD_" + new Random(System.currentTimeMillis()).nextLong();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Every upload is labelled default.jpg with type image/jpeg, whatever the file
            // contains.
            final String fileName = "default.jpg";
            final String fileContentType = "image/jpeg";
            StringBuilder photoPart = new StringBuilder();
            photoPart.append("--").append(BOUNDARY).append(NEWLINE)
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"").append(NEWLINE)
                    .append("Content-Type: ").append(fileContentType).append(NEWLINE).append(NEWLINE);
            StringInputStream photoPartIs = new StringInputStream(photoPart.toString());

            StringBuilder namePart = new StringBuilder();
            // This leading CRLF ends the file bytes before the next boundary line, as multipart
            // form data requires.
            namePart.append(NEWLINE);
            if (!TextUtils.isEmpty(customizeFilename)) {
                namePart.append("--").append(BOUNDARY).append(NEWLINE)
                        .append("Content-Disposition: form-data; name=\"filename\"").append(NEWLINE).append(NEWLINE)
                        .append(customizeFilename).append(NEWLINE);
            }
            // The boundary with a trailing "--" closes the multipart body.
            namePart.append("--").append(BOUNDARY).append("--").append(NEWLINE);
            StringInputStream namePartIs = new StringInputStream(namePart.toString());

            ChainInputStream uploadFileIs = new ChainInputStream(photoPartIs, photoFileIs, namePartIs);

            OutputStream out = connection.getOutputStream();

            byte[] byteBuffer = new byte[BYTES_TO_NOTIFY_PROGRESS];
            // The progress total is taken from available() on the chained stream before any byte
            // is read.
            int totalBytesNum = uploadFileIs.available();

            // Marks the start of the byte transfer, separately from uploadStartTime, which the
            // monitoring reports use.
            processStartTime = System.currentTimeMillis();

            int numBytesRead;
            int numTotalBytesRead = 0;
            int numBytesReadToNotify = 0;
            while ((numBytesRead = uploadFileIs.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                out.write(byteBuffer, 0, numBytesRead);
                numTotalBytesRead += numBytesRead;

                // Progress is reported once at least 64 KiB have been written since the last
                // report, or when the count reaches the total. If every read fills the buffer and
                // the total is 150000 bytes, reports come at 65536, 131072 and 150000.
                if (listener != null && (numTotalBytesRead - numBytesReadToNotify >= BYTES_TO_NOTIFY_PROGRESS || numTotalBytesRead == totalBytesNum)) {
                    listener.onUploadProgress(totalBytesNum, numTotalBytesRead);
                    numBytesReadToNotify = numTotalBytesRead;
                }
            }
            out.flush();
            out.close();

            photoFileIs.close();
            uploadFileIs.close();

            return connection;
            } catch (IOException e) {
                if (connection != null) {
                    connection.disconnect();
                }
                throw e;
            } finally {
                photoFileIs.close();
            }
        }

        /**
         * Selects the server base address and the hook branch in uploadFile.
         */
        protected abstract boolean isV1();

        //水印参数设置
        public void setDarkWatermarkParams(int dgWatermarkType, int dgWatermarkMode, String dgWatermarkResource) {
            this.dgWatermarkType = dgWatermarkType;
            this.dgWatermarkMode = dgWatermarkMode;
            this.dgWatermarkResource = dgWatermarkResource;
        }
    }

    /**
     * Authenticates with a signed token whose signature and expiry time are sent as the
     * Authorization and time headers.
     */
    static class MTUploadTaskV1Impl extends MTUploadTask {
        private UploadTokenParser tokenParser;
        private UploadToken uploadToken;

        public MTUploadTaskV1Impl(String filePath, String user, UploadPhotoListener uploadPhotoListener) {
            super(filePath, user, uploadPhotoListener);
            // The default-bucket form gets its token through DEFAULT_BUCKET_TOKEN_PARSER when no
            // valid token is cached for the bucket.
            this.tokenParser = DEFAULT_BUCKET_TOKEN_PARSER;
        }

        public MTUploadTaskV1Impl(String filePath, String user, UploadPhotoListener uploadPhotoListener, String bucket, UploadTokenParser tokenParser) {
            super(filePath, user, uploadPhotoListener, bucket, null);
            // uploadToken stays null here, so verifyToken goes straight to the cache and then to
            // this parser.
            this.tokenParser = tokenParser;
        }

        public MTUploadTaskV1Impl(String filePath, String user, UploadPhotoListener uploadPhotoListener, String bucket, UploadToken uploadToken) {
            super(filePath, user, uploadPhotoListener, bucket, null);
            // tokenParser stays null here, so an invalid token with no valid cached one fails
            // verification.
            this.uploadToken = uploadToken;
        }

        /**
         * Tries three sources in order and stops at the first valid token: the one given to this
         * task, the one cached for the bucket, then a fresh one from tokenParser. Each success
         * rebuilds authParams from that token; false means no valid token was found.
         */
        @Override
        protected boolean verifyToken() {
            UploadToken cachedUploadToken = tokenMap.get(bucket);

            // uploadToken非空 且有效
            if (uploadToken != null && uploadToken.isValid()) {
                // Only a fresher token replaces the cached one, so an older caller token is used
                // for this upload without overwriting the cache.
                if (uploadToken.isFresherThan(cachedUploadToken)) {
                    tokenMap.put(bucket, uploadToken);
                }

                // Cleared first so that a repeated call leaves one Authorization header and one
                // time header rather than duplicates.
                authParams.clear();
                authParams.add(new BasicNameValuePair("Authorization", uploadToken.signature));
                authParams.add(new BasicNameValuePair("time", "" + uploadToken.expiredTime));
                return true;
            }

            // 缓存token非空 且有效
            if (cachedUploadToken != null && cachedUploadToken.isValid()) {
                uploadToken = cachedUploadToken;

                authParams.clear();
                authParams.add(new BasicNameValuePair("Authorization", uploadToken.signature));
                authParams.add(new BasicNameValuePair("time", "" + uploadToken.expiredTime));
                return true;
            }

            // token过期或不存在
            if (tokenParser != null) {
                // May block the calling thread, because the default parser makes a synchronous
                // network request.
                uploadToken = tokenParser.requireToken();
                if (uploadToken != null) {
                    if (uploadToken.isValid()) {
                        tokenMap.put(bucket, uploadToken);

                        authParams.clear();
                        authParams.add(new BasicNameValuePair("Authorization", uploadToken.signature));
                        authParams.add(new BasicNameValuePair("time", "" + uploadToken.expiredTime));
                        return true;
                    } else {
                        // An invalid token is only logged with its timing values; it is not cached
                        // and the method returns false.
                        long acquiredTime = uploadToken.acquiredTime;
                        long lifeTime = uploadToken.validLifeTime;
                        long currentTime = System.currentTimeMillis();

                        long expiredTime = uploadToken.expiredTime;
                        CodeLogUtils.e(MTUploadPhotoService.class, "UploadToken invalid, token acquiredTime:" + acquiredTime +
                                " lifeTime:" + lifeTime + " currentTime:" + currentTime + " expiredTime:" + expiredTime);
                    }
                } else {
                    CodeLogUtils.e(MTUploadPhotoService.class, "UploadToken invalid, uploadToken == null");
                }
            }
            return false;
        }

        @Override
        protected boolean isV1() {
            return true;
        }
    }

    /**
     * Authenticates with a client id and a user token sent as headers, with no cache or expiry
     * check.
     */
    static class MTUploadTaskV2Impl extends MTUploadTask {
        private String clientId;
        private String token;

        public MTUploadTaskV2Impl(String filePath, String user, UploadPhotoListener uploadPhotoListener, String bucket, String clientId, String token, String customizeFilename) {
            super(filePath, user, uploadPhotoListener, bucket, customizeFilename);
            this.clientId = clientId;
            this.token = token;

            // The headers are added once here, even when a value is null or empty; verifyToken
            // then rejects such a task.
            authParams.add(new BasicNameValuePair("token", token));
            authParams.add(new BasicNameValuePair("client-id", clientId));
        }

        @Override
        protected boolean verifyToken() {
            // Fails if either value is null or empty, for example clientId "" with any token.
            return !(clientId == null || clientId.length() <= 0 || token == null || token.length() <= 0);

        }

        @Override
        protected boolean isV1() {
            return false;
        }
    }

    static final String DEFAULT_BUCKET = "shaitu";//默认空间
    static final String DEFAULT_SERVER_V1 = "https://pic.meituan.com/extrastorage/";//上传服务器地址
    static final String DEFAULT_SERVER_V2 = "https://pic.meituan.com/extrastorage/new/";//上传服务器地址
    static final String DEFAULT_SERVER_V2_HOST = "pic.meituan.com/extrastorage/new";//上传服务器地址
    /**
     * 600000 ms, which is ten minutes; the default token parser gives each token this lifetime.
     */
    static final long DEFAULT_TOKEN_LIFE = 10 * 60 * 1000;//默认token生命周期

    static final String TAG = "MTUploadPhotoService";
    /**
     * 65536 bytes; uploadFile also uses it as the size of its copy buffer.
     */
    static final int BYTES_TO_NOTIFY_PROGRESS = 64 * 1024;//通知间隔64k

    /**
     * Local failures use -7000 to -7004; execUpload shifts HTTP and server codes by the two
     * prefixes below so they stay outside this range.
     */
    static final int ERROR_CODE_POST_REQUEST_IO_ERROR = -7000;
    static final int ERROR_CODE_GET_RESPONSE_IO_ERROR = -7001;
    static final int ERROR_CODE_INVALID_RESPONSE = -7002;
    static final int ERROR_CODE_RESOLVE_RESPONSE_ERROR = -7003;
    static final int ERROR_CODE_EMPTY_PHOTO_KEY = -7004;
    static final int ERROR_CODE_HTTP_RESPONSE_PREFIX = 10000;
    static final int ERROR_CODE_VENUS_RESPONSE_ERROR_CODE_PREFIX = 20000;

    /**
     * Gets a V1 signature through the environment's MApiService with caching disabled, blocking
     * until the response arrives. Returns null when the service is not set or the response carries
     * an error, and verifyToken logs that and treats it as a failure.
     */
    static UploadTokenParser DEFAULT_BUCKET_TOKEN_PARSER = new UploadTokenParser() {

        @Override
        public UploadToken requireToken() {
            if (IMUploadEnvironment.getInstance().getMApiService() == null) {
                CodeLogUtils.e(MTUploadPhotoService.class, "uploadPhotoError", "IMUploadEnvironment.getInstance().mapiService is null," +
                        " call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
                return null;
            }

            MApiRequest mApiRequest = BaseMApiRequest.mapiGet("https://m.api.dianping.com/photo/getmtphotosignature.bin",
                    CacheType.DISABLED);
            MApiResponse mApiResponse = IMUploadEnvironment.getInstance().getMApiService().execSync(mApiRequest);

            UploadToken uploadToken = null;
            // Treated as a failure whenever error is non-null. Otherwise the
            // result is read as a DPObject.
            if (mApiResponse.error() != null) {
                Log.e(TAG, " can't get sign " + mApiResponse.message());
            } else {
                // Reads Time and Signature from the result DPObject; the token gets
                // DEFAULT_TOKEN_LIFE as its lifetime.
                long expiredTime = ((DPObject) mApiResponse.result()).getLong("Time");
                String signature = ((DPObject) mApiResponse.result()).getString("Signature");
                Log.d(TAG, "get a sign and expiredTime:" + expiredTime);

                uploadToken = new UploadToken(signature, expiredTime, DEFAULT_TOKEN_LIFE);
            }

            return uploadToken;
        }
    };
}
