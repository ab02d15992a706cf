/*
 * Buffers navigation fixes whose upload failed, writes them in batches to local files and retries
 * sending those files on a timer. onPointFailed collects points until at least 100 are held, then
 * serialises them with NaviInfo, RSA-encodes and bit-inverts the text, and hands it to a
 * CommonStoreUploadManager to store. Every 180 seconds the timer calls tryUpload, which feeds
 * stored files back through the FileUploader: invert, RSA-decode, drop expired points, build the
 * request body through NaviInfoManager and send it. Buffering and the upload trigger synchronize
 * on the same instance.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.meituan.android.common.locate.log.utils.FileUtils;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.provider.NaviInfo;
import com.meituan.android.common.locate.reporter.trackoffline.io.CommonStoreUploadManager;
import com.meituan.android.common.locate.reporter.trackoffline.io.ContentRecorder;
import com.meituan.android.common.locate.reporter.trackoffline.io.FileUploader;
import com.meituan.android.common.locate.reporter.trackoffline.io.StoreUploadConfigs;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.RSAUtils;
import com.meituan.android.common.locate.util.TimerJob;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//轨迹上传失败，将轨迹存储到文件中
public class NaviInfoFailedPointManager {

    private static final String TAG = "NaviInfoFailedPointManager ";
    private NaviInfoManager mNaviInfoManager;
    private CommonStoreUploadManager mStoreUploadManager;
    private LinkedList<NaviInfo.NaviGpsInfo> mFailedPointsList = new LinkedList<>();
    private TimerJob mTimingUploadJob;

    /**
     * The timer is already started here, so the periodic retry runs without any call to start().
     */
    public NaviInfoFailedPointManager(Context context, NaviInfoManager naviInfoManager) {
        mNaviInfoManager = naviInfoManager;
        mTimingUploadJob = new TimerJob().setRunnable(new Runnable() {
            @Override
            public void run() {
                uploadPoint();
            }
        }).setInterval(180 * 1000L);
        mStoreUploadManager = new CommonStoreUploadManager(context, "trackPointFailed", FakeMainThread.getInstance().getHandler(), buildFileUploader(), buildConfig());
        mTimingUploadJob.start();
    }

    private StoreUploadConfigs buildConfig() {
        StoreUploadConfigs storeUploadConfigs = new StoreUploadConfigs();
        storeUploadConfigs.MAX_ITEM_NUM_IN_ONE_FILE = 1;
        storeUploadConfigs.MAX_LOCAL_RESULT_FILE_COUNT = 500;
        storeUploadConfigs.SINGLE_FILE_MAX_SIZE = 1024L;
        storeUploadConfigs.UPLOAD_ALL_DATA_TIME_GAP_LIMIT = 60000l;
        // Reads the limit in megabytes and converts it to bytes: the default 2 becomes 2 * 1024 *
        // 1024 = 2,097,152.
        storeUploadConfigs.MAX_MOBILE_TRAFFIC_UPLOAD_LIMIT = ConfigCenter.getConfigSharePreference(ContextProvider.getContext()).getLong("track_mobile_data_volumn", 2) * 1024 * 1024;
        return storeUploadConfigs;
    }

    /**
     * Undoes the write path in reverse order; each failure is reported through an UploadResult
     * rather than thrown.
     */
    private FileUploader buildFileUploader() {
        return new FileUploader() {
            @Override
            public UploadResult uploadFile(File file) {
                byte[] fileBytes = FileUtils.readFile(file);
                // Has to run before RSA decoding because the writer inverted the bits after
                // encoding; inverting twice restores the original bytes.
                decrypt(fileBytes);
                String content = RSAUtils.RSADecode(fileBytes);
                JSONArray objFromJson;
                try {
                    objFromJson = NaviInfo.getObjFromJson(content);
                } catch (JSONException e) {
                    LogUtils.log(e);
                    // Unparseable content, a thrown error while building the body, or a null body
                    // all give false, 0 bytes and true as the third argument.
                    return new UploadResult(false, 0L, true);
                }
                JSONObject uploadJson;
                try {
                    uploadJson = mNaviInfoManager.getUploadJson(objFromJson);
                } catch (Throwable e) {
                    return new UploadResult(false, 0L, true);
                }
                if (uploadJson == null) {
                    return new UploadResult(false, 0L, true);
                }
                String uploadContent = uploadJson.toString();
                LogUtils.d(TAG + "upload content:" + uploadContent);
                long length;
                try {
                    length = mNaviInfoManager.requestNetwork(uploadContent);
                } catch (IOException e) {
                    LogUtils.log(e);
                    return new UploadResult(false, 0L, false);
                }
                LogUtils.d(TAG + "upload length:" + length);
                // On success, the length returned by the request is passed on as the result's byte
                // count.
                return new UploadResult(true, length, true);
            }
        };
    }

    public void test() {
        new TimerJob().setInterval(1000L).setRunnable(new Runnable() {
            @Override
            public void run() {
                LinkedList<NaviInfo.NaviGpsInfo> list = new LinkedList<>();
                for (int i = 0; i < 50; i++) {
                    Location location = new Location("GPS");
                    location.setLatitude(40);
                    location.setLongitude(40);
                    location.setTime(System.currentTimeMillis());
                    location.setAccuracy(20);
                    NaviInfo.NaviGpsInfo naviGpsInfo = new NaviInfo.NaviGpsInfo(location, null, 1L, "GPS", 4L);
                    list.add(naviGpsInfo);
                }
                onPointFailed(list);
            }
        }).start();
    }

    public void start() {
        mTimingUploadJob.start();
    }

    public void stop() {
        mTimingUploadJob.stop();
    }

    private synchronized void uploadPoint() {
        mStoreUploadManager.tryUpload();
    }

    /**
     * Points accumulate across calls and nothing is written until the buffer holds at least 100;
     * for example, two calls of 50 points trigger one write of 100.
     */
    public synchronized void onPointFailed(List<NaviInfo.NaviGpsInfo> failedPoints) {
        mFailedPointsList.addAll(failedPoints);
        if (mFailedPointsList.size() < 100) return;
        String jsonFromObj = new NaviInfo().getJsonFromObj(mFailedPointsList).toString();
        LogUtils.d(TAG + "write file:" + jsonFromObj);
        if (TextUtils.isEmpty(jsonFromObj)) {
            return;
        }
        // The buffer is cleared only after serialisation, and the captured string is then the sole
        // holder of this batch for the later write.
        mFailedPointsList.clear();
        ContentRecorder contentRecorder = new ContentRecorder() {

            @Override
            public boolean onFileAvailable(File file) {
                byte[] fileBytes = null;
                try {
                    fileBytes = RSAUtils.RSAEncode(jsonFromObj.getBytes());
                    encrypt(fileBytes);
                } catch (Exception e) {
                    LogUtils.d(TAG + "encode exception: " + e.getMessage());
                }
                return recordOneFile(fileBytes, file);
            }
        };
        mStoreUploadManager.write(contentRecorder);
    }

    /**
     * Writes only into a file that already exists, returning false for a null or missing file or
     * when the write throws.
     */
    private static boolean recordOneFile(byte[] bytes, File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        try {
            FileUtils.writeFile(file, bytes, true);
            LogUtils.d(TAG + "writeFile " + file.getAbsolutePath() + " length " + file.length());
            return true;
        } catch (Throwable e) {
            LogUtils.log(e);
            return false;
        }
    }

    /**
     * XOR with 0xffffffff flips every bit of each byte in place, so applying it twice gives back
     * the input; a null array is ignored.
     */
    private static void encrypt(byte[] data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte)(data[i] ^ 0xffffffff);
        }
    }

    private void decrypt(byte[] data) {
        encrypt(data);
    }
}
