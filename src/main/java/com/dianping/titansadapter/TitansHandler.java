/*
 * Declares the host-side operations that a web container can call. Most operations take an
 * optional request model and report their outcome through a JsCallback typed to that operation's
 * result, such as TTShare for share or TTUserInfo for getUserInfo. isSupported and isAllowed
 * instead answer synchronously from an int code.
 */
package com.dianping.titansadapter;

import com.dianping.titans.js.JsResult;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;

import org.json.JSONObject;

public interface TitansHandler {

    /**
     * Takes no request model; the outcome arrives only as a TTResult through the callback.
     */
    void logout(com.dianping.titans.js.JsCallback<TTResult> callback);

    void bindAccount(BindTitans bindTitans, com.dianping.titans.js.JsCallback<Object> callback);

    void getFingerprint(GetFingerprintTitans getFingerprintTitans, com.dianping.titans.js.JsCallback<TTFingerprint> callback);

    void pay(PayTitans payTitans, com.dianping.titans.js.JsCallback<Object> callback);

    void share(ShareTitans shareTitans, com.dianping.titans.js.JsCallback<TTShare> callback);

    void uploadPhoto(UploadPhotoTitans uploadPhotoTitans, com.dianping.titans.js.JsCallback<Object> callback);

    /**
     * Has no parameters or callback, so nothing is reported back to the caller.
     */
    void reset();

    /**
     * The int type and the JSON params go to the implementation as given; its reply comes back as
     * a JsResult through the callback.
     */
    void dispatchEvent(int type, JSONObject params, com.dianping.titans.js.JsCallback<JsResult> callback);

    void invokeJs(JSONObject params, com.dianping.titans.js.JsCallback<JsResult> callback);

    /**
     * Returns directly instead of through a callback; what each feature code means is left to
     * implementations.
     */
    boolean isSupported(int feature);

    void getCityInfo(com.dianping.titans.js.JsCallback<TTCityInfo> callback);

    void downloadImage(DownloadImageTitans downloadImageTitans, com.dianping.titans.js.JsCallback<TTDownloadImage> callback);

    void shareLink(JSONObject response, com.dianping.titans.js.JsCallback<TTShare> callback);

    boolean isAllowed(int flag);

    void getUserInfo(com.dianping.titans.js.JsCallback<TTUserInfo> callback);

    void checkLogin(com.dianping.titans.js.JsCallback<TTResult> callback);
}
