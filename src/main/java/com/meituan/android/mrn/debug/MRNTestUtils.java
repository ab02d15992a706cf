/*
 * Makes sure a given bundle name and version is present locally and locks it, downloading it from
 * an update server when needed. lockSpecifiedBundle uses the locally registered bundle if
 * MRNBundleUtils.checkBundleAndDependency accepts it, and otherwise falls back to
 * downloadSpecifiedBundle. That method asks getBundleInfoByNameFromServer for every published
 * version of the name, picks the exact version, installs it with its meta bundles and reads the
 * result back from MRNBundleManager. Failures travel as Rx onError rather than thrown exceptions,
 * and the network and install steps are subscribed on the io scheduler.
 */
package com.meituan.android.mrn.debug;

import android.content.res.Resources;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.debug.module.MRNBundleManagerModule;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.update.Bundle;
import com.meituan.android.mrn.update.BundleInstallListener;
import com.meituan.android.mrn.utils.ConverterFactory;
import com.meituan.android.mrn.utils.RawCallFactory;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class MRNTestUtils {
    static {
        b.a("8a75dc25c6c70a2644a152514bc0691e");
    }

    public static Observable<MRNBundle> lockSpecifiedBundle(String bundleName, String bundleVersion, String serverHost) {
        // The local lookup runs when this method is called, not on subscribe; if the bundle is
        // accepted, the lock below runs on the subscribing thread because this branch sets no
        // scheduler.
        MRNBundle bundle = MRNBundleManager.sharedInstance().getBundle(bundleName, bundleVersion);
        return (MRNBundleUtils.checkBundleAndDependency(bundle) ? Observable.just((bundle)) : downloadSpecifiedBundle(bundleName, bundleVersion, serverHost))
                .map(new Func1<MRNBundle, MRNBundle>() {
                    @Override
                    public MRNBundle call(MRNBundle bundle) {
                        // The lock call's exception is rethrown unchecked so Rx turns it into
                        // onError for the subscriber; the same bundle is then passed on unchanged.
                        try {
                            MRNBundleManager.sharedInstance().lockSpecifiedBundle(bundle.name, bundle.version, true);
                        } catch (Exception e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                        return bundle;
                    }
                });
    }

    public static Observable<MRNBundle> downloadSpecifiedBundle(final String bundleName, final String bundleVersion, final String serverHost) {
        return getBundleInfoByNameFromServer(bundleName, serverHost)
                .map(new Func1<List<Bundle>, Bundle>() {
                    @Override
                    public Bundle call(List<Bundle> bundles) {
                        // Versions are compared as exact strings and the first match wins; an
                        // empty list falls through to the not-found error.
                        for (Bundle bundle : bundles) {
                            if (bundle.bundleVersion.equals(bundleVersion)) {
                                return bundle;
                            }
                        }

                        String msg;
                        // With no host given, the message names the current MRN environment, which
                        // is also what getBundleInfoByNameFromServer queried.
                        if (TextUtils.isEmpty(serverHost)) {
                            msg = String.format("%s(%s) is not found from server \"%s\"!", bundleName, bundleVersion, MRNBundleEnvironment.getCurrentMrnEnvironment(AppContextGetter.getContext()));
                        } else {
                            msg = String.format("%s(%s) is not found from server \"%s\"!", bundleName, bundleVersion, serverHost);
                        }
                        throw new Resources.NotFoundException(msg);
                    }
                })
                .flatMap(new Func1<Bundle, Observable<MRNBundle>>() {
                    @Override
                    public Observable<MRNBundle> call(final Bundle bundle) {
                        // Observable.create turns the callback-based install into one outcome: the
                        // subscriber gets either the installed bundle followed by completion, or a
                        // single error.
                        return Observable.create(new Observable.OnSubscribe<MRNBundle>() {
                            @Override
                            public void call(final Subscriber<? super MRNBundle> subscriber) {
                                MRNBundleManagerModule.installBundleWithMetaBundles(bundle, true,
                                        new BundleInstallListener() {
                                            @Override
                                            public void onBundleInstallStart(@NonNull BundleInstallStartEvent event) {
                                                // do nothing
                                            }

                                            @Override
                                            public void onBundleInstallSuccess(@NonNull BundleInstallSuccessEvent event) {
                                                // The bundle is read back from MRNBundleManager
                                                // rather than taken from the event, so a missing
                                                // registration after a reported success still
                                                // surfaces as an error.
                                                MRNBundle mrnBundle = MRNBundleManager.sharedInstance().getBundle(bundle.bundleName, bundle.bundleVersion);
                                                if (mrnBundle == null) {
                                                    subscriber.onError(new RuntimeException("downloadSpecifiedBundle fail: the bundle is null"));
                                                } else {
                                                    subscriber.onNext(mrnBundle);
                                                    subscriber.onCompleted();
                                                }
                                            }

                                            @Override
                                            public void onBundleInstallFail(@NonNull BundleInstallFailEvent event) {
                                                // Install failures pass through with the listener's
                                                // own error object.
                                                subscriber.onError(event.error);
                                            }
                                        });
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public static Observable<List<Bundle>> getBundleInfoByNameFromServer(String bundleName, String serverHost) {
        // A null or empty host falls back to the current environment name, which then goes through
        // the same mapping as an explicit name.
        if (TextUtils.isEmpty(serverHost)) {
            serverHost = MRNBundleEnvironment.getCurrentMrnEnvironment(AppContextGetter.getContext());
        }
        // Matching is case-insensitive, so "Staging" picks the staging base URL; any value other
        // than the three names is used as the base URL unchanged.
        switch (serverHost.toLowerCase()) {
            case "test":
                serverHost = "http://api.mobile.wpt.test.example";
                break;
            case "staging":
                serverHost = "http://api.mobile.wpt.st.example";
                break;
            case "product":
                serverHost = "http://api.mobile.example";
                break;
        }
        RawCall.Factory callFactory = RawCallFactory.getInstance();

        // A new Retrofit client is built on every call, using the call factory and converter
        // returned by their getInstance methods.
        return new Retrofit.Builder()
                .baseUrl(serverHost)
                .callFactory(callFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ConverterFactory.getInstance())
                .build()
                .create(IMRNDevDownloadBundle.class)
                .bundle(new MRNBundleInfoRequest(
                                AppProvider.instance().getVersionCode(),
                                AppProvider.instance().getChannel(),
                                AppProvider.instance().getAppName(),
                                "Android",
                                AppProvider.instance().getMRNVersion()),
                        bundleName)
                .map(new Func1<MRNBundleInfoResponse, List<Bundle>>() {
                    // Passes on the list of every version returned for the name;
                    // downloadSpecifiedBundle then picks one from it.
                    @Override
                    public List<Bundle> call(MRNBundleInfoResponse response) {
                        return response.body.bundles;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends the request object as the POST body and the bundle name as a bundleName query
     * parameter on the same request.
     */
    private interface IMRNDevDownloadBundle {
        @POST("/appupdate/mrn/bundle")
        Observable<MRNBundleInfoResponse> bundle(@com.sankuai.meituan.retrofit2.http.Body MRNBundleInfoRequest request, @Query("bundleName") String bundleName);
    }

    @Keep
    private static class MRNBundleInfoRequest {
        @SerializedName("app_version")
        public int appVersion;
        public String channel;
        public String app;
        public String platform;
        @SerializedName("mrn_version")
        public String mrnVersion;

        public MRNBundleInfoRequest(int appVersion, String channel, String app, String platform, String mrnVersion) {
            this.appVersion = appVersion;
            this.channel = channel;
            this.app = app;
            this.platform = platform;
            this.mrnVersion = mrnVersion;
        }
    }

    /**
     * Mirrors the server reply, a numeric code and a body holding the bundle list; it is also kept
     * from shrinking so the converter can fill it.
     */
    @Keep
    private static class MRNBundleInfoResponse {
        public int code;
        public Body body;

        @Keep
        public static class Body {
            public List<Bundle> bundles;
        }
    }
}
