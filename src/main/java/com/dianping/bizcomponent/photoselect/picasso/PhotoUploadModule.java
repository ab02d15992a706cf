/*
 * Bridges a script-side "upload" call to an uploader. On the UI thread the JSON params become
 * UploadData, which must carry photos and a bucket; a signature selects the signature uploader,
 * otherwise a token selects the token uploader. All photo identifiers go to the uploader in one
 * call. Its per-photo callbacks stream progress as next events, collect one result per photo and
 * count failures. When the latch shows that every photo has reported, one success event carries
 * all results and the failure count.
 */
package com.dianping.bizcomponent.photoselect.picasso;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.bizcomponent.photoselect.bean.PicassoPhotoInfo;
import com.dianping.bizcomponent.photoselect.upload.UploaderFactory;
import com.dianping.bizcomponent.photoselect.upload.Uploader;
import com.dianping.bizcomponent.util.BizJsonUtil;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleUploadPhoto", stringify = true)
@Keep
public class PhotoUploadModule {
    static {
        com.meituan.android.paladin.b.a("3eefcda815be81b0464438a1983cdbec");
    }

    private static final String TAG = PhotoUploadModule.class.getSimpleName();

    @Keep
    @PCSBMethod(name = "upload")
    public void upload(final PCSHost host, final JSONObject params,
                       final PCSCallback callback) {
        final PicassoVCHost vcHost = (PicassoVCHost) host;
        vcHost.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Null params return without answering the callback.
                if (params == null) {
                    return;
                }

                // The image upload environment is initialized with the host context before any
                // uploader is created.
                if (!IMUploadEnvironment.getInstance().inited) {
                    IMUploadEnvironment.getInstance().ensureInit(host.getContext());
                }

                UploadData data = BizJsonUtil.getInstance().fromJson(params.toString(), UploadData.class);
                List<PicassoPhotoInfo> photos = data.getPhotos();
                // An empty photo list or an empty bucket fails with an empty JSON object before
                // any upload starts.
                if (photos == null || photos.size() == 0) {
                    callback.sendFail(new JSONObject());
                    return;
                }

                if (TextUtils.isEmpty(data.getBucket())) {
                    callback.sendFail(new JSONObject());
                    return;
                }

                // The signature wins when both signature and token are set; if neither is set, no
                // uploader is created and the callback is never answered.
                if (!TextUtils.isEmpty(data.getSignature())) {
                    uploadBySignature(data, callback);
                } else if (!TextUtils.isEmpty(data.getToken())) {
                    uploadByToken(data, callback);
                }
            }
        });
    }

    @Keep
    private void uploadBySignature(UploadData data, PCSCallback callback) {
        // The time values are passed to the uploader as given, with no checks here.
        Uploader uploader = UploaderFactory.createGeoUploader(data.getBucket(), data.getIdentifier(), data.getSignature(),
                data.getExpireTime(), data.getValidLifeTime());
        upload(uploader, data, callback);
    }

    @Keep
    private void uploadByToken(UploadData data, PCSCallback callback) {
        Uploader uploader = UploaderFactory.createTokenUploader(data.getBucket(), data.getToken(), data.getClientid());
        upload(uploader, data, callback);
    }

    @Keep
    private void upload(Uploader uploader, UploadData data, final PCSCallback callback) {
        final List<PicassoPhotoInfo> photos = data.getPhotos();
        final int totalCount = photos.size();
        // One latch count per photo; each success or failure counts down once, so the final event
        // fires when the count reaches zero. Example: three photos with two successes and one
        // failure go 3, 2, 1, 0, and the last callback sends three results with failCount 1.
        final CountDownLatch latch = new CountDownLatch(totalCount);
        // Results are appended in the order the callbacks arrive, which need not match the input
        // order.
        final List<UploadResult> results = new ArrayList<>();
        final AtomicInteger failCount = new AtomicInteger(0);
        uploader.upload(convert(photos), new com.dianping.bizcomponent.photoselect.upload.UploadCallback() {
            @Override
            public void onSuccess(String identifier, String imageUrl) {
                Log.d(TAG, "path:" + identifier + "upload succeed:" + imageUrl);
                UploadResult result = buildResult(identifier, photos);
                result.setImageUrl(imageUrl);
                results.add(result);
                latch.countDown();
                notifyIfDone();
            }

            @Override
            public void onFailure(String identifier) {
                Log.d(TAG, "path:" + identifier + "upload failed");
                failCount.incrementAndGet();
                // A failed photo still gets an entry, with its size but no image URL.
                UploadResult result = buildResult(identifier, photos);
                results.add(result);
                latch.countDown();
                notifyIfDone();
            }

            @Override
            public void onStart(String identifier) {

            }

            @Override
            public void onProgress(String identifier, int uploadIndex, int progress) {
                // Each progress report becomes one next event with the reporter's index and
                // progress value plus the overall count. If a put throws, the stack trace is
                // printed and the partly filled object is still sent.
                JSONObject params = new JSONObject();
                try {
                    params.put("uploadIndex", uploadIndex);
                    params.put("totalCount", totalCount);
                    params.put("progress", progress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.sendNext(params);
            }

            private void notifyIfDone() {
                // Even when every photo failed, the outcome goes out through sendSuccess; the
                // caller tells failures apart by failCount.
                if (latch.getCount() == 0) {
                    UploadCallback callbackParams = new UploadCallback();
                    callbackParams.setPhotos(results);
                    callbackParams.setFailCount(failCount.intValue());
                    try {
                        callback.sendSuccess(new JSONObject(BizJsonUtil.getInstance().toJson(callbackParams)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Copies width and height from the first photo whose identifier matches; with no match
            // they stay 0.
            private UploadResult buildResult(String identifier, List<PicassoPhotoInfo> photos) {
                UploadResult result = new UploadResult();
                result.setIdentifier(identifier);
                for (PicassoPhotoInfo photo : photos) {
                    if (TextUtils.equals(photo.getIdentifier(), identifier)) {
                        result.setPhotoHeight(photo.getPhotoHeight());
                        result.setPhotoWidth(photo.getPhotoWidth());
                        break;
                    }
                }
                return result;
            }
        });
    }

    @Keep
    private List<String> convert(List<PicassoPhotoInfo> photos) {
        // Identifiers keep the input order, and buildResult later matches the identifiers in the
        // callbacks against the photos to find their sizes.
        List<String> identifierList = new ArrayList<>(photos.size());
        for (PicassoPhotoInfo photo : photos) {
            identifierList.add(photo.getIdentifier());
        }
        return identifierList;
    }

    /**
     * Filled from the params JSON. Signature, expireTime and validLifeTime feed the signed
     * uploader, token and clientid feed the token uploader, and identifier is passed only to the
     * signed one.
     */
    @Keep
    private static class UploadData {
        private List<PicassoPhotoInfo> photos;
        private String identifier;
        private String bucket;
        private String signature;
        private long expireTime;
        private long validLifeTime;
        private String token;
        private String clientid;

        public List<PicassoPhotoInfo> getPhotos() {
            return photos;
        }

        public void setPhotos(List<PicassoPhotoInfo> photos) {
            this.photos = photos;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public long getValidLifeTime() {
            return validLifeTime;
        }

        public void setValidLifeTime(long validLifeTime) {
            this.validLifeTime = validLifeTime;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getClientid() {
            return clientid;
        }

        public void setClientid(String clientid) {
            this.clientid = clientid;
        }
    }

    /**
     * Final payload: every per-photo result plus how many of them failed.
     */
    @Keep
    private static class UploadCallback {
        private List<UploadResult> photos;
        private int failCount;

        public List<UploadResult> getPhotos() {
            return photos;
        }

        public void setPhotos(List<UploadResult> photos) {
            this.photos = photos;
        }

        public int getFailCount() {
            return failCount;
        }

        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }
    }

    /**
     * One entry per uploaded photo, matched back to its input by identifier.
     */
    @Keep
    private static class UploadResult {
        private String identifier;
        private String imageUrl;
        private int photoWidth;
        private int photoHeight;

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getPhotoWidth() {
            return photoWidth;
        }

        public void setPhotoWidth(int photoWidth) {
            this.photoWidth = photoWidth;
        }

        public int getPhotoHeight() {
            return photoHeight;
        }

        public void setPhotoHeight(int photoHeight) {
            this.photoHeight = photoHeight;
        }
    }
}
