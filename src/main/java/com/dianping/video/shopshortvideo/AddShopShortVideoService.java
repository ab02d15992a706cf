/*
 * Uploads the videos of one UploadShopShortVideoItem on a background thread and reports progress
 * through a single system notification. getInstance returns the instance that the holder class
 * creates when it is first loaded. Its single-thread executor runs each upload, and anything
 * passed to submit, one at a time in submission order. For each video the worker compresses the
 * file with VideoUtils, reads its width, height, bit rate, duration and size, makes a cover frame
 * when none is set, and posts a multipart body to uploadUrl. The finally block turns the run's
 * success flag into the item's final status, a notification and, on success, a local broadcast.
 */
package com.dianping.video.shopshortvideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.base.util.web.JsonUtils;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.nvnetwork.util.FormInputStream;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.dianping.util.encrypt.Md5;
import com.dianping.util.exception.ExceptionUtil;
import com.dianping.video.model.UploadShopShortVideoItem;
import com.dianping.video.model.UploadVideoData;
import com.jla.photo.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddShopShortVideoService {

    /**
     * Codes passed to notify, which picks the message and icon from them; the values written to
     * the item with setStatus are separate literals.
     */
    private static final int UPLOADSHOPSHORTVIDEO_STATUS_UPLOADING = 1;
    private static final int UPLOADSHOPSHORTVIDEO_STATUS_SUCCESS = 2;
    private static final int UPLOADSHOPSHORTVIDEO_STATUS_FAILED = 3;

    /**
     * String.hashCode is fixed by the Java spec, so every notification this service posts reuses
     * one stable id and replaces the one before it.
     */
    private static final int UPLOADSHOPSHORTVIDEO_NOTIFY_ID = "AddShopShortVideoService".hashCode();


    private ExecutorService mUGCExecutor;

    public void submit(Runnable runnable) {
        mUGCExecutor.submit(runnable);
    }

    /**
     * Holder class: the JVM creates INSTANCE when getInstance first touches this class, so no
     * explicit locking is needed.
     */
    private static class AddShopShortVideoServiceInner {
        public static AddShopShortVideoService INSTANCE = new AddShopShortVideoService();
    }

    private static final Object syncLock = new Object();
    private String uploadUrl = "https://e.example/education/saveVideoLibrary";

    private NotificationManager notifyManager;

    private static final String TAG = "AddShopShortVideoService";

    private AddShopShortVideoService() {
        mUGCExecutor = Executors.newSingleThreadExecutor();
        notifyManager = (NotificationManager) DPApplication.instance()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    }

    public static AddShopShortVideoService getInstance() {
        return AddShopShortVideoServiceInner.INSTANCE;
    }

    /**
     * Returns at once. The work runs later on the executor, so the item and its mVideos list are
     * read and changed off the caller's thread.
     */
    public void uploadShopShortVideo(final Context context, final UploadShopShortVideoItem uploadShopShortVideoItem) {

        submit(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                uploadShopShortVideoItem.setStatus(UPLOADSHOPSHORTVIDEO_STATUS_UPLOADING);
                try {
                    // success starts true so the first video gets compressed. After that it
                    // carries the previous video's outcome, and a false value sends the next
                    // iteration to the else branch, which stops the loop.
                    success = true;
                    uploadShopShortVideoItem.setStatus(11);
                    for (UploadVideoData upLoadVideoData : uploadShopShortVideoItem.mVideos) {
                        // compressVideo is called only while every earlier video has succeeded.
                        // Example: video 1 uploads and video 2's request fails, so success is
                        // false and video 3 is never compressed. A false result from compressVideo
                        // also ends the loop.
                        if (success && VideoUtils.compressVideo(context,upLoadVideoData)) {
                            // Videos without a path, or that already carry a videoKey, are
                            // compressed but neither measured nor uploaded, and success is left as
                            // it was.
                            if(upLoadVideoData.videoPath != null && upLoadVideoData.videoKey == null) {
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(upLoadVideoData.videoPath);
                                // The format is the text after the last dot, e.g.
                                // "/sdcard/clip.mp4" gives "mp4". With no dot the previous format
                                // stays.
                                if (upLoadVideoData.videoPath.lastIndexOf(".") != -1) {
                                    upLoadVideoData.format = upLoadVideoData.videoPath.substring((upLoadVideoData.videoPath.lastIndexOf(".") + 1));
                                }
                                // Each field is parsed in its own try, so a missing key
                                // (extractMetadata returns null and the parse throws) leaves the
                                // other fields and the upload unaffected.
                                try {
                                    upLoadVideoData.width = Integer.parseInt(mmr
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                try {
                                    upLoadVideoData.height = Integer.parseInt(mmr
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                // The bit rate is kept as the raw metadata string and may be null.
                                upLoadVideoData.bitRate = mmr
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                                try {
                                    upLoadVideoData.duration = Long.parseLong(mmr
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // 处理上传视频数据
                                upLoadVideoData.size = new File(upLoadVideoData.videoPath).length();
                                // Logs the size in whole kilobytes, e.g. 5,242,880 bytes prints
                                // 5120.
                                Log.d("videosize", upLoadVideoData.size / 1024 + "");
                                // Only when no cover is set: a frame is written as a timestamped
                                // JPEG in the app-private "upload" directory (mode 0). A failed
                                // save clears coverPath and sets success to false, which skips the
                                // upload and ends the loop.
                                if (TextUtils.isEmpty(upLoadVideoData.coverPath)) {
                                    Bitmap bitmap = mmr.getFrameAtTime();
                                    File coverFile = new File(context.getDir("upload", 0), "cover" + System.currentTimeMillis() + ".jpg");
                                    success = com.dianping.util.image.VideoUtils.saveToFile(bitmap, coverFile);
                                    upLoadVideoData.coverPath = success ? coverFile.getAbsolutePath(): null;

                                }
                                mmr.release();
                                if (success) {
                                    AddShopShortVideoService.this.notify(UPLOADSHOPSHORTVIDEO_STATUS_UPLOADING, null);

                                    ByteArrayInputStream videoInputStream = VideoUtils.getByteArrayInputStream(new File(upLoadVideoData.videoPath));
                                    String end = "\r\n";
                                    String twoHyphens = "--";
                                    // The same boundary string is used by every part delimiter and
                                    // by the closing footer below.
                                    String boundary = "----------" + "ANDRIOD_" + Long.toString(new Random(System.currentTimeMillis()).nextLong());
                                    ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                                    nvps.add(new BasicNameValuePair("connection", "keep-alive"));
                                    nvps.add(new BasicNameValuePair("Charsert", "UTF-8"));
                                    nvps.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));
                                    nvps.add(new BasicNameValuePair("Cookie", "edper=" + DPApplication.instance().accountService().edper()));

                                    //多部件的head body 1
                                    StringInputStream multiPartHeader = new StringInputStream(twoHyphens + boundary + end
                                            + "Content-Disposition: form-data; name=\"video\"; filename=\"video\"" + end
                                            + "Content-Type: video/mpeg4"
                                            + end + end);
                                    //多部件的 be_data 部分
                                    StringInputStream itemKeyPart = new StringInputStream(end + twoHyphens + boundary + end
                                            + "Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"" + end
                                            + "Content-Type: application/octet-stream" + end
                                            + "Content-Transfer-Encoding: binary" + end
                                            + end);
                                    ArrayList<StringInputStream> postParts = new ArrayList<StringInputStream>();



                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // videoUnique is the MD5 of the whole video, read from the
                                    // stream. reset() then moves the stream back to its start
                                    // (ByteArrayInputStream's default mark); without it the
                                    // chained body would carry no video bytes.
                                    params.put("videoUnique", Md5.md5(videoInputStream).md5);
                                    videoInputStream.reset();
                                    // Declares the body as chunk index 0 of a chunk count of 1.
                                    params.put("chunk", "0");
                                    params.put("chunks", "1");

                                    FormInputStream posts = new FormInputStream(params);

                                    StringInputStream multiPartFooter = null;
                                    multiPartFooter = new StringInputStream(end + twoHyphens + boundary + twoHyphens + end);
                                    ChainInputStream chainInputStream = null;
                                    // The body goes in this order: video part header, video bytes,
                                    // be_data part header, form-encoded params, closing boundary.
                                    // The be_data part therefore carries the params.
                                    chainInputStream = new ChainInputStream(multiPartHeader, videoInputStream, itemKeyPart, posts, multiPartFooter);

                                    BasicHttpRequest e = new BasicHttpRequest(uploadUrl, "POST", chainInputStream);
                                    HttpResponse response = DPApplication.instance().httpService().execSync(e);
                                    // A null error counts as success. The body is parsed as JSON
                                    // and its "msg" object is looked up, and if either step
                                    // throws, the outer catch marks the whole upload failed.
                                    if (response.error() == null) {
                                        JsonUtils.bytesToJSONObject((byte[]) response.result()).getJSONObject("msg");
                                        success = true;
                                    } else {
                                        success = false;
                                        String message = null;
                                        Log.w(TAG, "submitvideo.bin failed message=" + message);
                                    }
                                    // The chain is closed after each request whatever the result;
                                    // a failure to close is only printed.
                                    try {
                                        chainInputStream.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            }
                        }else {
                            success = false;
                            break;
                        }
                    }

                } catch (Exception ex) {
                    // Any exception thrown outside the inner tries, whether from metadata, file or
                    // network steps, ends the loop and reports failure.
                    success = false;
                    ex.printStackTrace();
                    NovaCodeLog.e(AddShopShortVideoService.class, "AddShopShortVideo", ExceptionUtil.throwable2string(ex));

                } finally {

                    // Runs after the loop finishes, breaks or throws, and gives the item its final
                    // state.
                    if (success) {
                        AddShopShortVideoService.this.notify(UPLOADSHOPSHORTVIDEO_STATUS_SUCCESS, null);
                        // On success the item is cleared and given status 3. A local broadcast
                        // with the add-videos action then tells in-process receivers that the
                        // upload finished.
                        uploadShopShortVideoItem.clear();
                        uploadShopShortVideoItem.setStatus(3);
                        Intent intent = new Intent("com.dianping.action.ADDSHOPSHORTVIDEOS");
                        LocalBroadcastManager.getInstance(DPApplication.instance().getBaseContext()).sendBroadcast(intent);
                    } else {
                        AddShopShortVideoService.this.notify(UPLOADSHOPSHORTVIDEO_STATUS_FAILED, null);
                        // On failure the item keeps its data, gets status 2 and a new edit time.
                        uploadShopShortVideoItem.setStatus(2);
                        uploadShopShortVideoItem.updateEditTime();
                    }
                    Log.d(TAG, "finish this upload shop video in result=" + success);
                }
            }
        });

    }

    /**
     * Builds and posts the notification for the given status. A non-empty error replaces the
     * default success or failure text. Any other status leaves message null and the icon at 0.
     */
    private void notify(int status, String error) {
        Intent intent = new Intent();
        Drawable logo = DPApplication.instance().getResources().getDrawable(R.drawable.dp_icon_60);
        // Assumes the app icon drawable is a BitmapDrawable; any other type makes this cast throw.
        Bitmap logoBit = ((BitmapDrawable) logo).getBitmap();

        String message = null;
        int iconId = 0;
        Notification.Builder build = new Notification.Builder(DPApplication.instance());
        boolean autoCancel = false;

        // On Lollipop and later the white icon variants are used.
        boolean aboveLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        switch (status) {
            case UPLOADSHOPSHORTVIDEO_STATUS_UPLOADING:
                message = "上传中";
                iconId = aboveLollipop ? R.drawable.ugc_notification_feed_uploading_white : R.drawable.ugc_notification_feed_uploading;
                break;
            case UPLOADSHOPSHORTVIDEO_STATUS_SUCCESS:
                message = TextUtils.isEmpty(error) ? "上传成功" : error;
                iconId = aboveLollipop ? R.drawable.ugc_notification_feed_upload_succeeded_white : R.drawable.ugc_ic_feed_upload_succeeded;
                autoCancel = false;
                // A separate thread removes the success notification after 3 seconds. Because the
                // id is shared, a notification that the next queued upload posts within that
                // window is removed too.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        notifyManager.cancel(UPLOADSHOPSHORTVIDEO_NOTIFY_ID);
                    }
                }).start();

                break;
            case UPLOADSHOPSHORTVIDEO_STATUS_FAILED:
                message = TextUtils.isEmpty(error) ? "上传失败" : error;
                iconId = aboveLollipop ? R.drawable.ugc_notification_feed_upload_failed_white : R.drawable.ugc_notification_feed_upload_failed;
                // Tapping the failure notification opens the drafts URI. FLAG_ACTIVITY_NEW_TASK is
                // needed because the activity is started from outside any activity, and autoCancel
                // removes the notification when it is tapped.
                Intent action = new Intent(Intent.ACTION_VIEW);
                action.setData(Uri.parse("dianping://drafts"));
                action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent = action;
                autoCancel = true;
                break;
        }

        build.setTicker(message)
            .setContentIntent(PendingIntent.getActivity(DPApplication.instance(), 0, intent, 0))
            .setContentTitle("点评管家")
            .setContentText(message)
            .setSmallIcon(iconId)
            .setAutoCancel(autoCancel)
            .setLargeIcon(logoBit);

        Notification notification = build.getNotification();
        // Posting under the fixed id replaces whatever notification this service showed before.
        notifyManager.notify(UPLOADSHOPSHORTVIDEO_NOTIFY_ID, notification);

    }
}
