/*
 * Uploads photos carried in queued Intents on one background thread and reports progress on the
 * main thread. addUploadQueue stores the JS handler and listener, enqueues the Intent and starts
 * an UploadThread if none is running. The thread reads each Intent's "arrayPhotos" list,
 * compresses and posts every image, calls the JS handler after each success and records failures
 * in the fail list. A main-looper Handler recomputes the not-yet-uploaded set before calling the
 * listener. Both threads take the static lock when touching the fail list and the uploadThread
 * reference.
 */
package com.dianping.utils.upload;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.dputils.ImageUtils;
import com.dianping.efte.js.EfteJsHandler;
import com.dianping.photo.ShopImageData;
import com.dianping.utils.Environment;
import com.dianping.base.web.upload.UploadUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class WebViewUploadPhotoStore {

    // 上传成功
    public static final int UPLOADSUCCESS = 1;
    // 上传失败
    public static final int UPLOADFAIL = 1 << 1;
    // 上传开始
    public static final int START = 1 << 3;
    // 单张上传完成
    public static final int ONEFINISH = 1 << 4;
    // 全部上传完成
    public static final int ALLFINISH = 1 << 5;

    /**
     * Appended directly to the base URL picked in run(), so that base must end with a separator.
     */
    private static final String UPLOADURL = "merchant/uploadpic.mp";

    private static WebViewUploadPhotoStore instance; // 单实例

    public static WebViewUploadPhotoStore instance() {
        if (null == instance) {
            instance = new WebViewUploadPhotoStore();
        }
        return instance;
    }

    /**
     * Shared monitor for the upload thread and main-thread callers; being static, it is the same
     * object whichever instance is used.
     */
    public static Object lock = new Object();

    private WebViewUploadPhotoStore() {
    }

    /**
     * Bound to the main looper so listener callbacks run on the UI thread. Any message becomes
     * ALLFINISH once nothing is left unuploaded, so a ONEFINISH sent after the last photo succeeds
     * is reported as all finished. The count is taken when the message is handled, not when it was
     * sent.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            ArrayList<ShopImageData> queue = getNotUploadQueue();
            if (queue.size() == 0) {
                msg.what = ALLFINISH;
            }
            if (msg.what == START) {
                synchronized (lock) {
                    if (null != uploadListener) {
                        DPObject result = new DPObject("start").edit().putInt("count", queue.size()).generate();
                        uploadListener.uploadBegin(true, result);
                    }
                }
            } else if (msg.what == ONEFINISH) {
                synchronized (lock) {
                    if (null != uploadListener) {
                        DPObject result;
                        result = new DPObject("oneFinish").edit().putInt("count", queue.size()).generate();
                        uploadListener.uploadOneFinish(true, result);
                    }

                }
            } else if (msg.what == ALLFINISH) {
                synchronized (lock) {
                    if (null != uploadListener) {
                        DPObject result = new DPObject("allFinish").edit().putInt("count", queue.size()).generate();
                        uploadListener.uploadALLFinish(true, result);
                    }
                }
            }
        }
    };

    /**
     * Pending Intents. The head stays queued while its photos upload and is removed only
     * afterwards, so getNotUploadQueue still counts its photos.
     */
    private LinkedBlockingQueue<Intent> queueUpload = new LinkedBlockingQueue<Intent>();
    /**
     * Images whose latest attempt returned no PicId; they stay here until a later success or
     * removeFail.
     */
    private ArrayList<ShopImageData> fail = new ArrayList<ShopImageData>();

    /**
     * Non-null while an UploadThread is running; cleared under lock by hasNext or by run's
     * finally, so the next addUploadQueue starts a fresh thread.
     */
    private Thread uploadThread;
    private EfteJsHandler efteJsHandler;
    private UploadCenter.UploadListener uploadListener;

    /**
     * Builds a new list: failed images first, then each photo of every queued Intent whose status
     * is not UPLOADSUCCESS, skipping ones already present by equals. Example: fail holds A and the
     * queued Intent has A (failed), B (success), C (pending), giving [A, C].
     */
    public ArrayList<ShopImageData> getNotUploadQueue() {
        synchronized (lock) {
            ArrayList<ShopImageData> notUploadQueue = new ArrayList<ShopImageData>();
            if (null != fail) {
                notUploadQueue.addAll(fail);
            }
            for (Intent i : queueUpload) {
                ArrayList<ShopImageData> arrPrePhotos = i
                        .getParcelableArrayListExtra("arrayPhotos");
                for (ShopImageData s : arrPrePhotos) {
                    if (s.status != UPLOADSUCCESS
                            && notUploadQueue.contains(s) == false) {
                        notUploadQueue.add(s);
                    }
                }
            }
            return notUploadQueue;
        }
    }

    /**
     * Used by UploadCenter. Handler and listener are overwritten even with null. A null Intent
     * enqueues nothing but can still start a thread, which ends at once because the queue is
     * empty.
     */
    void addUploadQueue(Intent intent, EfteJsHandler efteJsHandler, UploadCenter.UploadListener listener) {

        synchronized (lock) {
            this.efteJsHandler = efteJsHandler;
            this.uploadListener = listener;

            if (intent != null) {
                queueUpload.add(intent);
            }
            // Checked under the same lock hasNext uses to clear the field, so an Intent added just
            // as the thread finds the queue empty is either picked up by that thread or gets a new
            // one.
            if (uploadThread == null) {
                uploadThread = new UploadThread();
                uploadThread.start();
            }
        }
    }

    /**
     * Dropping an image from fail means it no longer counts as not uploaded; null or absent images
     * are ignored.
     */
    public void removeFail(ShopImageData shopImageData) {
        synchronized (lock) {
            if (shopImageData != null && fail != null && fail.contains(shopImageData)) {
                fail.remove(shopImageData);
            }
        }
    }

    /**
     * Swaps in new empty collections, discarding all recorded failures and pending Intents.
     */
    public void removAll() {
        fail = new ArrayList<ShopImageData>();
        queueUpload = new LinkedBlockingQueue<Intent>();
    }

    class UploadThread extends Thread {
        /**
         * When no Intent waits at the head, clears uploadThread inside the lock so addUploadQueue
         * will start another thread.
         */
        private boolean hasNext() {
            synchronized (lock) {
                if (queueUpload.peek() != null) {
                    return true;
                }
                uploadThread = null;
                return false;
            }
        }

        public void run() {
            if (queueUpload != null) {
                try {
                    while (hasNext()) {
                        // Peeks instead of polling so the Intent stays visible to
                        // getNotUploadQueue until its photos are done.
                        Intent intent = queueUpload.peek();
                        // Returning here leaves the Intent queued; finally then clears
                        // uploadThread so a later addUploadQueue starts a new attempt.
                        if (intent == null || efteJsHandler == null)
                            return;
                        // Local copy keeps every success callback for this Intent on one handler
                        // even if addUploadQueue replaces efteJsHandler meanwhile.
                        EfteJsHandler jsHandler = efteJsHandler;
                        ArrayList<ShopImageData> arrayPhotos = intent
                                .getParcelableArrayListExtra("arrayPhotos");
                        if (arrayPhotos == null) {
                            return;
                        }
                        int maxPixels = 512;
                        HashMap<String, String> flags = new HashMap<String, String>();
                        // A failure to read the account id is only logged; uploads continue
                        // without the shopAccountId flag.
                        try {
                            flags.put("shopAccountId",
                                    String.valueOf(MerApplication.instance().accountService()
                                            .shopAccountId()));
                        } catch (Exception e) {
                            Log.e("WebViewUploadPhotoStore", String.valueOf(e.getMessage()));
                        }
                        // START is posted once per Intent, not once per batch, and only when a
                        // listener is set.
                        if (null != uploadListener) {
                            Message msg = Message.obtain();
                            msg.what = START;
                            handler.sendMessage(msg);
                        }
                        // Photos upload one at a time in list order; flags is reused, so each
                        // iteration overwrites the per-image keys.
                        for (int i = 0; i < arrayPhotos.size(); i++) {
                            ShopImageData image = arrayPhotos.get(i);
                            ByteArrayInputStream inputStream = ImageUtils.compressBitmap(
                                    ImageUtils.createUploadImage(image.oriPath, image.direction), maxPixels);
                            flags.put("title", image.photoName == null ? "未命名" : image.photoName);
                            // Intent extras take precedence: shopId, albumType and albumId fall
                            // back to the image's own field only when the extra is absent.
                            flags.put("shopid",
                                    String.valueOf(intent.getIntExtra("shopId", image.shopId)));
                            flags.put("albumtype", String.valueOf(intent.getIntExtra("albumType",
                                    image.albumType)));
                            flags.put("albumid",
                                    String.valueOf(intent.getIntExtra("albumId", image.albumId)));

                            String upUrl;
                            // Debug builds use the domain currently selected for the debug module;
                            // other builds use a fixed host.
                            if (Environment.isDebug()) {
                                upUrl = DebugDataSource.getBizModuleByDomainKey("平台")
                                        .getCurrentDomain();
                            } else {
                                upUrl = "http://api.e.dianping.com/";
                            }
                            MApiResponse response = UploadUtils.instance().doUploadPhoto(
                                    upUrl + UPLOADURL, flags, inputStream);
                            // PicId stays zero when the response or its DPObject result is
                            // missing, and zero marks the upload as failed.
                            int picId = 0;
                            String url = "";
                            String title = "";
                            if (response != null && response.result() != null
                                    && response.result() instanceof DPObject) {
                                title = ((DPObject) response.result()).getString("Title");
                                url = ((DPObject) response.result()).getString("Url");
                                picId = ((DPObject) response.result()).getInt("PicId");

                            }
                            if (picId == 0) {
                                // Failed images are added to fail once; this loop does not retry
                                // them, they are only reported through getNotUploadQueue.
                                image.status = UPLOADFAIL;
                                synchronized (lock) {
                                    if (false == fail.contains(image)) {
                                        fail.add(image);
                                    }
                                }
                            } else {
                                image.status = UPLOADSUCCESS;
                                // 每上传成功一张，回调js一次
                                JSONObject data = new JSONObject();
                                // JSONObject.put can throw JSONException; the outer catch would
                                // then end the thread with this Intent still at the head.
                                data.put("title", title);
                                data.put("srcUrl", url);
                                data.put("picId", picId);
                                data.put("albumType", image.albumType);
                                data.put("albumId", image.albumId);
                                jsHandler.jsCallback(data);
                                synchronized (lock) {
                                    // Clears an earlier failure of the same image so a later
                                    // success no longer counts as pending.
                                    if (fail.contains(image)) {
                                        fail.remove(image);
                                    }
                                }
                                if (null != uploadListener) {
                                    Message msg = Message.obtain();
                                    msg.what = ONEFINISH;
                                    handler.sendMessage(msg);

                                }
                            }
                        }
                        // Removed only after every photo was tried, whether each succeeded or
                        // failed.
                        queueUpload.remove(intent);
                    }
                } catch (Exception e) {
                    Log.e("upload", String.valueOf(e.getLocalizedMessage()));
                } finally {
                    synchronized (lock) {
                        // Clears the field only if it still refers to this thread, leaving alone a
                        // replacement started after hasNext cleared it.
                        if (uploadThread == this) {
                            uploadThread = null;
                        }
                    }
                }
            }
        }

    }

}
