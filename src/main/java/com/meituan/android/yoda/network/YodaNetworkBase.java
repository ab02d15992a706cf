package com.meituan.android.yoda.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.util.HashMap;

/**
 * The verification's calls to its server: the page data of a request code, the info and verify
 * calls of each verification type, captcha pictures, and the report of a result to the caller's
 * notify url. {@link #getInstance()} is the network in use ({@link YodaNetworkClient} unless
 * another is set); an implementation may hand the work to another network by
 * {@link #getNetwork()}.
 */
public abstract class YodaNetworkBase {

    /** The version of the verification pages this client speaks, sent with its requests. */
    protected static String feVersion = "2.0";

    private static volatile YodaNetworkBase sInstance;

    public static YodaNetworkBase getInstance() {
        if (sInstance == null) {
            synchronized (YodaNetworkBase.class) {
                if (sInstance == null) {
                    sInstance = YodaNetworkClient.getInstance();
                }
            }
        }
        return sInstance;
    }

    /** Sets up the network for the app (once, when the first verification starts). */
    public YodaNetworkBase init(Context context) {
        return attach(context);
    }

    public abstract YodaNetworkBase attach(Context context);

    /** The network doing the work; this one unless it hands it on. */
    protected YodaNetworkBase getNetwork() {
        return this;
    }

    /** What the server says of a request code: the verification types to offer and their data. */
    public void requestInfo(String requestCode, RequestCallback<YodaResult> listener) {
        getNetwork().getPageData(requestCode, listener);
    }

    /** The info call of a verification type (e.g. send the SMS code), as {@link #requestInfo}. */
    public void request(String tag, int type, String action, String requestCode, String token,
                        HashMap<String, String> params, RequestCallback<YodaResult> listener) {
        getNetwork().requestInfo(tag, type, action, requestCode, token, params, listener);
    }

    /** Reports the result of a verification (its token) to the url the server or app named. */
    public void notifyResult(String requestToken, String url, RequestCallback<ResponseBody> callback) {
        String fullUrl = url;
        if (!TextUtils.isEmpty(requestToken) && !TextUtils.isEmpty(url)) {
            fullUrl = Uri.parse(url).buildUpon().appendQueryParameter("requestCode", requestToken).build().toString();
        }
        getNetwork().sendPost(requestToken, fullUrl, callback);
    }

    public abstract void getPageData(String requestCode, RequestCallback<YodaResult> listener);

    public abstract void getCaptcha(String requestCode, String actionType, RequestCallback<CaptchaBitmap> listener);

    public abstract void getBitmapByUrl(String fullUrl, RequestCallback<CaptchaBitmap> listener);

    public abstract void requestInfo(String tag, int type, String action, String requestCode, String token,
                                     HashMap<String, String> params, RequestCallback<YodaResult> listener);

    public abstract void verify(String tag, int type, String action, String requestCode, String token,
                                HashMap<String, String> params, RequestCallback<YodaResult> listener);

    public abstract void verifyWithListener(String tag, int type, String action, String requestCode, String token,
                                            HashMap<String, String> params, FragmentSwitchListener listener);

    public abstract void verifyWithFile(String tag, int type, String action, String requestCode, String token,
                                        File file, String mimeType, HashMap<String, String> params,
                                        FragmentSwitchListener listener);

    public abstract void sendPost(String requestCode, String fullUrl, RequestCallback<ResponseBody> responseCallback);

    /**
     * The parameters of an info or verify call: the caller's, with the request code, the
     * verification type (id), the token of the step, the fingerprint and value the app's plugins
     * give, and the page version.
     */
    protected HashMap<String, String> buildParams(int type, String requestCode, String token,
                                                  HashMap<String, String> params) {
        HashMap<String, String> post = params == null ? new HashMap<String, String>() : params;
        post.put("requestCode", requestCode);
        post.put("id", String.valueOf(type));
        if (!TextUtils.isEmpty(token)) {
            post.put("_token", token);
        }
        String fingerprint = PluginManager.getInstance().getEnvConfig().requestfingerPrint();
        if (!TextUtils.isEmpty(fingerprint)) {
            post.put("fingerprint", fingerprint);
        }
        String value = PluginManager.getInstance().getEnvConfig().getValue();
        if (!TextUtils.isEmpty(value)) {
            post.put("value", value);
        }
        post.put("feVersion", feVersion);
        post.put("yodaVersion", DisplayUtils.getYodaVersion());
        return post;
    }

    /** A captcha picture with the info the server sent about it (its title). */
    public static class CaptchaBitmap {

        public Bitmap bitmap;

        public String picInfo;

        public String title;

        @Override
        public String toString() {
            return "CaptchaBitmap{bitmap=" + bitmap + ", picInfo='" + picInfo + "', title='" + title + "'}";
        }
    }
}
