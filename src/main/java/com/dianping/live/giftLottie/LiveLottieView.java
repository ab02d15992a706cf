/*
 * Exposes a React Native view named LiveLottieView that plays the Lottie JSON found at its
 * imageUrl prop in a loop. createViewInstance builds a LinearLayout whose only child is a
 * LottieAnimationView. setImageUrl finds that child and asks LiveLottieCache for the JSON under a
 * name derived from the URL, then either plays it at once or downloads it with OkHttp. A finished
 * download is played on the main thread and then written to the cache. The cache calls use the
 * static context set in createViewInstance, so a view must have been created first.
 */
package com.dianping.live.giftLottie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.io.IOException;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveLottieView extends ViewGroupManager<ViewGroup> {
    private static final String REACT_CLASS = "LiveLottieView";
    private static final String IMAGE_URL = "imageUrl";

    /**
     * These fields keep only the most recently created view and context; the public
     * startShowLottie targets that view, while setImageUrl uses the view in the layout passed to it.
     */
    public static Context context;

    static {
        com.meituan.android.paladin.b.a("2fd65af68c11dc3e6f0f1efc1bc9c744");
    }

    public LottieAnimationView lottieAnimationView;

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nonnull
    @Override
    protected LinearLayout createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // The application context is stored rather than the themed one, so the static field keeps
        // no reference to the screen that created the view.
        context = reactContext.getApplicationContext();
        LinearLayout linearLayout = new LinearLayout(reactContext);
        lottieAnimationView = new LottieAnimationView(reactContext);
        lottieAnimationView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lottieAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        linearLayout.addView(lottieAnimationView);
        return linearLayout;
    }

    @ReactProp(name = IMAGE_URL)
    public void setImageUrl(LinearLayout linearLayout, String imageUrl) {
        try {
            // Index 0 is the LottieAnimationView added in createViewInstance; the cast depends on
            // that child order.
            LottieAnimationView view = (LottieAnimationView) linearLayout.getChildAt(0);
            String cacheFileName = LiveLottieCache.toCacheFileName(imageUrl);
            String lottie = LiveLottieCache.readCachedLottie(context, cacheFileName);
            // An empty string means no cache file exists, so the JSON is downloaded; any other
            // text is the cached JSON and is played directly.
            if (lottie.isEmpty()) {
                loadUrl(imageUrl, view);
            } else {
                startShowLottie(lottie, view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadUrl(final String imageUrl) {
        loadUrl(imageUrl, lottieAnimationView);
    }

    /**
     * enqueue returns at once and the callback runs on an OkHttp worker thread; a new client is
     * built for every call.
     */
    private void loadUrl(final String imageUrl, final LottieAnimationView view) {
        Request request = new Request.Builder().url(imageUrl).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A failed HTTP status closes the body to release the connection and returns
                    // without playing or caching anything.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        return;
                    }
                    final String resStr = response.body().string();
                    String cacheFileName = LiveLottieCache.toCacheFileName(imageUrl);

                    // Lottie may hand the composition over on the calling thread, and the view is
                    // touched on the main thread only.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            startShowLottie(resStr, view);
                        }
                    });

                    // This runs on the worker thread and uses the same file name setImageUrl
                    // reads, so a later prop with this URL can be served from disk.
                    LiveLottieCache.writeCachedLottie(context, cacheFileName, resStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startShowLottie(String lottieStr) {
        startShowLottie(lottieStr, lottieAnimationView);
    }

    /**
     * fromJsonString parses the JSON and hands the result to the listener, which sets the
     * composition on the given view, starts it and makes it repeat.
     */
    private void startShowLottie(String lottieStr, final LottieAnimationView view) {
        LottieComposition.Factory.fromJsonString(lottieStr, new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                view.setComposition(composition);
                view.playAnimation();
                view.loop(true);
            }
        });
    }

}
