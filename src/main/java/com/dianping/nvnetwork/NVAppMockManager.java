/*
 * Switches request mocking on or off by forwarding to NVNetworkMockInterceptor, and registers with
 * a mock server. registerMock points the interceptor at the server's scheme and authority, then
 * sends a GET with the unionid header. On any response it turns mocking on and then reports to the
 * optional callback.
 */
package com.dianping.nvnetwork;

import android.net.Uri;

import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.meituan.android.paladin.b;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NVAppMockManager {
    static {
        b.a("e2d8b89b3d08224598b416739e3affad");
    }

    public interface RegisterCallback {
        void success();

        void failed(String error);
    }

    /**
     * volatile, so the double-checked locking in instance() always sees a fully built object.
     */
    private static volatile NVAppMockManager instance = null;

    public static NVAppMockManager instance() {
        if (instance == null) {
            synchronized (NVAppMockManager.class) {
                if (instance == null) {
                    instance = new NVAppMockManager();
                }
            }
        }
        return instance;
    }

    /**
     * mock总开关
     *
     * @param open true mock 开
     *             false mock 关
     */
    public void mock(boolean open) {
        // The one-argument form always passes isFixed as true.
        this.mock(open, true);
    }

    /**
     * mock总开关
     *
     * @param open    true mock 开
     *                false mock 关
     */
    public void mock(boolean open, boolean isFixed) {
        NVNetworkMockInterceptor.instance().mock(open, isFixed);
    }

    public void setMockUrl(String url) {
        NVNetworkMockInterceptor.instance().setMockUrl(url);
    }

    public void registerMock(String url, final RegisterCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getScheme() + "://" + uri.getEncodedAuthority();
        setMockUrl(host);
        Request request = (new Request.Builder())
                .url(url)
                .addHeaders("MKUnionId", NVGlobal.unionid()).get();
        // The request runs on an io thread, and both callbacks run on the Android main thread.
        RxForkHttpService.instance(NVGlobal.context())
                .exec(request, 3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {

                    @Override
                    public void call(Response response) {
                        // Mocking is turned on for every response, successful or not; only the
                        // thrown-error path leaves it unchanged.
                        mock(true);
                        if (callback != null) {
                            if (response.isSuccess()) {
                                callback.success();
                            } else {
                                callback.failed(response.error() != null ? response.error().toString() : "error.");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // With no callback, the error is dropped without being printed.
                        if (callback != null) {
                            throwable.printStackTrace();
                            callback.failed(throwable.getMessage());
                        }
                    }
                });
    }
}
