/*
 * Bridges a script-side "show" call to the native photo picker. On the UI thread the JSON params
 * become UIOptions, and the picker is launched through the shared manager. The callback given to
 * the manager answers the script with the chosen photos as JSON or with a failure.
 */
package com.dianping.bizcomponent.photoselect.picasso;

import android.support.annotation.Keep;

import com.dianping.bizcomponent.photoselect.bean.PicassoPhotoInfo;
import com.dianping.bizcomponent.photoselect.bean.UIOptions;
import com.dianping.bizcomponent.util.BizJsonUtil;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "modulePickPhoto", stringify = true)
@Keep
public class PhotoSelectModule {

    static {
        com.meituan.android.paladin.b.a("79c4b7420128cf1e5b36bff25c8e9d77");
    }

    @Keep
    @PCSBMethod(name = "show")
    public void show(PCSHost host, final JSONObject params,
                     final PCSCallback callback) {
        PicassoVCHost vcHost = (PicassoVCHost) host;
        // Parsing and the startActivity call are deferred to the UI thread through the host rather
        // than run on the caller's thread.
        vcHost.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                UIOptions options = getOptions(params);
                PhotoSelectManager.getInstance().launch(host.getContext(), options, new SelectCallback() {
                    @Override
                    public void onPhotosSelected(List<PicassoPhotoInfo> infoList, boolean success) {
                        // A cancelled pick and a failed serialization both end the same way:
                        // callback.sendFail with a null payload.
                        if (success) {
                            // The list is wrapped in an object because the payload must parse as a
                            // JSONObject, and a bare list would serialize to an array.
                            SelectResult result = new SelectResult();
                            result.setPhotos(infoList);
                            try {
                                callback.sendSuccess(new JSONObject(BizJsonUtil.getInstance().toJson(result)));
                            } catch (JSONException e) {
                                callback.sendFail(null);
                            }
                        } else {
                            callback.sendFail(null);
                        }
                    }
                });
            }
        });
    }

    @Keep
    private UIOptions getOptions(JSONObject json) {
        // Null params give default options; otherwise the JSON goes through its string form into
        // UIOptions.
        return json == null ? new UIOptions() : BizJsonUtil.getInstance()
                .fromJson(json.toString(), UIOptions.class);
    }

    /**
     * Serialized only to build the success payload, with the photo list under its field.
     */
    @Keep
    private static class SelectResult {
        private List<PicassoPhotoInfo> photos;

        public List<PicassoPhotoInfo> getPhotos() {
            return photos;
        }

        public void setPhotos(List<PicassoPhotoInfo> photos) {
            this.photos = photos;
        }
    }
}
